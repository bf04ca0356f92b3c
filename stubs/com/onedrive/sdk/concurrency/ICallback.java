// Stand-in for the OneDrive SDK callback (com.onedrive.sdk): the answer of a request.
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<Result> {

    void success(Result result);

    void failure(ClientException ex);
}
