// Stand-in for Firestore's Transaction: reads the stand-in store and gathers writes, which
// runTransaction commits at once; only the members the app calls.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    final List<StandInStore.Write> writes = new ArrayList<>();

    Transaction() {
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        // A read after a write throws IllegalStateException here, whereas Firestore fails the read
        // with a FirebaseFirestoreException of code INVALID_ARGUMENT.
        if (!writes.isEmpty()) {
            throw new IllegalStateException("Firestore transactions require all reads to be executed before all writes.");
        }
        return StandInStore.snapshot(documentRef);
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        writes.add(StandInStore.set(documentRef, data));
        return this;
    }

    public Transaction update(DocumentReference documentRef, Map<String, Object> data) {
        writes.add(StandInStore.update(documentRef, data));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        writes.add(StandInStore.update(documentRef, field, value, moreFieldsAndValues));
        return this;
    }
}
