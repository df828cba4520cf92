// Stand-in for Cloud Firestore's FirebaseFirestore: the entry point to the stand-in in-memory
// store (one per process); only the members the app calls, plus a reset helper for tests.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, StandInStore.checkPath(collectionPath, false));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, StandInStore.checkPath(documentPath, true));
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    /**
     * Runs the function against the store while holding its lock, so nothing else writes between
     * its reads and its commit; then commits its writes at once. The task fails with whatever the
     * function throws, or NOT_FOUND for an update of a missing document.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        synchronized (StandInStore.LOCK) {
            Transaction transaction = new Transaction();
            try {
                TResult result = updateFunction.apply(transaction);
                StandInStore.commit(transaction.writes);
                return StandInStore.succeeded(result);
            } catch (Exception e) {
                return StandInStore.failed(e);
            }
        }
    }

    /** Stand-in helper for tests, not a Firestore API: drops every stored document and listener. */
    public static void resetStandInStoreForTests() {
        StandInStore.reset();
    }
}
