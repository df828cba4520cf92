/*
 * A five-argument result callback that, depending on kind, updates an episode title, a series row
 * or a content row. The meaning of temp and holder changes with kind, and each branch casts them
 * to the matching types.
 */
package app.ui2

import android.app.Activity
import app.callbacks2.ContentReport
import app.callbacks2.GroupedReport
import app.callbacks2.ReferralLoader as TaskRunnable
import app.runnables.DispatchTask
import app.tasks3.DeferredTask
import java.io.Serializable

class ResultCallback(
    val kind: Int,
    val temp: Any,
    val holder: Any,
) : (Serializable, Serializable?, Any?, Any?, Any?) -> Unit {
    override fun invoke(seasons: Serializable, name: Serializable?, overview: Any?, posterPath: Any?, voteAverage: Any?) {
        when (kind) {
            0 -> {
                val t = temp as String
                val h = holder as EpisodeViewHolder
                // Falls back to "Série" when no name arrives, and a non-empty temp is appended, so
                // name "Lost" with temp "S1" posts "Lost S1".
                var title = name as String? ?: "Série"
                if (t.isNotEmpty()) title = "$title $t"
                h.titleView.post(TaskRunnable(17, h, title))
            }
            1 -> {
                val h = temp as SeriesViewHolder
                val report = holder as GroupedReport
                // The row's context must be an Activity for the update to run; otherwise the
                // result is dropped.
                val v = h.a.context
                (v as? Activity)?.runOnUiThread(DispatchTask(h, name as String?, overview as String?, posterPath as String?, report, 4))
            }
            else -> {
                val h = temp as ContentViewHolder2
                val report = holder as ContentReport
                val v = h.a.context
                (v as? Activity)?.runOnUiThread(DeferredTask(h, name as String?, posterPath as String?, report, 11))
            }
        }
    }
}

private val androidx.recyclerview.widget.RecyclerView.ViewHolder.a: android.view.View get() = itemView
