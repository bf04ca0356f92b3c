// Stand-in for the OneDrive SDK client (com.onedrive.sdk): the drive is the folder "onedrive" in the app's files; sign-in always succeeds.
package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Maps each drive path to a file under the app's files folder and calls back at once on the
 * caller's thread, whereas the real client sends requests over the network and answers
 * asynchronously.
 */
public class OneDriveClient implements IOneDriveClient {

    private final File folder;

    private OneDriveClient(File folder) {
        this.folder = folder;
    }

    public static class Builder {

        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            if (config == null || config.getAuthenticator() == null) {
                callback.failure(new ClientException("No sign-in", null));
                return;
            }
            callback.success(new OneDriveClient(new File(activity.getFilesDir(), "onedrive")));
        }
    }

    @Override
    public IDriveRequestBuilder getDrive() {
        return new IDriveRequestBuilder() {
            @Override
            public IItemRequestBuilder getRoot() {
                return new ItemRequestBuilder(folder);
            }
        };
    }

    private static class ItemRequestBuilder implements IItemRequestBuilder {

        private final File file;

        ItemRequestBuilder(File file) {
            this.file = file;
        }

        @Override
        public IItemRequestBuilder getItemWithPath(String path) {
            return new ItemRequestBuilder(new File(file, path));
        }

        @Override
        public IItemStreamRequestBuilder getContent() {
            return new IItemStreamRequestBuilder() {
                @Override
                public IItemStreamRequest buildRequest() {
                    return new IItemStreamRequest() {
                        @Override
                        public void put(byte[] content, ICallback<Item> callback) {
                            // Writes the bytes to a local file instead of uploading them to the
                            // service.
                            try {
                                file.getParentFile().mkdirs();
                                FileOutputStream output = new FileOutputStream(file);
                                try {
                                    output.write(content);
                                } finally {
                                    output.close();
                                }
                                Item item = new Item();
                                item.name = file.getName();
                                item.size = (long) content.length;
                                callback.success(item);
                            } catch (Exception e) {
                                callback.failure(new ClientException(e.getMessage(), e));
                            }
                        }
                    };
                }
            };
        }
    }
}
