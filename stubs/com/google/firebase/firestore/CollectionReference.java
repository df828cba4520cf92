// Stand-in for Firestore's CollectionReference: a collection path in the stand-in store; only the
// members the app calls.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public String getId() {
        return StandInStore.idOf(collectionPath);
    }

    public String getPath() {
        return collectionPath;
    }

    public DocumentReference document() {
        return document(StandInStore.autoId());
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null) throw new NullPointerException("Provided document path must not be null.");
        return new DocumentReference(firestore, StandInStore.checkPath(collectionPath + "/" + documentPath, true));
    }

    /** Stores data under a new automatic id. */
    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        try {
            StandInStore.commit(java.util.Collections.singletonList(StandInStore.set(ref, data)));
            return StandInStore.succeeded(ref);
        } catch (FirebaseFirestoreException e) {
            return StandInStore.failed(e);
        }
    }
}
