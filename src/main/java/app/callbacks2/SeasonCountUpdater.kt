/*
 * Applies fetched season data to the series screen, and does nothing once the activity is
 * finishing or destroyed. It keeps seasons numbered above zero, stores and counts them, uses the
 * fallback overview only when the item's own overview is empty, then starts the availability
 * fetch.
 */
package app.callbacks2

import android.widget.TextView
import app.ui2.EpisodeAdapter
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.model.ContentItem
import kotlin.jvm.internal.Ref

class SeasonCountUpdater(
    val activity: DetalhesSeriesActivity,
    val seasons: List<SeasonInfo>,
    val seasonCountView: TextView,
    val overviewHolder: Ref.ObjectRef<ContentItem>,
    val fallbackOverview: String?,
    val overviewView: TextView,
    val position: Int,
    val onSeasonSelected: EpisodeAdapter
) : Runnable {
    override fun run() {
        val defaultValue = DetalhesSeriesActivity.DEFAULT_VALUE
        if (!activity.isFinishing && !activity.isDestroyed) {
            // For example, seasons 0, 1 and 2 leave two visible seasons, shown as "2 temporadas".
            val visible = seasons.filter { it.seasonNumber > 0 }
            activity.seasons = visible
            seasonCountView.text = "${visible.size} temporadas"
            val overview = overviewHolder.element.overview
            if (overview == null || overview.isEmpty()) {
                if (fallbackOverview != null && fallbackOverview.isNotEmpty()) {
                    overviewView.text = fallbackOverview
                }
            }
            activity.fetchTvAvailability(position, DetailsSeriesAction(activity, position, onSeasonSelected, 0))
        }
    }
}
