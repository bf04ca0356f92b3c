// Stand-in for the OneDrive SDK error (com.onedrive.sdk): a request that failed.
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {

    public ClientException(String message, Throwable ex) {
        super(message, ex);
    }
}
