// Stand-in for Firebase Auth's GoogleAuthProvider: wraps a Google ID token as a credential. Only the
// members the app calls.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {}

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
