// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service a push host delivers
// messages and new tokens to (a host or test starts it and calls onMessageReceived). Only the
// members the app calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
