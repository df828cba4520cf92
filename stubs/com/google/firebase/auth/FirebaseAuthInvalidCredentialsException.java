// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: wrong password, badly
// formatted email or a rejected credential.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
