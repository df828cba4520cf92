// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: hands out this install's push token,
// "standin-fcm:<random id>", the same for the life of the process. Only the members the app calls.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import java.util.UUID;
import standin.MainLooperTasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = "standin-fcm:" + UUID.randomUUID();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return MainLooperTasks.succeed(token);
    }
}
