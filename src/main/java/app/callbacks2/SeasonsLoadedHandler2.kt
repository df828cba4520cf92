/*
 * Adapts a five-argument result callback for series loading. The seasons list, title, plot, year
 * and rating arrive as loosely typed values and are cast to their concrete types. They are then
 * passed, along with the views and adapter captured at construction, into a SeasonsUiUpdate posted
 * to the activity's UI thread.
 */
package app.callbacks2

import android.widget.TextView
import app.ui2.EpisodeAdapter
import com.valnoria.iptvmax.DetalhesSeriesActivity
import java.io.Serializable

/**
 * Hands loaded series details to SeasonsUiUpdate on the UI thread, together with the views it
 * fills.
 */
class SeasonsLoadedHandler2(
    val activity: DetalhesSeriesActivity,
    val titleView: TextView,
    val seasonRef: kotlin.jvm.internal.Ref.ObjectRef<com.valnoria.iptvmax.model.ContentItem>,
    val countView: TextView,
    val yearView: TextView,
    val ratingView: TextView,
    val seasonCount: Int,
    val loader: EpisodeAdapter
) : (Serializable, Serializable, Any?, Any?, Any?) -> Unit {

    /**
     * Each cast throws ClassCastException if the caller passes a different type. The seasons cast
     * to List<SeasonInfo> is unchecked, so a wrong element type only shows up when the list is
     * read.
     */
    override fun invoke(
        seasons: Serializable,
        title: Serializable,
        plot: Any?,
        year: Any?,
        rating: Any?
    ) {
        val titleRaw = title as String
        val plotRaw = plot as String?
        val yearRaw = year as String?
        val ratingRaw = rating as Double?

        activity.runOnUiThread(
            SeasonsUiUpdate(
                activity,
                seasons as List<SeasonInfo>,
                titleView,
                seasonRef,
                plotRaw,
                countView,
                yearView,
                yearRaw,
                ratingView,
                ratingRaw,
                seasonCount,
                loader
            )
        )
    }
}
