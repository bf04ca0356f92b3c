/*
 * Wraps the inherited ArbSdcard file helpers so callers pass only a relative name. Each wrapper
 * supplies the shared ArbDbGlobal.activity context, the document setting for its storage area and
 * that area's base directory. There are three areas: system (empty document setting), external
 * (ArbDbSetting.documentExternal) and SD card (ArbDbSetting.documentSDCard()). Image, logo and
 * print files live at ArbDbConst.defPath plus a subfolder plus the name, and createPathDef builds
 * those subfolders. Backups go into a per-month folder, and system image loads fall back to
 * bundled assets whose listing is cached in imageAssets.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArbDbSdcard extends ArbSdcard {
	// --- المسارات ---
	public static final String backupsPath = "backups"; 
	/**
	 * Asset file names under the imagesPath asset folder. It stays null until loadImagesAssets
	 * fills it, and the listing is then reused for every later lookup.
	 */
	public static String[] imageAssets;
	public static final String reportsPath = "reports";
	public static final String documentsPath = "documents";
	public static final String logoPath = "logo";
	public static final String imagesPath = "images";
	public static final String printsPath = "print";
	
	// --- File ------------------------------------------------------------>>

	// --- getDirectory ---
	public static File getDirectorySystem() {
		// The wrappers below that take no Context read ArbDbGlobal.activity, so it must be set
		// before any of them runs.
		return getDirectorySystem(ArbDbGlobal.activity);
	}
	public static File getDirectorySDCard() {
		return getDirectorySDCard(ArbDbGlobal.activity);
	}
	
	// --- createDir ---		
	public static boolean createDirSystem(String fileName) {
		// The system area passes an empty document setting, while the external and SD card
		// variants pass their configured value.
		return createDir(ArbDbGlobal.activity,"", getDirectorySystem(), fileName);
	}
	public static boolean createDirExternal(String fileName) {
		return createDir(ArbDbGlobal.activity,ArbDbSetting.documentExternal, getDirectoryExternal(), fileName);
	}
	public static boolean createDirSDCard(String fileName) {
		return createDir(ArbDbGlobal.activity,ArbDbSetting.documentSDCard(), getDirectorySDCard(), fileName);
	}
	// --- canWrite ---
	public static boolean canWriteSystem() {
		return canWrite(ArbDbGlobal.activity,"", getDirectorySystem());
	}
	public static boolean canWriteExternal() {
		return canWrite(ArbDbGlobal.activity,ArbDbSetting.documentExternal, getDirectoryExternal());
	}
	public static boolean canWriteSDCard() {
		return canWrite(ArbDbGlobal.activity,ArbDbSetting.documentSDCard(), getDirectorySDCard());
	}
	
	/**
	 * Fails only when the external directory is not writable and documentExternal is empty. A
	 * non-empty setting passes even if canWrite is false. On failure it logs an English message
	 * and shows the localized one.
	 */
	public static boolean isCheckWriteExternal(){
		if ( ! getDirectoryExternal().canWrite() && ArbDbSetting.documentExternal.equals("") ) {
			ArbDbGlobal.addMes("Please give the memory card validity");

			ArbDbGlobal.showMes(R.string.mes_please_give_memory_card_validity);
			return false;
		}
		return true;
	}
	
	// --- createDir ---		
	public static boolean createDir(String fileName) {
		// Each area is tried on its own and each result is ignored, so the return is always true
		// and callers cannot tell which areas got the directory.
		if (canWriteSystem()) createDirSystem(fileName);
		if (canWriteExternal()) createDirExternal(fileName);
		if (canWriteSDCard()) createDirSDCard(fileName);	
		return true;
	}
	
	// --- copyFile ---	
	public static boolean copyFileExternal(File oldFile, File newFile) {
		return copyFile(ArbDbGlobal.activity,ArbDbSetting.documentExternal, getDirectoryExternal(), oldFile, newFile, true);
	}
	public static boolean copyFileSDCard(File oldFile, File newFile) {
		return copyFile(ArbDbGlobal.activity,ArbDbSetting.documentSDCard(), getDirectorySDCard(), oldFile, newFile, true);
	}
	
	// --- deleteDir ---	
	public static boolean deleteDirSystem(String fileName) {
		return deleteDir(ArbDbGlobal.activity,"", getDirectorySystem(), fileName);
	}
	public static boolean deleteDirExternal(String fileName) {
		return deleteDir(ArbDbGlobal.activity,ArbDbSetting.documentExternal, getDirectoryExternal(), fileName);
	}
	
	// --- deleteFile ---	
	public static boolean deleteFileExternal(String fileName) {
		return deleteFile(ArbDbGlobal.activity,ArbDbSetting.documentExternal, getDirectoryExternal(), fileName);
	}
	
	
	// --- isExistsDir ---	
	public static boolean isExistsDirExternal(String fileName) {
		return isExistsDir(ArbDbGlobal.activity,ArbDbSetting.documentExternal, getDirectoryExternal(), fileName);
	}
	
	// --- renameTo ---	
	public static boolean renameToExternal(File oldFile, File newFile) {
		return renameTo(ArbDbGlobal.activity,ArbDbSetting.documentExternal, getDirectoryExternal(), oldFile, newFile);
	}
	
	// --- Image ---------------------->>
	// --- loadImage ---	
	public static Bitmap loadImageSystem(String imageName) {
		return loadImageSystem(imageName, true);
	}
	/**
	 * Looks first in the system area under defPath/images. Only when that gives null and isAssets
	 * is set does it search the bundled assets, using the bare name without the path prefix.
	 */
	public static Bitmap loadImageSystem(String imageName, boolean isAssets) {
		if (imageName.equals("")) return null;
		if (imageName.equals("00000000-0000-0000-0000-000000000000")) return null;
		// For imageName "a.png" this gives defPath + "images" + separator + "a.png", which is
		// "images/a.png" after the prefix on Android.
		String fileName = ArbDbConst.defPath + imagesPath + File.separator + imageName;
		
		Bitmap img = loadBitmap(ArbDbGlobal.activity,"", getDirectorySystem(), fileName);
		if ((img == null) && (isAssets)) img = loadImageAssets(ArbDbGlobal.activity,imageName);
		return img;
	}
	public static Bitmap loadImageExternal(String imageName) {
		if (imageName.equals("")) return null;
		if (imageName.equals("00000000-0000-0000-0000-000000000000")) return null;
		String fileName = ArbDbConst.defPath + imagesPath + File.separator + imageName;
		return loadBitmap(ArbDbGlobal.activity,ArbDbSetting.documentExternal, getDirectoryExternal(), fileName);
	}
	
	public static Bitmap loadLogoExternal(String imageName){
		if (imageName.equals("")) return null;
		if (imageName.equals("00000000-0000-0000-0000-000000000000")) return null;
		String fileName = ArbDbConst.defPath + logoPath  + File.separator + imageName;
		return loadBitmap(ArbDbGlobal.activity,ArbDbSetting.documentExternal, getDirectoryExternal(), fileName);
	}
	
	
	
	// --- saveImage ---	
	public static String saveImageSystem(Bitmap img, String imageName) {
		if (imageName.equals("")) return "";
		if (imageName.equals("00000000-0000-0000-0000-000000000000")) return "";
		String fileName = ArbDbConst.defPath + imagesPath + File.separator + imageName;
		return saveBitmap(ArbDbGlobal.activity,"", getDirectorySystem(), img, fileName);
	}
	public static String saveImageExternal(Bitmap img, String imageName) {
		if (imageName.equals("")) return "";
		if (imageName.equals("00000000-0000-0000-0000-000000000000")) return "";
		String fileName = ArbDbConst.defPath + imagesPath + File.separator + imageName;
		return saveBitmap(ArbDbGlobal.activity,ArbDbSetting.documentExternal, getDirectoryExternal(), img, fileName);
	}
	
	
	public static String saveLogoExternal(Bitmap img, String imageName) {
		if (imageName.equals("")) return "";
		if (imageName.equals("00000000-0000-0000-0000-000000000000")) return "";
		String fileName = ArbDbConst.defPath + logoPath + File.separator + imageName;
		return saveBitmap(ArbDbGlobal.activity,ArbDbSetting.documentExternal, getDirectoryExternal(), img, fileName);
	}
	
	/**
	 * Print images go to the print subfolder of the external area only. There is no system or SD
	 * card variant.
	 */
	public static String savePrintExternal(Bitmap img, String imageName){
		if(imageName.equals("")) return "";
		if(imageName.equals("00000000-0000-0000-0000-000000000000")) return "";
		String fileName = ArbDbConst.defPath + printsPath + File.separator + imageName;
		return saveBitmap(ArbDbGlobal.activity,ArbDbSetting.documentExternal, getDirectoryExternal(), img, fileName);
	}
	
	
	// --- deleteImage ---	
	public static boolean deleteImageSystem(String imageName) {
		if (imageName.equals("")) return false;
		if (imageName.equals("00000000-0000-0000-0000-000000000000")) return false;
		String fileName = ArbDbConst.defPath + imagesPath + File.separator + imageName;
		return deleteFile(ArbDbGlobal.activity,"", getDirectorySystem(), fileName);
	}
	public static boolean deleteImageExternal(String imageName) {
		if (imageName.equals("")) return false;
		if (imageName.equals("00000000-0000-0000-0000-000000000000")) return false;
		String fileName = ArbDbConst.defPath + imagesPath + File.separator + imageName;
		return deleteFile(ArbDbGlobal.activity,ArbDbSetting.documentExternal, getDirectoryExternal(), fileName);
	}
	
	public static boolean deleteLogoExternal(String imageName){
		if (imageName.equals("")) return false;
		if (imageName.equals("00000000-0000-0000-0000-000000000000")) return false;
		String fileName = ArbDbConst.defPath + logoPath + File.separator + imageName;
		return deleteFile(ArbDbGlobal.activity,ArbDbSetting.documentExternal, getDirectoryExternal(), fileName);
	}
	
	
	
	// --- Image ---------------------->>

	
	public static void deleteImage(String imageName) {
		if (imageName.equals("")) return;
		if (imageName.equals("00000000-0000-0000-0000-000000000000")) return;
		deleteImageSystem(imageName); 
		deleteImageExternal(imageName);
		deleteLogoExternal(imageName);
	}
	
	 // --- createPathDef ---	
	public static void createPathDef() {
		try {
			createDir(ArbDbConst.defPath + reportsPath);
			createDir(ArbDbConst.defPath + backupsPath);
			createDir(ArbDbConst.defPath + imagesPath);
			createDir(ArbDbConst.defPath + logoPath);
			createDir(ArbDbConst.defPath + printsPath);
			createDir(ArbDbConst.defPath + documentsPath);
		} catch (Exception e) {
			ArbDbGlobal.addError("DB339", e);
		}
	}
	
	/**
	 * Deletes five subfolders from the system area only. An exception skips the rest.
	 */
	public static void restartPathDef() {
		try {
			deleteDirSystem(ArbDbConst.defPath + reportsPath);
			deleteDirSystem(ArbDbConst.defPath + backupsPath);
			deleteDirSystem(ArbDbConst.defPath + logoPath);
			deleteDirSystem(ArbDbConst.defPath + printsPath);
			deleteDirSystem(ArbDbConst.defPath + documentsPath);
		} catch (Exception e) {
			ArbDbGlobal.addError("DB339", e);
		}
	}
	
	// --- getPathBackup ---	
	public static String getPathBackup(Date date, boolean isCreat) {
		// The path ends with a separator so callers can append a backup file name directly. With
		// isCreat set, the month folder is created in every writable area first.
		String fileName = ArbDbConst.defPath + backupsPath + File.separator + getMonthBackup(date) + File.separator;
		if (isCreat) createDir(fileName);
		return fileName;
	}
	
	public static String getMonthBackup(Date date) {
		// The yyyy_MM pattern pads the month to two digits, so folder names sort by year and then
		// month. Locale.US keeps ASCII digits whatever the device locale.
		return new SimpleDateFormat("yyyy_MM", Locale.US).format(date);
	}

	// --- getPathBackup ---	
	public static String getPathBackup() {
		// Uses the current month and always creates its folder.
		return getPathBackup(new Date() , true);
	}

	// --- addImageAssets ---------------------------------------->>

	public static Bitmap loadImagesAssets(Context context) {
		// Always returns null; only the side effect on imageAssets matters. On failure imageAssets
		// keeps its previous value and the error is logged.
		try {
			 imageAssets = context.getAssets().list(imagesPath);
		} catch (Exception e) {
			ArbDbGlobal.addError("DB339",e);
		}
		return null;
	}
	
	public static Bitmap loadImageAssets(Context context,String imageName) {
		try {
			 if (imageAssets == null) loadImagesAssets(context);
			 // A linear, case-sensitive exact match against the cached names, so an asset is
			 // opened only if it is listed.
			 for (int i = 0; i < imageAssets.length; i++) {
				 if (imageAssets[i].equals(imageName)) {
					// Asset paths always use "/" rather than File.separator.
					InputStream in = context.getAssets().open(imagesPath+"/" + imageName);
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						// The finally block closes the stream even if decoding throws.
						// decodeStream itself returns null for undecodable data.
						in.close();
					}
				 }
			 }
		} catch (Exception e) {
			ArbDbGlobal.addError("DB339",e);
		}
		return null;
	}

	// --- addImageAssets ---------------------------------------->>

}
