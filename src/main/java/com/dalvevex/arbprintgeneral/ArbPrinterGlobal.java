/*
 * Prints a tall bitmap on A4 paper through Android's print service. printPageA4 cuts the bitmap
 * into page-high strips with printerGlobalA4, puts each strip on a white A4 canvas with bitmapA4,
 * draws that canvas into a page of a PdfDocument, and saves the PDF in the app cache.
 * PrintFileAdapter then streams that file to the print service unchanged and deletes it in
 * onFinish. The two static helpers keep no state and can be used alone. Only printPageA4 needs the
 * Activity, for the cache folder and the print service.
 */
package com.dalvevex.arbprintgeneral;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.dalvevex.arbdatabase.ArbDbGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A4 printing through Android's print framework: the pages are written to a PDF file, which the
 * print service then prints.
 */
public class ArbPrinterGlobal {

    // An A4 page in PostScript points.
    private static final int widthPagePdf = 595;
    private static final int heightPagePdf = 842;

    private Activity act;

    public ArbPrinterGlobal(Activity act) {
        this.act = act;
    }

    /**
     * Splits bmp into A4 pages, writes them copies times to cache/print/<jobName>_<time>.pdf and
     * hands the file to the PrintManager, which deletes it when the job is done.
     */
    public void printPageA4(String jobName, Bitmap bmp, int copies) {
        try {
            if (bmp == null || bmp.isRecycled())
                return;
            // Zero or negative copies still print one set.
            if (copies < 1)
                copies = 1;
            // The strips are freed in the finally below, whether or not the PDF gets written.
            Bitmap[] pages = printerGlobalA4(bmp);
            if (pages == null)
                return;

            File dir = new File(act.getCacheDir(), "print");
            if (!dir.exists())
                dir.mkdirs();
            // The time in milliseconds gives a later job of the same name its own file.
            File file = new File(dir, jobName + "_" + Long.toString(System.currentTimeMillis()) + ".pdf");

            PdfDocument document = new PdfDocument();
            int countPages = 0;
            try {
                // Copies are laid out as whole sets one after another. With 2 copies of a 3-page
                // bitmap the PDF holds pages 1, 2, 3, 1, 2, 3, and countPages ends at 6, which the
                // adapter reports as the page count.
                for (int copy = 0; copy < copies; copy++) {
                    for (int i = 0; i < pages.length; i++) {
                        // bitmapA4 builds a full 1190 x 1684 page, which is then scaled into the
                        // 595 x 842 point PDF page, about half size each way. It is built again
                        // for each copy and freed right after it is drawn.
                        Bitmap page = bitmapA4(pages[i], false);
                        countPages++;
                        PdfDocument.Page pagePdf = document.startPage(new PdfDocument.PageInfo.Builder(widthPagePdf, heightPagePdf, countPages).create());
                        pagePdf.getCanvas().drawBitmap(page, null, new Rect(0, 0, widthPagePdf, heightPagePdf), new Paint(Paint.FILTER_BITMAP_FLAG));
                        document.finishPage(pagePdf);
                        page.recycle();
                    }
                }
                // The PDF is fully written and the document closed before the print service is
                // asked to read the file in onWrite.
                OutputStream out = new FileOutputStream(file);
                try {
                    document.writeTo(out);
                } finally {
                    out.close();
                }
            } finally {
                document.close();
                for (int i = 0; i < pages.length; i++)
                    pages[i].recycle();
            }

            PrintManager printManager = (PrintManager) act.getSystemService(Context.PRINT_SERVICE);
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .build();
            if (printManager != null)
                printManager.print(jobName, new PrintFileAdapter(file, jobName, countPages), attributes);
        } catch (Exception e) {
            // Any failure is only logged under Prn010. The caller gets no result and no exception.
            ArbDbGlobal.addError("Prn010", e);
        }
    }

