/*
 * Starts movie playback from the details screen once a signed URL is available. It builds an
 * intent for PlayerExoActivity and wraps it in a PlayMovieAction, then either runs that action at
 * once or passes it through the interstitial ad gate.
 */
package app.callbacks2

import android.content.Intent
import android.util.Log
import app.media.InterstitialAdGate
import app.view.MultiTypeHolder
import app.activity.ActivityCallback
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.PlayerExoActivity

class MoviePlayRunnable(
    val signedUrl: String,
    val activity: DetalhesFilmeActivity,
    val autoPlay: Boolean,
    val forcePlay: Boolean,
    val playbackHelper: MultiTypeHolder,
    val resultRef: kotlin.jvm.internal.Ref.ObjectRef<*>
) : Runnable {

    override fun run() {
        val signedUrl = signedUrl
        // Only the URL's length is logged, not the URL itself.
        Log.d("SignedUrlDebug", "Movie play: got signedUrl, length=" + signedUrl.length)
        val activity = activity
        val intent = Intent(activity, PlayerExoActivity::class.java)
        val playCallback = PlayMovieAction(playbackHelper, intent, signedUrl, resultRef, activity)
        val autoPlay = autoPlay
        val forcePlay = forcePlay
        // Playback runs directly when autoPlay or forcePlay is set. Only when both are false does
        // the ad gate decide when playback runs.
        if (autoPlay && !forcePlay) {
            playCallback.invoke()
        } else if (forcePlay) {
            playCallback.invoke()
        } else {
            val gate = InterstitialAdGate.getInstance(activity)
            gate.gatePlay(activity, false, ActivityCallback(playCallback, 3))
        }
    }
}
