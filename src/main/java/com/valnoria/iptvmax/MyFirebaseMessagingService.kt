/*
 * Handles Firebase Cloud Messaging events. A new token is stored only when someone is signed in;
 * with no user it is logged and dropped. For each message, the title and body come from the
 * notification part first and the data map second, and the channel is created on Android 8 and
 * later. The notification's tap carries every data entry as a string extra. Each notification gets
 * its own id, so later messages do not replace earlier ones.
 */
package com.valnoria.iptvmax

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import app.callbacks.CallbackDispatcher
import app.callbacks2.FailureLogListener
import app.callbacks2.SuccessCallbackRouter
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Push host side: a new token is saved to users/{uid} (data.fcm_token), and each message is shown
 * as a notification whose tap goes through NotificationRouterActivity with the message data as
 * extras (action, mediaType, contentId, tmdbId, title, url).
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("FCM", "New token received")
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        // SetOptions.merge with a nested map writes only data.fcm_token, leaving other fields and
        // other keys under data as they are.
        FirebaseFirestore.getInstance().collection("users").document(uid)
            .set(mapOf("data" to mapOf("fcm_token" to token)), SetOptions.merge())
            .addOnSuccessListener(SuccessCallbackRouter(CallbackDispatcher(uid, 13), 25))
            .addOnFailureListener(FailureLogListener(3))
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        // The title falls back from the notification payload to data["title"] to the app name. The
        // body falls back to an empty string.
        val title = message.notification?.title ?: data["title"] ?: getString(R.string.app_name)
        val body = message.notification?.body ?: data["body"] ?: ""
        Log.d("FCM", "Message received: title=$title data=$data")

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second channel.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Notificações", NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val open = Intent(this, NotificationRouterActivity::class.java).apply {
            // NEW_TASK is needed because the activity is started from a service, outside any task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            for ((key, value) in data) putExtra(key, value)
            // A "title" in the data wins; the shown title is added only when the data has none.
            if (!hasExtra("title")) putExtra("title", title)
        }
        // The clock masked to 31 bits gives a non-negative int that serves both as the
        // PendingIntent request code and as the notification id.
        val requestCode = (System.currentTimeMillis() and 0x7fffffff).toInt()
        // A distinct request code keeps this PendingIntent from sharing extras with another
        // notification's. FLAG_IMMUTABLE is required on Android 12 and later.
        val pending = PendingIntent.getActivity(
            this, requestCode, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        manager.notify(requestCode, notification)
    }

    companion object {
        const val defaultValue = 0
        const val CHANNEL_ID = "general"
    }
}
