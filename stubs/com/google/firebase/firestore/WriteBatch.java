// Stand-in for Firestore's WriteBatch: writes gathered and committed to the stand-in store all
// at once; only the members the app calls.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {
    private final List<StandInStore.Write> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch() {
    }

    public WriteBatch delete(DocumentReference documentRef) {
        checkOpen();
        writes.add(StandInStore.delete(documentRef));
        return this;
    }

    /** Applies every write, or none when one fails (an update of a missing document fails NOT_FOUND). */
    public Task<Void> commit() {
        checkOpen();
        committed = true;
        try {
            StandInStore.commit(writes);
            return StandInStore.succeeded(null);
        } catch (FirebaseFirestoreException e) {
            return StandInStore.failed(e);
        }
    }

    private void checkOpen() {
        if (committed) throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
    }
}
