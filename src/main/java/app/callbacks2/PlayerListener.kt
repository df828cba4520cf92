package app.callbacks2

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.valnoria.iptvmax.PlayerChannelActivity
import com.valnoria.iptvmax.R

/**
 * Live player events for the stream at [index]: the play/pause buttons follow the player, and a
 * playback error moves on to the next server after a short pause (up to the last one).
 */
class PlayerListener(
    private val activity: PlayerChannelActivity,
    private val index: Int
) : Player.Listener {

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        try {
            val play = activity.playerView.findViewById<ImageButton>(R.id.player_play_button)
            val pause = activity.playerView.findViewById<ImageButton>(R.id.player_pause_button)
            play?.visibility = if (isPlaying) View.GONE else View.VISIBLE
            pause?.visibility = if (isPlaying) View.VISIBLE else View.GONE
        } catch (_: Throwable) {}
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e(activity.logTag, "Erro no link[$index]: ${error.message}")
        val next = index + 1
        if (next >= activity.streamUrls.size) {
            Toast.makeText(activity, "Não foi possível reproduzir este canal.", Toast.LENGTH_LONG).show()
            return
        }
        val handler = activity.retryHandler ?: Handler(Looper.getMainLooper()).also { activity.retryHandler = it }
        handler.postDelayed({
            if (!activity.isFinishing) {
                activity.currentIndex = next
                activity.playStream(next)
            }
        }, 1500L)
    }
}
