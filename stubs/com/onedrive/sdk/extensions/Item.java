// Stand-in for the OneDrive SDK item (com.onedrive.sdk): a file stored in the drive.
package com.onedrive.sdk.extensions;

public class Item {

    public String name;
    public Long size;
}
