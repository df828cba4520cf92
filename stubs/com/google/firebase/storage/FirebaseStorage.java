// Stand-in for Firebase Storage: blobs are kept in memory (standin.Blobs) and served by the stand-in
// server at https://storage.example/o/<URL-encoded path>. Only the members the app calls.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {}

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
