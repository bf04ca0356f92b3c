// Stand-in for the OneDrive SDK client (com.onedrive.sdk): the drive of the signed-in account.
package com.onedrive.sdk.extensions;

public interface IOneDriveClient {

    IDriveRequestBuilder getDrive();
}
