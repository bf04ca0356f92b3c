// Stand-in for the camera barcode scanner: it decodes, with zxing, the image file <files>/camera.png that stands for the camera's frame.
package com.dalvevex.arbbarcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Answers RESULT_OK with the text in the extra "SCAN_RESULT", or RESULT_CANCELED when there is no
 * image or no code in it.
 */
public class ArbBarcodeActivity extends Activity {

    public static final String fileCamera = "camera.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = scan(new File(getFilesDir(), fileCamera));
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("SCAN_RESULT", text);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private String scan(File file) {
        try {
            if (!file.exists())
                return null;
            InputStream in = new FileInputStream(file);
            Bitmap bmp;
            try {
                bmp = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bmp == null)
                return null;
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            int[] pixels = new int[width * height];
            bmp.getPixels(pixels, 0, width, 0, 0, width, height);
            bmp.recycle();

            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } catch (Exception e) {
            Log.e("ArbBarcode", "scan", e);
        }
        return null;
    }
}
