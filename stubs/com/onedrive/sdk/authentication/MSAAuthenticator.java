// Stand-in for the OneDrive SDK sign-in (com.onedrive.sdk, Microsoft account): no sign-in is made; the app gives its client id and scopes.
package com.onedrive.sdk.authentication;

public abstract class MSAAuthenticator {

    public abstract String getClientId();

    public abstract String[] getScopes();
}
