/*
 * Loads a picked picture through the content resolver and scales bitmaps. Load failures are logged
 * under Arb007 and give null, and the input stream is closed on every path.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class ArbImage {

    // The picture picked by an ACTION_GET_CONTENT / ACTION_PICK result, null when there is none.
    public static Bitmap getBitmapSdcard(Context context, Intent data) {
        if (data == null || data.getData() == null)
            return null;
        InputStream in = null;
        try {
            Uri uri = data.getData();
            in = context.getContentResolver().openInputStream(uri);
            // decodeStream gives null when the data is not a decodable image, so callers see null
            // in that case too.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            ArbGlobal.addError("Arb007", e);
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null)
            return null;
        // Scales to exactly the given size, with filtering; the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
