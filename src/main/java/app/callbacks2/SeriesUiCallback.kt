/*
 * Takes a repository result, which must be a String, and posts a SeasonsUiUpdate to the activity's
 * UI thread. The update carries that result along with the series context fixed at construction.
 * The result is placed between seasonLabel and language in the update's arguments.
 */
package app.callbacks2

import app.ui2.ContentAdapter2
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.model.ContentItem

class SeriesUiCallback(
    val activity: ProfileActivity,
    val title: String,
    val seriesId: Int,
    val seasons: ArrayList<String>,
    val subtitle: String,
    val item: ContentItem?,
    val seasonLabel: String,
    val language: String,
    val selectedSeason: kotlin.jvm.internal.Ref.IntRef,
    val episodes: List<String>,
    val client: ContentAdapter2,
    val extras: Map<String, Any?>
) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        // runOnUiThread runs the update immediately if already on the main thread, otherwise
        // queues it there.
        activity.runOnUiThread(
            SeasonsUiUpdate(
                title,
                seriesId,
                seasons,
                subtitle,
                item,
                seasonLabel,
                result as String,
                language,
                selectedSeason,
                episodes,
                client,
                extras
            )
        )
        return Unit
    }
}
