// Stand-in for the OneDrive SDK client settings (com.onedrive.sdk): the settings made from a sign-in.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;

public class DefaultClientConfig implements IClientConfig {

    private final MSAAuthenticator authenticator;

    private DefaultClientConfig(MSAAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    public static IClientConfig createWithAuthenticator(MSAAuthenticator authenticator) {
        return new DefaultClientConfig(authenticator);
    }

    @Override
    public MSAAuthenticator getAuthenticator() {
        return authenticator;
    }
}
