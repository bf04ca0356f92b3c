// Stand-in for the OneDrive SDK item requests (com.onedrive.sdk): an item by its path and its content.
package com.onedrive.sdk.extensions;

public interface IItemRequestBuilder {

    IItemRequestBuilder getItemWithPath(String path);

    IItemStreamRequestBuilder getContent();
}