    /**
     * Cuts a tall bitmap into pages of pageHeightA4 rows; the last page takes the rows left.
     * Each page is a new bitmap, so the caller may free bmp.
     */
    public static Bitmap[] printerGlobalA4(Bitmap bmp) {
        try {
            if (bmp == null)
                return null;
            int heightPage = ArbPrinterConst.pageHeightA4();
            // Ceiling division: a 4000-row bitmap gives (4000 + 1683) / 1684 = 3 pages of 1684,
            // 1684 and 632 rows. A zero-height bitmap gives 0, and the method answers null.
            int count = (bmp.getHeight() + heightPage - 1) / heightPage;
            if (count < 1)
                return null;
            Bitmap[] pages = new Bitmap[count];
            for (int i = 0; i < count; i++) {
                int top = i * heightPage;
                // Only the last strip can be shorter than a full page.
                int height = Math.min(heightPage, bmp.getHeight() - top);
                pages[i] = Bitmap.createBitmap(bmp.getWidth(), height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(pages[i]);
                // The white fill shows through any transparent pixels of the source, so they come
                // out as paper white instead of staying transparent.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bmp, new Rect(0, top, bmp.getWidth(), top + height), new Rect(0, 0, bmp.getWidth(), height), null);
            }
            return pages;
        } catch (Exception e) {
            ArbDbGlobal.addError("Prn011", e);
        }
        return null;
    }

    /**
     * A white A4 page (pageWidthA4 x pageHeightA4) with bmp at its top, centred across. A page
     * drawn in landscape is turned a quarter first. A larger bitmap is scaled down to fit; a
     * smaller one keeps its size.
     */
    public static Bitmap bitmapA4(Bitmap bmp, boolean isLandscape) {
        try {
            if (bmp == null)
                return null;
            int width = ArbPrinterConst.pageWidthA4();
            int height = ArbPrinterConst.pageHeightA4();
            Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(page);
            canvas.drawColor(Color.WHITE);

            Bitmap source = bmp;
            if (isLandscape) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Rotating by 90 degrees swaps width and height, so the scale below is taken from
                // the rotated copy.
                source = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
            // A 1500 x 1684 strip gives min(1190/1500, 1684/1684) = 0.793 and is drawn 1190 x 1336
            // at left 0. An 800-wide strip keeps scale 1 and sits at left (1190 - 800) / 2 = 195.
            // Capping the scale at 1 means a small bitmap is never enlarged.
            float scale = Math.min(1f, Math.min((float) width / source.getWidth(), (float) height / source.getHeight()));
            int widthDraw = Math.round(source.getWidth() * scale);
            int heightDraw = Math.round(source.getHeight() * scale);
            int left = (width - widthDraw) / 2;
            canvas.drawBitmap(source, null, new Rect(left, 0, left + widthDraw, heightDraw), new Paint(Paint.FILTER_BITMAP_FLAG));
            // Only the rotated copy made here is freed; the caller's bitmap stays usable.
            if (source != bmp)
                source.recycle();
            return page;
        } catch (Exception e) {
            // On any failure the caller gets null.
            ArbDbGlobal.addError("Prn012", e);
        }
        return null;
    }

    /**
     * Gives the print service the PDF file as it is.
     */
    private static class PrintFileAdapter extends PrintDocumentAdapter {
        private final File file;
        private final String name;
        /**
         * This is the number of PDF pages written, all copies included.
         */
        private final int countPages;

        PrintFileAdapter(File file, String name, int countPages) {
            this.file = file;
            this.name = name;
            this.countPages = countPages;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                             LayoutResultCallback callback, Bundle extras) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(name + ".pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(countPages)
                    .build();
            // false tells the framework the layout did not change, because the file is the same
            // whatever the new attributes are.
            callback.onLayoutFinished(info, false);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                            WriteResultCallback callback) {
            try {
                InputStream input = new FileInputStream(file);
                OutputStream output = new FileOutputStream(destination.getFileDescriptor());
                try {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    // The whole file is copied, whatever page ranges were asked for, so
                    // onWriteFinished reports ALL_PAGES.
                    while ((n = input.read(buffer)) >= 0) {
                        if (cancellationSignal.isCanceled()) {
                            callback.onWriteCancelled();
                            // Returning here still runs the finally, which closes both streams.
                            return;
                        }
                        output.write(buffer, 0, n);
                    }
                } finally {
                    input.close();
                    output.close();
                }
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (Exception e) {
                ArbDbGlobal.addError("Prn013", e);
                callback.onWriteFailed(e.toString());
            }
        }

        @Override
        public void onFinish() {
            // The framework calls this when it is done with the job. The PDF in the cache is
            // removed here.
            file.delete();
        }
    }
}
