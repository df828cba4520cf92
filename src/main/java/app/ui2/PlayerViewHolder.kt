/*
 * Holds one feed row's views, which are found once when the holder is built, plus the ExoPlayer
 * currently tied to the row. The second group of properties are getters that return those same
 * view objects under other names, so each pair always refers to one view. Changing a lookup above
 * therefore changes its alias too.
 */
package app.ui2

import android.view.View
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.valnoria.iptvmax.R
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

class PlayerViewHolder2(view: View) : ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.genre)
    val subtitle: TextView = view.findViewById(R.id.group)
    val info: TextView = view.findViewById(R.id.lang)
    val poster: ImageView = view.findViewById(R.id.cast)
    val controlPlayerView: PlayerView = view.findViewById(R.id.QXPicture)
    val playPauseButton: ImageButton = view.findViewById(R.id.BuAppChooser)
    val rewindButton: TextView = view.findViewById(R.id.BtCtrl)
    val forwardButton: TextView = view.findViewById(R.id.dI)
    val endTime: TextView = view.findViewById(R.id.genres_group)
    val controlTopAdView: ImageButton = view.findViewById(R.id.BsAlertDialog)
    val coverImage: ImageView = view.findViewById(R.id.collapsed_sub_title)
    /**
     * The player starts null and this class never assigns it, so users must check for null before
     * use.
     */
    var player: ExoPlayer? = null

    // Names the feed adapter and its callbacks use for the same views.
    val playerView: PlayerView get() = controlPlayerView
    /**
     * previousButton is the play/pause ImageButton itself, not a separate view.
     */
    val previousButton: ImageButton get() = playPauseButton
    val rewindLabel: TextView get() = rewindButton
    val forwardLabel: TextView get() = forwardButton
    val counter: TextView get() = endTime
    val fullscreenButton: ImageButton get() = controlTopAdView
    val thumbnail: ImageView get() = coverImage
}

/** The feed row holder, as the feed and its callbacks name it. */
typealias PlayerViewHolder = PlayerViewHolder2
