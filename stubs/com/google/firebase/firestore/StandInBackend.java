// Stand-in support: binds the stand-in server's functions to the in-memory Firestore, Auth and
// Messaging stand-ins.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import standin.Backend;

public final class StandInBackend implements Backend {
    @Override
    public Map<String, Object> get(String path) {
        synchronized (StandInStore.LOCK) {
            Map<String, Object> data = StandInStore.snapshot(FirebaseFirestore.getInstance().document(path)).getData();
            return data == null ? null : new LinkedHashMap<>(data);
        }
    }

    @Override
    public void set(String path, Map<String, Object> data, boolean merge) {
        DocumentReference ref = FirebaseFirestore.getInstance().document(path);
        commit(merge ? StandInStore.set(ref, data, SetOptions.merge()) : StandInStore.set(ref, data));
    }

    @Override
    public void delete(String path) {
        commit(StandInStore.delete(FirebaseFirestore.getInstance().document(path)));
    }

    @Override
    public Map<String, Map<String, Object>> list(String collection) {
        Map<String, Map<String, Object>> byId = new LinkedHashMap<>();
        for (QueryDocumentSnapshot doc : StandInStore.runQuery(FirebaseFirestore.getInstance().collection(collection))) {
            byId.put(doc.getId(), new LinkedHashMap<>(doc.getData()));
        }
        return byId;
    }

    @Override
    public void setAccountDisabled(String uid, boolean disabled) {
        com.google.firebase.auth.FirebaseAuth.getInstance().setDisabled(uid, disabled);
    }

    @Override
    public void deleteAccount(String uid) {
        com.google.firebase.auth.FirebaseAuth.getInstance().deleteUser(uid);
    }

    @Override
    public boolean push(String token, String title, String body, Map<String, String> data) {
        return com.google.firebase.messaging.FirebaseMessaging.getInstance().deliver(token, title, body, data);
    }

    private static void commit(StandInStore.Write write) {
        try {
            StandInStore.commit(Arrays.asList(write));
        } catch (FirebaseFirestoreException e) {
            throw new IllegalStateException(e);
        }
    }
}
