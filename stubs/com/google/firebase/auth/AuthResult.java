// Stand-in for Firebase Auth's AuthResult: the signed-in user. Only the members the app calls.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
