package app.callbacks2

import android.content.Intent
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.model.ContentItem

/**
 * Runs after the ad gate of an episode (EpisodePlaybackTask): opens the player on the episode's
 * URL, with the series taken from the screen's content_item extra.
 */
class EpisodePlayAction(
    val activity: DetalhesSeriesActivity,
    val url: String,
    val season: Int,
    val episode: Int
) : () -> Unit {
    override fun invoke() {
        val item = activity.intent.getSerializableExtra("content_item") as? ContentItem
        val intent = Intent(activity, PlayerExoActivity::class.java)
            .putExtra("videoUrl", url)
            .putExtra("content_type", "episode")
            .putExtra("season", season)
            .putExtra("episode", episode)
        if (item != null) {
            intent.putExtra("tmdbId", item.tmdbId)
            intent.putExtra("title", item.title)
            intent.putExtra("seriesTitle", item.title)
            intent.putExtra("posterPath", item.posterPath)
            intent.putExtra("baseViewingLink", item.viewingLink)
        }
        activity.startActivity(intent)
    }
}
