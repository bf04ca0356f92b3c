/*
 * Uploads a local backup file to the root of the user's Google Drive through the GoogleApiClient
 * Drive API. The constructor schedules open on the UI thread; once the client connects,
 * onConnected asks for new Drive contents, a background thread copies the backup into them and
 * creates a starred file, and fileCallback reports the outcome. The final result and the failure
 * branches of the content and upload steps call disconnect, which runs on the UI thread. A failed
 * connection instead shows the Play services error dialog or starts its resolution.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;
import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AppGoogleDrive {

    private ArbCompatActivity act;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code passed to startResolutionForResult when a connection failure can be resolved by
     * the user.
     */
    private static final int REQUEST_CODE_RESOLUTION = 15;
    /**
     * Backup file to upload; writeFile copies nothing when it is null or does not exist, and the
     * Drive file is then still created with empty contents.
     */
    private File fileBackHold;

    public AppGoogleDrive(ArbCompatActivity act, File fileBackHold) {
        try {
            this.act = act;
            this.fileBackHold = fileBackHold;

            // open builds and connects the client on the UI thread, so the constructor can be
            // called from any thread.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    open();
                }
            });

        } catch (Exception e) {
            Global.addError("Acc674", e);
        }
    }

    private void open() {

        try {

            Global.addMes("--------AppGoogleDrive: Open--------");

            // The client is built once per instance and reused if open runs again; from here on
            // the registered callbacks drive the upload.
            if (this.mGoogleApiClient == null) {

                mGoogleApiClient = new GoogleApiClient.Builder(this.act)
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addConnectionCallbacks(this.onConnectionSuspended)
                        .addOnConnectionFailedListener(this.onConnectionFailed)
                        .build();
            }
            mGoogleApiClient.connect();

        } catch (Exception e) {
            Global.addError("Acc670", e);
        }
    }

    /**
     * Despite its name, this object carries both connection callbacks, and onConnected is what
     * starts the upload.
     */
    private GoogleApiClient.ConnectionCallbacks onConnectionSuspended = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnectionSuspended(int cause) {
            Global.addMes("ConnectionSuspended: Drive");
        }

        @Override
        public void onConnected(Bundle bundle) {
            Global.addMes("Connected: Drive");
            createFile();
        }
    };

    /**
     * The failure message is shown first, then the result goes to connectionFailed for an error
     * dialog or a resolution attempt.
     */
    private GoogleApiClient.OnConnectionFailedListener onConnectionFailed = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {

            try {
                Global.addMes("ConnectionFailed: Drive");
                Global.showMes(R.string.mes_backup_operation_failed);
                connectionFailed(result);
                Global.addMes(result.toString());
            } catch (Exception e) {
                Global.addError("Acc679", e);
            }
        }
    };

    public void connectionFailed(ConnectionResult result) {

        try {
            // Without a resolution Play services shows its own error dialog for the error code,
            // using request code 0; with one, the resolution activity is started with
            // REQUEST_CODE_RESOLUTION.
            if(!result.hasResolution()){
                GoogleApiAvailability.getInstance().getErrorDialog(act, result.getErrorCode(), 0).show();
                Global.addMes("connectionFailed:00");
            }else {
                result.startResolutionForResult(act, REQUEST_CODE_RESOLUTION);
                Global.addMes("connectionFailed:01");
            }

        } catch (Exception e) {
            Global.addError("Acc679", e);
        }
    }

    private void createFile() {

        try {
            // Requests empty contents asynchronously; the answer arrives in
            // driveContentsCreateFile, which either starts the upload or reports failure and
            // disconnects.
            Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(driveContentsCreateFile);
        } catch (Exception e) {
            Global.addError("Acc671", e);
        }
    }

    private final ResultCallback<DriveApi.DriveContentsResult> driveContentsCreateFile = new ResultCallback<DriveApi.DriveContentsResult>() {
        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            try {
                if (result.getStatus().isSuccess())
                    CreateFileOnGoogleDrive(result);
                else {
                    Global.showMes(R.string.mes_backup_operation_failed);
                    disconnect();
                }
            } catch (Exception e) {
                Global.addError("Acc672", e);
            }
        }
    };

    /**
     * File reading and the create call run on a new thread rather than on the thread that
     * delivered the contents result. The title joins the prefix auto_, the database name,
     * Global.getTimeBackup and the .zip extension.
     */
    private void CreateFileOnGoogleDrive(final DriveApi.DriveContentsResult result) {

        final DriveContents driveContents = result.getDriveContents();

        new Thread() {
            @Override
            public void run() {
                try {
                    String titleFile = "auto_" + Global.con().connection.database + "_" + Global.getTimeBackup() + ".zip";

                    // The copy must finish before the contents are handed to createFile below; a
                    // copy error arrives here as a RuntimeException, so the catch reports failure
                    // and disconnects instead of creating the file.
                    writeFile(driveContents, titleFile);

                    MetadataChangeSet metadataChangeSet =
                            new MetadataChangeSet.Builder()
                                    .setTitle(titleFile)
                                    .setMimeType("zip/plain")
                                    .setStarred(true).build();

                    // The file goes into the Drive root folder; fileCallback shows success or
                    // failure and then disconnects.
                    Drive.DriveApi.getRootFolder(mGoogleApiClient)
                            .createFile(mGoogleApiClient, metadataChangeSet, driveContents)
                            .setResultCallback(fileCallback);

                } catch (Exception e) {
                    Global.addError("Acc673", e);
                    Global.showMes(R.string.mes_backup_operation_failed);
                    disconnect();
                }
            }
        }.start();
    }

    private final ResultCallback<DriveFolder.DriveFileResult> fileCallback = new ResultCallback<DriveFolder.DriveFileResult>() {
        @Override
        public void onResult(DriveFolder.DriveFileResult result) {

            if (result.getStatus().isSuccess()) {
                Global.showMes(R.string.mes_take_backup_successfully_server);
            } else {
                Global.showMes(R.string.mes_backup_operation_failed);
            }

            disconnect();
        }
    };

    /**
     * Disconnect is posted to the UI thread, the same thread open used to connect, so it can be
     * called from the upload thread or a result callback.
     */
    private void disconnect() {
        Global.addMes("--------AppGoogleDrive: Close--------");
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mGoogleApiClient.disconnect();
                } catch (Exception e) {
                    Global.addError("Acc673", e);
                }
            }
        });
    }

    private void writeFile(DriveContents driveContents, String fileName) {

        try {

            if (fileBackHold == null) return;

            if (fileBackHold.exists()) {

                InputStream input = new FileInputStream(fileBackHold);

                OutputStream output = driveContents.getOutputStream();
                try {
                    // Copies in 4096-byte chunks until read returns -1.
                    byte[] buffer = new byte[4 * 1024];
                    int n;
                    while ((n = input.read(buffer)) >= 0)
                        output.write(buffer, 0, n);
                } finally {
                    // Both streams are closed even if the copy throws. The error is then logged
                    // and passed on, so the caller does not create the file.
                    input.close();
                    output.close();
                }
            }


        } catch (Exception e) {
            Global.addError("Acc675", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Offers to share the backup by hand through ArbInternet.shareFile with a .zip type; Cancel
     * only closes the dialog, and setCancelable(false) stops back-press dismissal.
     */
    private void showMesDeleteHistoryBackup() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(act);
        dialog.setMessage(Global.getLang(R.string.mes_backup_operation_failed) + "\n" +
                Global.getLang(R.string.mes_do_want_manually_upload_backup));
        dialog.setCancelable(false);

        dialog.setPositiveButton(Global.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {
                    ArbInternet.shareFile(act, fileBackHold, ".zip");
                } catch (Exception e) {
                    Global.addError("Acc351", e);
                }
            }
        });

        dialog.setNegativeButton(Global.getLang(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.create().show();
    }
}
