/*
 * Backs up a file to OneDrive in three steps. The constructor posts a sign-in to the UI thread. A
 * successful sign-in hands the client to a new background thread. That thread reads the whole file
 * into memory and puts it at the drive root. The activity and file are kept in fields for these
 * later steps; sign-in and upload failures log a coded error and show the backup-failed message.
 */
package com.taldavik.accapp;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.OneDriveClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Uploads the backup file to the OneDrive root, as AppGoogleDrive does to Drive: sign in with the
 * app's client id, then write the file under an "auto_" name. Results reach the user only through
 * Global.showMes.
 */
public class AppOneDrive {

    private ArbCompatActivity act;
    private File fileBackHold;

    /**
     * The sign-in is posted to the UI thread, so the constructor returns before any upload work.
     */
    public AppOneDrive(ArbCompatActivity act, File fileBackHold) {
        try {
            this.act = act;
            this.fileBackHold = fileBackHold;

            // open is posted to the UI thread because the sign-in is given the activity; the
            // constructor itself can be called from any thread.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    open();
                }
            });
        } catch (Exception e) {
            Global.addError("Acc1053", e);
        }
    }

    private void open() {
        try {
            Global.addMes("--------AppOneDrive: Open--------");

            // The authenticator supplies the app's client id and the scopes it asks for:
            // read/write on the drive, the app folder, and offline access.
            MSAAuthenticator authenticator = new MSAAuthenticator() {
                @Override
                public String getClientId() {
                    return TypeApp.oneDriveID;
                }

                @Override
                public String[] getScopes() {
                    return new String[]{"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access"};
                }
            };
            IClientConfig config = DefaultClientConfig.createWithAuthenticator(authenticator);

            // On success the client goes straight to createFile; on failure no upload is tried and
            // the user only sees the failure message.
            new OneDriveClient.Builder().fromConfig(config).loginAndBuildClient(act, new ICallback<IOneDriveClient>() {
                @Override
                public void success(IOneDriveClient client) {
                    Global.addMes("Connected: OneDrive");
                    createFile(client);
                }

                @Override
                public void failure(ClientException ex) {
                    Global.addError("Acc1054", ex);
                    Global.showMes(R.string.mes_backup_operation_failed);
                }
            });
        } catch (Exception e) {
            Global.addError("Acc1055", e);
        }
    }

    /**
     * Reading the backup is blocking I/O, so the upload runs on its own thread.
     */
    private void createFile(final IOneDriveClient client) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The name combines the open database's name with Global.getTimeBackup(),
                    // giving the form auto_<database>_<time>.zip at the root.
                    String titleFile = "auto_" + Global.con().connection.database + "_" + Global.getTimeBackup() + ".zip";

                    // put sends the bytes to that path, and its callbacks report the result. The
                    // outer catch handles errors thrown before the request is made, such as a
                    // failed file read inside readFile.
                    client.getDrive().getRoot().getItemWithPath(titleFile).getContent().buildRequest()
                            .put(readFile(), new ICallback<Item>() {
                                @Override
                                public void success(Item item) {
                                    Global.showMes(R.string.mes_take_backup_successfully_server);
                                    Global.addMes("--------AppOneDrive: Close--------");
                                }

                                @Override
                                public void failure(ClientException ex) {
                                    Global.addError("Acc1056", ex);
                                    Global.showMes(R.string.mes_backup_operation_failed);
                                }
                            });
                } catch (Exception e) {
                    Global.addError("Acc1057", e);
                    Global.showMes(R.string.mes_backup_operation_failed);
                }
            }
        }.start();
    }

    /**
     * The backup file, or nothing when there is none.
     */
    private byte[] readFile() throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // A null or missing file gives an empty byte array, so an empty upload is attempted rather
        // than an error being raised.
        if (fileBackHold == null || !fileBackHold.exists())
            return output.toByteArray();

        // The finally block closes the stream even when a read fails; that exception then reaches
        // the catch in createFile.
        InputStream input = new FileInputStream(fileBackHold);
        try {
            byte[] buffer = new byte[4 * 1024];
            int n;
            // read returns -1 only at end of stream, so the loop copies the file in chunks of up
            // to 4 KB until it is exhausted.
            while ((n = input.read(buffer)) >= 0)
                output.write(buffer, 0, n);
        } finally {
            input.close();
        }
        return output.toByteArray();
    }
}
