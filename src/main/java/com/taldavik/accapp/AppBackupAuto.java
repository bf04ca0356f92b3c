/*
 * Writes an automatic database backup and can hand the resulting file to cloud uploaders.
 * excuteBackup advances and saves the backup counter, then acts only for SQLite2 or MSSQL
 * connections in the listed app modes. For MSSQL it queues a backup_time or backup_date request
 * through Global.addPrintServer; for SQLite2 it calls getFileBackup and passes the file to the
 * uploaders. getFileBackup names the file through getFileNameBackup, has the connection write it,
 * can copy it to the SD card directory and moves it to external storage when it was first written
 * to system storage. Errors are logged under Acc361 rather than thrown.
 */
package com.taldavik.accapp;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;

import java.io.File;

public class AppBackupAuto {
	
	public static void excuteBackup(ArbCompatActivity activityForUpload, boolean isGoogleDrive, boolean isOneDrive, boolean byTime) {
		try{
			ArbDbSdcard.createPathDef();

			// The counter is increased and saved on every call, before the connection and mode
			// checks, so runs that end up doing nothing still advance it.
			Setting.indexBackup++;
			Setting.setIndexBackup();

			if (Global.con().typeSQL==ArbSQLClass.TypeSQL.SQLite2 || Global.con().typeSQL==ArbSQLClass.TypeSQL.MSSQL) {
				if (TypeApp.modeApp==ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp==ArbDbTypeApp.ModeApp.POS  || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Pocket) {

					if (Global.con().typeSQL==ArbSQLClass.TypeSQL.MSSQL) {
						if (byTime) {
							// For MSSQL no local file is produced, so the Google Drive and
							// OneDrive flags have no effect on this branch.
							Global.addPrintServer("backup_time", Global.newGuid(), "00000000-0000-0000-0000-000000000000", false);
						} else {
							Global.addPrintServer("backup_date", Global.newGuid(), "00000000-0000-0000-0000-000000000000", false);
						}

					} else {
						File fileName = getFileBackup(byTime);

						// A null file means external writing is not allowed, the backup produced
						// no file, or getFileBackup hit an exception, so nothing is uploaded or
						// deleted.
						if (fileName==null) return;

						if (isGoogleDrive) {
							new AppGoogleDrive(activityForUpload, fileName);
						}
						if (isOneDrive) {
							new AppOneDrive(activityForUpload, fileName);
						}

						// time-based backups that are not uploaded are kept only on the SD card copy
						if (!ArbDbSetting.documentSDCard().equals("")) {
							if (!(isGoogleDrive || isOneDrive) && byTime) {
								fileName.delete();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Global.addError("Acc361", ex);
		}
	}

	/**
	 * Builds backup path + database name + "_" + time or date stamp, with no extension, since
	 * getFileBackup appends .gbak or .zip itself. On an exception it logs the error and returns an
	 * empty string.
	 */
	public static String getFileNameBackup(boolean isTime) {
		try {
			String fileName = Global.con().connection.database + "_";

			if (isTime) {
				fileName += Global.getTimeBackup();
			} else {
				fileName += Global.getDateBackup();
			}

			fileName = ArbDbSdcard.getPathBackup() + fileName;

			return fileName;

		} catch (Exception ex) {
			Global.addError("Acc361", ex);
			return "";
		}

	}
	/**
	 * Returns the written backup (its .zip form if one was produced), or null when external
	 * writing is not allowed, no file appeared, an earlier file could not be removed, or an
	 * exception occurred.
	 */
	public static File getFileBackup(boolean isTime) {
		if (isTime) {
			ArbDbGlobal.addMes("-------getFileBackup1: time");
		} else {
			ArbDbGlobal.addMes("-------getFileBackup1: date");
		}
		try {
			File fileExternal = null;
			// hasExternal is read before the write check and decides whether the backup is first
			// written to the external or the system directory.
			boolean hasExternal = ArbDbSdcard.getDirectoryExternal().canWrite();
			if (!ArbDbSdcard.isCheckWriteExternal()) return null;

			String fileBackupName = getFileNameBackup(isTime);

			ArbDbGlobal.addMes(fileBackupName);
			File path;
			if (hasExternal) {
				path = ArbDbSdcard.getDirectoryExternal();
			} else {
				path = ArbDbSdcard.getDirectorySystem();
			}

			fileExternal = new File(path, fileBackupName + ".gbak");
			// Older files with the same name are removed so that the exists checks after backupDB
			// only see what this run wrote.
			if (fileExternal.exists()) fileExternal.delete();

			File fileExternalZip = new File(path, fileBackupName + ".zip");
			if (fileExternalZip.exists()) fileExternalZip.delete();

			if (!fileExternal.exists() && !fileExternalZip.exists()) {
				Global.con().backupDB(fileExternal, Global.getLang(R.string.backup_successfully_process), Setting.isZipBackup);
				// With zipping on, the result may exist only as .zip, and that file is then
				// preferred; if neither file exists the backup counts as failed.
				if (fileExternalZip.exists()) {
					fileExternal = fileExternalZip;
				} else if (!fileExternal.exists()) {
					fileExternal = null;
				}

				if (fileExternal!=null && !ArbDbSetting.documentSDCard().equals("")) {
					// The SD card copy keeps the extension of the chosen file, .gbak or .zip, as
					// returned by ArbDbSdcard.getType.
					ArbDbSdcard.copyFileSDCard(fileExternal, new File(ArbDbSdcard.getDirectorySDCard(), fileBackupName + "." + ArbDbSdcard.getType(fileExternal.getPath())));
				}

				if (fileExternal!=null) {

					// backup was written to system storage, move it to external storage
					if (!hasExternal) {
						ArbDbGlobal.addMes("-------getFileBackup1: 01");
						File fileExternalNew = new File(ArbDbSdcard.getDirectoryExternal(), fileBackupName + "." + ArbDbSdcard.getType(fileExternal.getPath()));
						ArbDbSdcard.copyFileExternal(fileExternal, fileExternalNew);
						fileExternal.delete();
						fileExternal = fileExternalNew;
					}
				}

				return fileExternal;
			}
		} catch (Exception ex) {
			Global.addError("Acc361", ex);
		}

		return null;
	}

}
