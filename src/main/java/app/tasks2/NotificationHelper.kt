package app.tasks2

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.util.Rational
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

    // Picture-in-picture steps of the video player (API 26+).
    @JvmStatic
    fun preparePictureInPicture() {}

    @JvmStatic
    fun newPictureInPictureBuilder(): PictureInPictureParams.Builder = PictureInPictureParams.Builder()

    @JvmStatic
    fun setAspectRatio(builder: PictureInPictureParams.Builder, ratio: Rational): PictureInPictureParams.Builder = builder.setAspectRatio(ratio)

    @JvmStatic
    fun enterPictureInPicture(activity: Activity, params: PictureInPictureParams): Boolean = activity.enterPictureInPictureMode(params)
}
