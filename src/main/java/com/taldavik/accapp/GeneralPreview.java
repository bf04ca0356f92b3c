/*
 * Shows report page bitmaps in a full-screen dialog and lets the user print them, share them or
 * save them as a PDF. execute is the entry point: it opens one dialog, or one per copy when
 * several copies of a title bitmap are asked for. The constructor builds the dialog, wires its
 * four buttons, settles which bitmaps it holds in reportBmp, shows the dialog and then calls
 * reload to add one ImageView per page. Dismissing the dialog frees every bitmap in reportBmp and
 * sets it to null. When the printer company is General, each page is passed through
 * ArbPrinterGlobal.bitmapA4 before it is shown, printed or exported.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbPDF;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbprintgeneral.ArbPrinterGlobal;

public class GeneralPreview
{
    private ArbDbStyleActivity act;
    private Dialog dialog;
    /**
     * Pages held by this dialog and shared by preview, print and export. When no title bitmap is
     * given this is the caller's own array, so freeReport frees and nulls the caller's elements
     * too.
     */
    private Bitmap[] reportBmp;
    private ArbPrinterClass.PrinterCompany printerCompany;
    private String printerGUID;
    private String titleMain = "";
    /**
     * Passed to bitmapA4 each time a page is prepared.
     */
    private boolean isReportPrint = false;
    /**
     * Guards reload so a second call returns while a load is pending.
     */
    private boolean isReload = false;

    private GeneralPreview(ArbDbStyleActivity act, String printerGUID, Bitmap bmpTitle, Bitmap[] reportBmp, boolean isReportPrint, String titleMain)
    {
        try
        {
            Global.addMes("GeneralPreview");
            this.act = act;
            this.titleMain = titleMain;
            // True only when the caller asks for it and Setting.isPrintReportIncidentally is also
            // set.
            this.isReportPrint = isReportPrint && Setting.isPrintReportIncidentally;
            this.reportBmp = reportBmp;
            this.printerGUID = printerGUID;
            // Looked up once; every later branch between General and other companies reads this
            // field.
            printerCompany = Global.printerGlobal.getPrinterCompany(printerGUID);
            dialog = new Dialog(this.act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.preview);
            Global.setLayoutLang(dialog, R.id.layout_main);
            Global.setColorLayout(null, dialog, R.id.layout_main, true);
            ((TextView) dialog.findViewById(R.id.textTitle)).setText(titleMain);
            ImageView imageMenu = (ImageView) dialog.findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());
            ImageView imagePrint = (ImageView) dialog.findViewById(R.id.imagePrint);
            imagePrint.setOnClickListener(new print_click());
            ImageView imageShare = (ImageView) dialog.findViewById(R.id.imageShare);
            imageShare.setOnClickListener(new share_click());
            ImageView imagePdf = (ImageView) dialog.findViewById(R.id.imagePdf);
            imagePdf.setOnClickListener(new pdf_click());
            // A title bitmap replaces the caller's reportBmp array. For General it is converted by
            // printerGlobalA4, and the original is freed only when that call returned a non-null
            // array.
            if(bmpTitle != null)
            {
                if(printerCompany == ArbPrinterClass.PrinterCompany.General)
                {
                    this.reportBmp = ArbPrinterGlobal.printerGlobalA4(bmpTitle);
                    if(this.reportBmp != null)
                    {
                        Global.freeBitmap(bmpTitle);
                    }
                }
                else
                {
                    this.reportBmp = new Bitmap[1];
                    // The dialog takes ownership of bmpTitle and later frees it.
                    this.reportBmp[0] = bmpTitle;
                }
            }
            // The listener is set before show so the bitmaps are freed on any dismissal, whether
            // by the menu button, back or a touch outside.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    freeReport();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // Called after show so the pages are added to the preview layout of the visible
            // dialog.
            reload();
        }
        catch (Exception err)
        {
            Global.addError("Acc875", err);
        }
    }

    public static void execute(ArbDbStyleActivity act, String printerGUID, Bitmap bmp, Bitmap[] reportBmp, boolean isReportPrint, int preNo, String titleMain)
    {
        try
        {
            // An empty title is replaced by the localized preview string before any dialog title
            // is built from it.
            if(titleMain.equals(""))
            {
                titleMain = Global.getLang(R.string.preview);
            }
            Global.addMes("GeneralPreview count: " + Integer.toString(preNo));
            // A single dialog opens when one copy is asked for or there is no title bitmap to
            // copy. Otherwise, for example preNo 3 and title "Invoice", three dialogs open with
            // titles "Invoice: 1", "Invoice: 2" and "Invoice: 3". If preNo is zero or negative and
            // bmp is set, no dialog opens and bmp is still freed.
            if(preNo == 1 || bmp == null)
            {
                new GeneralPreview(act, printerGUID, bmp, reportBmp, isReportPrint, titleMain);
            }
            else
            {
                for(int i=0; i<preNo; i++)
                {
                    // Each dialog takes ownership of its copy and frees it, so every dialog gets
                    // its own full-size ARGB_8888 copy drawn with identical source and destination
                    // rects.
                    Bitmap bmp2 = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                    Rect dst = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                    Canvas canvasTitle2 = new Canvas(bmp2);
                    canvasTitle2.drawBitmap(bmp, dst, dst,null);
                    new GeneralPreview(act, printerGUID, bmp2, reportBmp, isReportPrint, titleMain + ": " + Integer.toString(i+1));
                }
                // The original can be freed once every dialog holds its own copy.
                Global.freeBitmap(bmp);
            }
        }
        catch (Exception err)
        {
            Global.addError("Acc874", err);
        }
    }

    private void reload()
    {
        if(isReload)
        {
            return;
        }
        isReload = true;
        final ProgressDialog dialog1 = ProgressDialog.show(act, "", Global.getLang(R.string.print_please_wait),  true);
        // The thread only posts the view work to the UI thread, because views must be changed
        // there. Its finally cancels the progress dialog as soon as the Runnable is posted, which
        // can be before the pages are added.
        Thread th = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    act.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                if(reportBmp != null)
                                {
                                    LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.layoutPreview);
                                    for (int i = 0; i < reportBmp.length; i++)
                                    {
                                        if (reportBmp[i] != null)
                                        {
                                            ImageView image = new ImageView(dialog.getContext());
                                            if (printerCompany == ArbPrinterClass.PrinterCompany.General)
                                            {
                                                // The A4 version is only shown; the source page
                                                // stays in reportBmp for print and export.
                                                Bitmap bmp = ArbPrinterGlobal.bitmapA4(reportBmp[i], isReportPrint);
                                                image.setImageBitmap(bmp);
                                            }
                                            else
                                            {
                                                image.setImageBitmap(reportBmp[i]);
                                            }
                                            // Five pixels above and below each image separate the
                                            // pages in the scrolling layout.
                                            image.setPadding(0, 5, 0, 5);
                                            ll.addView(image);
                                        }
                                    }
                                }
                                // If an exception is thrown before this line, isReload stays true
                                // and later reload calls return at once.
                                isReload = false;
                            }
                            catch (Exception err)
                            {
                                Global.addError("Acc358", err);
                            }
                        }
                    });
                }
                catch (Exception err)
                {
                    Global.addError("Acc358", err);
                }
                finally
                {
                    dialog1.cancel();
                }
            }
        };
        th.start();
    }

    /**
     * Frees each non-null page, nulls its slot, then drops the array. A second call does nothing
     * because reportBmp is null.
     */
    private void freeReport()
    {
        try
        {
            if (reportBmp != null)
            {
                for (int i = 0; i < reportBmp.length; i++)
                {
                    if (reportBmp[i] != null)
                    {
                        Global.freeBitmap(reportBmp[i]);
                        reportBmp[i] = null;
                    }
                }
                reportBmp = null;
            }
        }
        catch (Exception err)
        {
            Global.addError("Acc339", err);
        }
    }

    /**
     * The menu button only dismisses the dialog, which frees the pages through the dismiss
     * listener.
     */
    private class menu_click implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            try
            {
                dialog.dismiss();
            }
            catch (Exception err)
            {
                Global.addError("Acc339", err);
            }
        }
    }

    private class print_click implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            try
            {
                // General pages are converted with bitmapA4 and sent from the last page to the
                // first. Other companies send the stored bitmaps unchanged from first to last. If
                // reportBmp is already null, the exception is logged as Acc360.
                if(printerCompany == ArbPrinterClass.PrinterCompany.General)
                {
                    for (int i = reportBmp.length - 1; i >= 0; i--)
                    {
                        if (reportBmp[i] != null)
                        {
                            Bitmap bmp = ArbPrinterGlobal.bitmapA4(reportBmp[i], isReportPrint);
                            Global.printerGlobal.printReport(act, bmp, printerGUID);
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < reportBmp.length; i++)
                    {
                        if(reportBmp[i] != null)
                        {
                            Global.addMes("printBitmapNew0000");
                            Global.printerGlobal.printReport(act, reportBmp[i], printerGUID);
                        }
                    }
                }
            }
            catch (Exception err)
            {
                Global.addError("Acc360", err);
            }
        }
    }

    private class share_click implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            try
            {
                createDocument(true);
            }
            catch(Exception err)
            {
                Global.addError("Acc359", err);
            }
        }
    }

    private class pdf_click implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            createDocument(false);
        }
    }

    /**
     * Returns without a message when there are no pages or external storage cannot be written.
     * Otherwise it builds the PDF on a background thread under Const.defPath with titleMain, and
     * close receives isShare to choose sharing or saving.
     */
    private void createDocument(final boolean isShare)
    {
        if(reportBmp == null)
        {
            return;
        }
        if(!ArbDbSdcard.isCheckWriteExternal())
        {
            return;
        }
        final ProgressDialog dialogPdf = ProgressDialog.show(act, "", Global.getLang(R.string.print_please_wait),  true);
        Thread th=new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    ArbDbPDF pdf = new ArbDbPDF(act, Const.defPath, titleMain);
                    for (int i = 0; i < reportBmp.length; i++)
                    {
                        if(reportBmp[i] != null)
                        {
                            // Split bitmaps taller than one page into 1190x1684 pages, centered horizontally
                            if(printerCompany != ArbPrinterClass.PrinterCompany.General && reportBmp[i].getHeight() > 1684)
                            {
                                Bitmap bmp1 = reportBmp[i];
                                // Centres the page horizontally; a bitmap 576 wide starts at
                                // (1190-576)/2 = 307. A bitmap wider than 1190 gives a negative
                                // start and is clipped on both sides.
                                int startX = (1190 - bmp1.getWidth())/2;
                                int startY = 0;
                                while (startY < bmp1.getHeight())
                                {
                                    // Each slice is at most 1684 rows. For a height of 4000 the
                                    // slices are 1684, 1684 and 632, giving three pages; the last
                                    // slice is drawn at the top and the rest of that page stays
                                    // white.
                                    int newHeight = (bmp1.getHeight() - startY) < 1684 ? bmp1.getHeight() - startY : 1684;
                                    Rect dst = new Rect(startX, 0, bmp1.getWidth() + startX, newHeight);
                                    Bitmap bmp2 = Bitmap.createBitmap(1190, 1684, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bmp2);
                                    canvas.drawColor(Color.WHITE);
                                    Rect src = new Rect(0, startY, bmp1.getWidth(), startY + newHeight);
                                    canvas.drawBitmap(bmp1, src, dst, null);
                                    startY += newHeight;
                                    pdf.addDocument(ArbPrinterGlobal.bitmapA4(bmp2, isReportPrint));
                                    // The temporary page is freed right after it is added; bmp1
                                    // still belongs to reportBmp.
                                    Global.freeBitmap(bmp2);
                                }
                            }
                            else
                            {
                                // General pages and other pages no taller than 1684 are added as
                                // one page each after bitmapA4.
                                pdf.addDocument(ArbPrinterGlobal.bitmapA4(reportBmp[i], isReportPrint));
                            }
                        }
                    }
                    sleep(100);
                    pdf.close(isShare);
                }
                catch(Exception err)
                {
                    Global.addError("Acc359", err);
                }
                finally
                {
                    // The progress dialog is dismissed whether or not building the PDF succeeded.
                    dialogPdf.dismiss();
                }
            }
        };
        th.start();
    }

}
