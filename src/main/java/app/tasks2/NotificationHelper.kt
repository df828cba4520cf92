package app.tasks2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/** Download notifications: the "downloads" channel and the app-internal progress receiver. */
object NotificationHelper {

    /** The progress broadcasts are sent inside the app, so the receiver is not exported. */
    @JvmStatic
    fun registerReceiverCompat(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    @JvmStatic
    fun createDownloadsChannel(): NotificationChannel =
        NotificationChannel("downloads", "Downloads", NotificationManager.IMPORTANCE_LOW).apply {
            description = "Progresso dos downloads"
        }
}
