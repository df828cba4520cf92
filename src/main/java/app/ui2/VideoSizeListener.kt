package app.ui2

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import app.ui2.PlayerViewHolder as VideoViewHolder
import kotlin.jvm.internal.Ref

/**
 * Adjusts the player view aspect ratio based on the actual video size and
 * manages poster/controls visibility depending on player state.
 */
class VideoSizeListener(
	val postHolder: VideoViewHolder,
	val playerRef: Ref.ObjectRef<ExoPlayer?>
) : Player.Listener {
	override fun onVideoSizeChanged(videoSize: VideoSize) {
		// Zero or negative sizes are ignored, so the ratio is never set to something like "0:0".
		if (videoSize.width > 0 && videoSize.height > 0) {
			val lp = postHolder.playerView.layoutParams
			if (lp is ConstraintLayout.LayoutParams) {
				val targetRatio = "${videoSize.width}:${videoSize.height}"
				// A 1920x1080 video gives "1920:1080". It is reassigned and relaid out only when
				// it changes, so repeated size callbacks cause no extra layout passes.
				if (lp.dimensionRatio != targetRatio) {
					lp.dimensionRatio = targetRatio
					postHolder.playerView.layoutParams = lp
					postHolder.playerView.requestLayout()
				}
			}
		}
	}

	override fun onPlaybackStateChanged(playbackState: Int) {
		when (playbackState) {
			// Idle: keep the poster while no video surface exists
			1 -> {
				val sv = postHolder.playerView.getVideoSurfaceView()
				// While a surface view exists, idle leaves the poster and button as they are.
				if (sv == null) {
					postHolder.poster.visibility = View.VISIBLE
					postHolder.poster.setImageResource(2131231404)
					postHolder.previousButton.visibility = View.GONE
				}
			}
			// Buffering
			2 -> {
				postHolder.poster.visibility = View.VISIBLE
				postHolder.poster.setImageResource(2131231404)
			}
			// Ready: hide the poster and show the mute button
			3 -> {
				postHolder.poster.visibility = View.GONE
				postHolder.previousButton.visibility = View.VISIBLE
			}
			// Ended: restart from the beginning
			4 -> {
				val player = playerRef.element
				if (player != null) {
					player.seekTo(0L)
				}
				playerRef.element?.setPlayWhenReady(true)
			}
		}
	}

	override fun onPlayerError(error: PlaybackException) {
		postHolder.poster.visibility = View.VISIBLE
		postHolder.poster.setImageResource(2131231404)
	}
}
