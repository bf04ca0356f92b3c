// Stand-in for Google Drive's DriveContents: the contents of a new file, written to a temporary file in the stand-in's folder.
package com.google.android.gms.drive;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DriveContents {
    private final File file;

    DriveContents(File file) {
        this.file = file;
    }

    public OutputStream getOutputStream() {
        try {
            return new FileOutputStream(file);
        } catch (Exception e) {
            Log.e("Drive", "getOutputStream", e);
        }
        return null;
    }

    /**
     * Moves the contents to target; contents never written give an empty file.
     */
    boolean commit(File target) {
        try {
            if (!file.exists())
                file.createNewFile();
            if (target.exists())
                target.delete();
            return file.renameTo(target);
        } catch (Exception e) {
            Log.e("Drive", "commit", e);
        }
        return false;
    }
}
