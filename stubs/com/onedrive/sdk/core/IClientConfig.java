// Stand-in for the OneDrive SDK client settings (com.onedrive.sdk): the sign-in the client uses.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;

public interface IClientConfig {

    MSAAuthenticator getAuthenticator();
}
