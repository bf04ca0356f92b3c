// Stand-in for the Google Drive API (DriveApi): new contents and the root folder, kept in the app's folder <files>/drive instead of a Drive account.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveApi {

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    /**
     * Unlike Drive, no account is used: the contents go to a local temporary file, and the status
     * fails only when that folder is missing.
     */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        File folder = getFolder(client);
        final DriveContents contents = new DriveContents(new File(folder, ".contents_" + Long.toString(System.nanoTime())));
        final boolean isSuccess = folder.isDirectory();
        return new PendingResult<DriveContentsResult>(new DriveContentsResult() {
            @Override
            public Status getStatus() {
                return new Status(isSuccess ? Status.SUCCESS : Status.INTERNAL_ERROR);
            }

            @Override
            public DriveContents getDriveContents() {
                return contents;
            }
        });
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(getFolder(client));
    }

    private static File getFolder(GoogleApiClient client) {
        File folder = new File(client.getContext().getFilesDir(), "drive");
        if (!folder.exists())
            folder.mkdirs();
        return folder;
    }
}
