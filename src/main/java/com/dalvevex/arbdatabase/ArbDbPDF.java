/*
 * Draws bitmaps into an Android PdfDocument, one stretched page per image, writes it to a file
 * under the system directory, then copies that file to external storage and either shares or opens
 * it. Callers construct the object, call addDocument once per image, and finish with a single
 * close call; document and outPdf are created in the constructor and used by both later methods.
 * Below KitKat every method returns early and no file is written.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ArbDbPDF {
	
	private String filePdfName;
	private File filePDF  = null;
	private OutputStream outPdf = null;
	private PdfDocument document = null;
	private ArbCompatActivity act = null;
	private int indexPage = 0;
	
	public ArbDbPDF(ArbCompatActivity act, String pathSDcard, String filePdfName) {
		try {
			// A null name throws here, and the exception is caught below and logged as Error0220.
			if (filePdfName.equals("")) {
				filePdfName = "preview";
			}
			filePdfName = ArbDbGlobal.correctFileTitle(filePdfName);
			this.act = act;
			File dirLocal = ArbDbSdcard.getDirectorySystem();
			// The name is a relative path reused by close, e.g. pathSDcard "x/" and name "report"
			// give "x/documents/report.pdf".
			this.filePdfName = pathSDcard + "documents" + File.separator + filePdfName + ".pdf";
			filePDF = new File (dirLocal, this.filePdfName);
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
				ArbDbGlobal.showMes(R.string.mes_not_support_versions_android);
			}
			// On this branch outPdf and document stay null, so addDocument and close repeat the
			// same version check to avoid touching them.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) return;
			// The stream writes to the same file as filePDF.
			outPdf = new FileOutputStream(filePDF);
			document = new PdfDocument();
		} catch (Exception e) {
			ArbDbGlobal.addError(ArbDbMeg.Error0220, e);
		}
	}
	//add images pdf
	public void addDocument(Bitmap image) {
		if (image == null) return;
		try {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) return;
			// Incrementing first makes page numbers start at 1.
			indexPage++;
			PageInfo.Builder builderPage = new PageInfo.Builder(1190, 1684, this.indexPage);
			PageInfo infoPage = builderPage.create();
			Page pdfPageOne = document.startPage(infoPage);
			Rect dst = new Rect(0,0,1190, 1684);
			// The null source rectangle takes the whole bitmap and stretches it to fill dst,
			// ignoring its aspect ratio.
			pdfPageOne.getCanvas().drawBitmap(image, null, dst, null);
			document.finishPage(pdfPageOne);
		} catch (Exception e) {
			ArbDbGlobal.addError(ArbDbMeg.Error0221, e);
		}
	}
	public void close(final boolean isShare) {
		try {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) return;
			// The document must be written before it is closed, and the stream is closed after
			// that so the file is complete before it is copied.
			document.writeTo(outPdf);
			document.close();
			outPdf.flush();
			outPdf.close();
		} catch (Exception e) {
			// On failure both resources are closed quietly and the method returns, so an
			// incomplete file is never copied, shared or opened.
			ArbDbGlobal.addError(ArbDbMeg.Error0222, e);
			try {
				if (document != null) document.close();
			} catch (Exception ignored) {
			}
			try {
				if (outPdf != null) outPdf.close();
			} catch (Exception ignored) {
			}
			return;
		}
		// This block runs only when the write above succeeded.
		try {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) return;
			// The copy keeps the same relative path, now under the external directory, which is
			// where shareFile and openFile look.
			File pathPDF = new File(ArbDbSdcard.getDirectoryExternal(), filePdfName);
			ArbDbSdcard.copyFileExternal(filePDF, pathPDF);
			if (isShare) {
				ArbInternet.shareFile(act, ArbDbSdcard.getDirectoryExternal(), filePdfName, "pdf", "", false);
			} else {
				// Opening the file is posted to the UI thread, while sharing runs on the calling
				// thread.
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ArbInternet.openFile(act, ArbDbSdcard.getDirectoryExternal(), filePdfName, "application/pdf", false);
					}
				});
			}
		} catch (Exception e) {
			ArbDbGlobal.addError(ArbDbMeg.Error0222, e);
		}
	}

}
