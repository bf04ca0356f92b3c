// Stand-in for the OneDrive SDK drive requests (com.onedrive.sdk): the root folder of the drive.
package com.onedrive.sdk.extensions;

public interface IDriveRequestBuilder {

    IItemRequestBuilder getRoot();
}
