package app.ui2

import android.view.View
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.valnoria.iptvmax.R
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

/**
 * Row views are looked up once, when the holder is created.
 */
class PlayerViewHolder(view: View) : ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.genre)
    val subtitle: TextView = view.findViewById(R.id.group)
    val info: TextView = view.findViewById(R.id.lang)
    val poster: ImageView = view.findViewById(R.id.cast)
    val playerView: PlayerView = view.findViewById(R.id.QXPicture)
    val previousButton: ImageButton = view.findViewById(R.id.BuAppChooser)
    val rewindLabel: TextView = view.findViewById(R.id.BtCtrl)
    val forwardLabel: TextView = view.findViewById(R.id.dI)
    val counter: TextView = view.findViewById(R.id.genres_group)
    val fullscreenButton: ImageButton = view.findViewById(R.id.BsAlertDialog)
    val thumbnail: ImageView = view.findViewById(R.id.collapsed_sub_title)
    /**
     * The player is null until something assigns one, so every use must handle null.
     */
    var player: ExoPlayer? = null
}
