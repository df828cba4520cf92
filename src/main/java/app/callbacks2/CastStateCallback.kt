package app.callbacks2

import android.util.Log
import android.view.View
import android.widget.TextView
import app.tasks2.ActivityTask
import com.google.firebase.auth.FirebaseAuth
import com.valnoria.iptvmax.PlayerChannelActivity
import com.valnoria.iptvmax.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Live player steps with no argument. Kind 0: a cast session is up, so the current channel is sent
 * to the TV. Kind 2: the watch ticker, adding half a minute every 30 s of playback until onStop
 * posts the whole minutes. Any other kind: the referral check is done; for an eligible user the
 * ticker starts and today's watched minutes are fetched (ActivityTask 15 → WatchSummaryUpdater 0).
 */
class CastStateCallback(
    private val activity: PlayerChannelActivity,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val status = activity.findViewById<TextView>(R.id.cast_status)
                val overlay = activity.findViewById<View>(R.id.castOverlay)
                val url = PlayerChannelActivity.findPlayableUrl(activity)
                Log.d(activity.logTag, "Cast: sessão pronta, enviando canal")
                CastHelper.loadUrlIfConnected(activity, url, { message ->
                    activity.runOnUiThread { PlayerChannelActivity.showStatus(status, message ?: "", overlay) }
                }, true)
            }
            2 -> {
                if (activity.isDestroyed) return
                if (activity.player?.isPlaying == true) activity.accumulatedMinutes += 0.5
                activity.mainHandler.postDelayed(this::invoke, 30_000L)
            }
            else -> {
                activity.referralChecked = true
                if (!activity.referralEligible) {
                    Log.d(activity.logTag, "[watch] referral not eligible -> no summary")
                    return
                }
                val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
                if (!activity.watchPostingAllowed) {
                    activity.watchPostingAllowed = true
                    activity.mainHandler.postDelayed(CastStateCallback(activity, 2)::invoke, 30_000L)
                }
                val body = JSONObject().put("uid", uid).toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaType())
                val request = Request.Builder().url(activity.watchSummaryUrl).post(body).build()
                Thread(ActivityTask(OkHttpClient(), 15, request, activity)).start()
            }
        }
    }
}
