// Stand-in for Firebase Storage's StorageException: a failed storage operation (missing object or
// unreadable upload).
package com.google.firebase.storage;

public class StorageException extends Exception {
    StorageException(String message) {
        super(message);
    }
}
