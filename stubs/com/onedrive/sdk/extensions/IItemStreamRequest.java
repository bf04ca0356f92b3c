// Stand-in for the OneDrive SDK content request (com.onedrive.sdk): writes the content of an item.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

public interface IItemStreamRequest {

    void put(byte[] content, ICallback<Item> callback);
}
