// Stand-in for Play services' GoogleSignInAccount: a signed-in Google account. No account exists on
// this device, so none is ever made. Only the members the app calls.
package com.google.android.gms.auth.api.signin;

public abstract class GoogleSignInAccount {
    public abstract String getIdToken();

    public abstract String getEmail();

    public abstract String getDisplayName();
}
