// Stand-in for Firestore's DocumentReference: a document path in the stand-in store, with its
// reads, writes and listeners; only the members the app calls.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return StandInStore.idOf(path);
    }

    public String getPath() {
        return path;
    }

    public FirebaseFirestore getFirestore() {
        return firestore;
    }

    public CollectionReference collection(String collectionPath) {
        if (collectionPath == null) throw new NullPointerException("Provided collection path must not be null.");
        return new CollectionReference(firestore, StandInStore.checkPath(path + "/" + collectionPath, false));
    }

    public Task<DocumentSnapshot> get() {
        return StandInStore.succeeded(StandInStore.snapshot(this));
    }

    public Task<Void> set(Object data) {
        return StandInStore.write(StandInStore.set(this, data));
    }

    public Task<Void> set(Object data, SetOptions options) {
        return StandInStore.write(StandInStore.set(this, data, options));
    }

    /** Updates the given fields (dotted paths reach into nested maps); fails NOT_FOUND when the document is missing. */
    public Task<Void> update(Map<String, Object> data) {
        return StandInStore.write(StandInStore.update(this, data));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return StandInStore.write(StandInStore.update(this, field, value, moreFieldsAndValues));
    }

    public Task<Void> delete() {
        return StandInStore.write(StandInStore.delete(this));
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return StandInStore.listen(this, null, listener);
    }

    /**
     * Only the path is compared here. Firestore's DocumentReference is equal only when both the
     * path and the FirebaseFirestore instance match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "DocumentReference(" + path + ")";
    }
}
