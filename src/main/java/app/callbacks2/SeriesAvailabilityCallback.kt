/*
 * Passes a set of available (Long, Long, Long?) triples and an optional access level to a
 * SeriesStateRunnable posted on the activity's UI thread, along with the content id and episode
 * adapter.
 */
package app.callbacks2

import app.ui2.EpisodeAdapter
import com.valnoria.iptvmax.DetalhesSeriesActivity

class SeriesAvailabilityCallback(private val activity: DetalhesSeriesActivity, private val contentId: Int, private val ctx: EpisodeAdapter) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val available = first as Set<Triple<Long, Long, Long?>>
        val accessLevel = second as String?
        val i = DetalhesSeriesActivity.initialValue
        activity.runOnUiThread(SeriesStateRunnable(activity, contentId, available, accessLevel, ctx))
        return Unit
    }
}
