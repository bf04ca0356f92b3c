/*
 * Wraps java.io file work on a root folder plus a relative name. Most operations that take a root
 * first reject a missing root (null or empty path) and answer false, null or "" without touching
 * the disk. Failures are logged with an error code through ArbDbGlobal.addError and turned into
 * the same negative answers, so callers check the return value instead of catching. The three
 * getDirectory methods supply the roots; getDirectoryExternal reads the shared
 * ArbDbGlobal.activity and gives an empty path until it is set, which isNoDir then catches.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folders and files of the app, on its own storage roots: system (internal files), external (the
 * app's folder on the shared storage) and SD card (its folder on a removable volume, else the
 * external one). fileName is relative to the root given as dir. The roots belong to the app, so
 * they are written directly and doc (a document tree chosen by the user) is not needed for them.
 */
public class ArbSdcard {

    public static File getDirectorySystem(Context context) {
        return context.getFilesDir();
    }

    /**
     * The activity is read from the shared global, so before the main screen exists this answers
     * the empty path that isNoDir treats as no root.
     */
    public static File getDirectoryExternal() {
        Context context = ArbDbGlobal.activity;
        if (context == null)
            return new File("");
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir answers null when the shared storage is not mounted; internal files
        // are used in that case.
        if (dir == null)
            return context.getFilesDir();
        return dir;
    }

    public static File getDirectorySDCard(Context context) {
        // Entry 0 is the primary shared storage and any later entries are secondary volumes. An
        // entry is null while its volume is unavailable, so a missing card falls back to entry 0
        // and then to internal files.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null && dirs.length > 1 && dirs[1] != null)
            return dirs[1];
        if (dirs != null && dirs.length > 0 && dirs[0] != null)
            return dirs[0];
        return context.getFilesDir();
    }

    // Extension of a file name, without the dot ("" when none)
    public static String getType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Comparing with the last separator keeps a dot in a folder name from counting. For
        // example, "a.b/c" has dot 1 and separator 3 and gives "", while "pic.png" gives "png".
        // With no dot, dot is -1 and is never above the separator.
        int separator = fileName.lastIndexOf(File.separatorChar);
        if (dot <= separator)
            return "";
        return fileName.substring(dot + 1);
    }

    // No root (the app has not started): nothing is written
    private static boolean isNoDir(File dir) {
        return dir == null || dir.getPath().equals("");
    }

    public static boolean canWrite(Context context, String doc, File dir) {
        if (isNoDir(dir))
            return false;
        // Creating the folder is attempted first so that a root that does not exist yet can still
        // answer true; the result of mkdirs is not checked, because canWrite fails anyway when the
        // folder is missing.
        if (!dir.exists())
            dir.mkdirs();
        return dir.canWrite();
    }

    public static boolean createDir(Context context, String doc, File dir, String fileName) {
        try {
            if (isNoDir(dir))
                return false;
            File file = new File(dir, fileName);
            // An existing folder counts as success, so calling this twice answers true both times.
            // mkdirs also creates any missing parent folders in fileName.
            return file.isDirectory() || file.mkdirs();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB721", e);
        }
        return false;
    }

    public static boolean isExistsDir(Context context, String doc, File dir, String fileName) {
        return !isNoDir(dir) && new File(dir, fileName).isDirectory();
    }

    public static boolean deleteDir(Context context, String doc, File dir, String fileName) {
        try {
            if (isNoDir(dir))
                return false;
            // Removes a file or a whole folder tree; a target that does not exist counts as
            // deleted.
            return deleteAll(new File(dir, fileName));
        } catch (Exception e) {
            ArbDbGlobal.addError("DB722", e);
        }
        return false;
    }

    private static boolean deleteAll(File file) {
        if (!file.exists())
            return true;
        // listFiles gives null for a plain file, so the recursion stops at files. The children's
        // results are ignored, and if a child could not be removed, deleting the folder itself
        // fails and false is answered.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files)
                deleteAll(child);
        }
        return file.delete();
    }

    public static boolean deleteFile(Context context, String doc, File dir, String fileName) {
        try {
            if (isNoDir(dir))
                return false;
            File file = new File(dir, fileName);
            // A file that does not exist answers false here, unlike deleteDir, which answers true.
            return file.exists() && file.delete();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB723", e);
        }
        return false;
    }

    public static boolean renameTo(Context context, String doc, File dir, File oldFile, File newFile) {
        try {
            File parent = newFile.getParentFile();
            // The target folder is created first, because File.renameTo fails when the parent is
            // missing. renameTo can also fail when the files are on different volumes; copyFile is
            // the way to move across them.
            if (parent != null && !parent.exists())
                parent.mkdirs();
            return oldFile.renameTo(newFile);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB724", e);
        }
        return false;
    }

    // isReplace: an existing newFile is written over, else it is kept and false is answered
    public static boolean copyFile(Context context, String doc, File dir, File oldFile, File newFile, boolean isReplace) {
        try {
            if (!oldFile.exists())
                return false;
            // When isReplace is false the check comes before any stream is opened, so an existing
            // target is never truncated.
            if (newFile.exists() && !isReplace)
                return false;
            File parent = newFile.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            InputStream in = new FileInputStream(oldFile);
            try {
                OutputStream out = new FileOutputStream(newFile);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    // Copies in 8 KB blocks until read reports -1 at the end of the file; the
                    // nested finally blocks close the output before the input, even after a failed
                    // write.
                    while ((len = in.read(buffer)) > 0)
                        out.write(buffer, 0, len);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB725", e);
        }
        return false;
    }

    public static Bitmap loadBitmap(Context context, String doc, File dir, String fileName) {
        try {
            if (isNoDir(dir))
                return null;
            File file = new File(dir, fileName);
            // isFile rules out both a missing file and a folder, so decodeFile is only tried on
            // real files; decodeFile itself answers null for data it cannot read.
            if (!file.isFile())
                return null;
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            ArbDbGlobal.addError("DB726", e);
        }
        return null;
    }

    // Saves img as PNG; answers the path of the file, "" when it was not saved
    public static String saveBitmap(Context context, String doc, File dir, Bitmap img, String fileName) {
        try {
            if (isNoDir(dir) || img == null)
                return "";
            File file = new File(dir, fileName);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 is ignored for PNG, which is lossless. When compress reports
                // failure, "" is answered and the stream is still closed by the finally block.
                if (!img.compress(Bitmap.CompressFormat.PNG, 100, out))
                    return "";
            } finally {
                out.close();
            }
            return file.getPath();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB727", e);
        }
        return "";
    }
}
