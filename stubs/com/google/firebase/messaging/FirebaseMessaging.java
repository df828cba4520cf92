// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: hands out this install's push token,
// "standin-fcm:<random id>", the same for the life of the process. Only the members the app calls,
// plus the delivery end the stand-in server's sends reach (DELIVERED holds what reached this install).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import standin.MainLooperTasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = "standin-fcm:" + UUID.randomUUID();

    /** Messages delivered to this install's token, oldest first: "title", "body" and "data". */
    public static final List<Map<String, Object>> DELIVERED = new CopyOnWriteArrayList<>();

    private FirebaseMessaging() {}

    /** Delivers one message; only this install's token is known, so any other token fails. */
    public boolean deliver(String to, String title, String body, Map<String, String> data) {
        if (!token.equals(to)) return false;
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("title", title);
        message.put("body", body);
        message.put("data", new LinkedHashMap<>(data));
        DELIVERED.add(message);
        return true;
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return MainLooperTasks.succeed(token);
    }
}
