// Stand-in for Firebase App Check's AppCheckToken: the token string sent with each request. Only
// the members the app calls.
package com.google.firebase.appcheck;

public abstract class AppCheckToken {
    public abstract String getToken();
}
