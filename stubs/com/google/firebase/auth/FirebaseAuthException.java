// Stand-in for Firebase Auth's FirebaseAuthException: a sign-in failure with an error code such as
// "ERROR_WRONG_PASSWORD". Only the members the app calls.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
