/*
 * Binds episode rows of a series screen: a title, an overview, a still image, and play, download
 * and report buttons. The download button's look follows the episode's download state. The five
 * SeriesActionHandler values are invoked with an episode, and their results are cast:
 * getDownloadState must give a DownloadState or null and isDownloaded a Boolean, or binding
 * throws. Every bind resets the buttons, because RecyclerView reuses holders.
 */
package app.ui2

import app.callbacks2.EpisodeInfo
import app.callbacks2.SeriesActionHandler
import app.callbacks2.ActionClickListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide

class EpisodeAdapter2(
    val onPlayClick: SeriesActionHandler,
    val onDownloadClick: SeriesActionHandler,
    val onReportClick: SeriesActionHandler,
    val isDownloaded: SeriesActionHandler,
    val getDownloadState: SeriesActionHandler
) : ItemAdapter() {
    /**
     * Assigning the list, directly or through items, only swaps it, because nothing here notifies
     * the RecyclerView, so callers must.
     */
    var episodes: List<EpisodeInfo> = emptyList()

    /** The episode list under the name the series screen uses. */
    var items: List<EpisodeInfo>
        get() = episodes
        set(value) { episodes = value }

    override fun getItemCount(): Int {
        return this.episodes.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val episodeHolder = holder as EpisodeViewHolder2
        val episode = this.episodes[position]
        val poster = episodeHolder.poster
        val circularProgressIndicator = episodeHolder.progressIndicator
        val materialButton = episodeHolder.playButton
        val materialButton2 = episodeHolder.downloadButton
        // Episode 3 named Pilot shows E3 - Pilot, and a null overview shows an empty subtitle.
        episodeHolder.title.text = "E${episode.episodeNumber} - ${episode.name}"
        episodeHolder.subtitle.text = episode.overview ?: ""
        var imageUrl = ""
        val stillPath = episode.stillPath
        if (stillPath != null) {
            // A relative still path gets the TMDB w300 base prepended. A null path leaves imageUrl
            // empty, so the placeholder resource is set with no Glide request.
            imageUrl = if (!stillPath.startsWith("http")) "https://image.tmdb.org/t/p/w300$stillPath" else stillPath
        }
        if (imageUrl.isNotEmpty()) {
            Glide.with(poster.context).load(imageUrl).placeholder(2131231404).error(2131231404).centerCrop().into(poster)
        } else {
            poster.setImageResource(2131231404)
        }
        // Enabled state and full opacity are restored first, since a recycled holder may still
        // show an earlier episode's disabled download button.
        materialButton.isEnabled = true
        materialButton2.isEnabled = true
        materialButton.alpha = 1.0f
        materialButton2.alpha = 1.0f
        materialButton.text = episodeHolder.itemView.context.getString(2132017527)
        materialButton.setOnClickListener(CategorySpinnerListener(this.onPlayClick, episode, 0))
        val state = getDownloadState(episode) as DownloadState?
        if (state != null && (state.status == "running" || state.status == "pending")) {
            materialButton2.setIconResource(android.R.drawable.stat_sys_download)
            materialButton2.isEnabled = false
            materialButton2.alpha = 0.7f
            circularProgressIndicator?.visibility = View.VISIBLE
            val hasTotal = state.totalBytes > 0
            circularProgressIndicator?.isIndeterminate = !hasTotal
            if (hasTotal && circularProgressIndicator != null) {
                circularProgressIndicator.progress = state.progress.coerceIn(0, 100)
            }
        } else {
            circularProgressIndicator?.visibility = View.GONE
            materialButton2.isEnabled = true
            materialButton2.alpha = 1.0f
            // For any other state the indicator is hidden, and the icon reflects whether
            // isDownloaded reports the episode.
            if (isDownloaded(episode) as Boolean) {
                materialButton2.setIconResource(2131231068)
            } else {
                materialButton2.setIconResource(2131231078)
            }
        }
        // Listeners are rebuilt on each bind so each one captures this row's episode. The download
        // listener also gets both state handlers and the holder.
        materialButton2.setOnClickListener(ActionClickListener(this.getDownloadState, episode, this.isDownloaded, episodeHolder, this.onDownloadClick, 4))
        episodeHolder.reportButton.setOnClickListener(CategorySpinnerListener(this.onReportClick, episode, 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131558541, parent, false)
        return EpisodeViewHolder2(view)
    }
}

/** The series screen and its callbacks call this adapter EpisodeAdapter. */
typealias EpisodeAdapter = EpisodeAdapter2
