// Stand-in for Firebase Auth's GetTokenResult: holds an ID token of the form "standin-token:<uid>".
// Only the members the app calls.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
