// Stand-in for Firebase Auth's AuthCredential: a provider credential for signInWithCredential.
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {}
}
