// Stand-in for the OneDrive SDK content requests (com.onedrive.sdk): the request on the content of an item.
package com.onedrive.sdk.extensions;

public interface IItemStreamRequestBuilder {

    IItemStreamRequest buildRequest();
}
