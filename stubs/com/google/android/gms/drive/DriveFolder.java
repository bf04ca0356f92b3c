// Stand-in for a Google Drive folder (DriveFolder): a folder of the app on the device, <files>/drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveFolder {

    public interface DriveFileResult extends Result {
    }

    private final File folder;

    DriveFolder(File folder) {
        this.folder = folder;
    }

    /**
     * The file is created at once, named by the title; the result says whether it was.
     */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        String title = changeSet.getTitle().replace('/', '_').replace('\\', '_');
        final boolean isSuccess = contents.commit(new File(folder, title));
        return new PendingResult<DriveFileResult>(new DriveFileResult() {
            @Override
            public Status getStatus() {
                return new Status(isSuccess ? Status.SUCCESS : Status.INTERNAL_ERROR);
            }
        });
    }
}
