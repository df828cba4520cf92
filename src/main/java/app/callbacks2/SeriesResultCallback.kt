/*
 * Handles series results in two modes. Mode 0 hands a possibly null list to the UI thread through
 * a ReferralLoader with kind 2, and any other mode opens DetalhesSeriesActivity for a ContentItem.
 */
package app.callbacks2

import android.content.Intent
import app.callbacks2.ReferralLoader as TaskRunnable
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.SeriesActivity
import com.valnoria.iptvmax.model.ContentItem

class SeriesResultCallback(val seriesActivity: SeriesActivity, private val mode: Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        return when (mode) {
            0 -> {
                val items = p1 as List<*>?
                seriesActivity.runOnUiThread(TaskRunnable(2, seriesActivity, items))
                Unit
            }
            else -> {
                // The cast throws when the argument is null or not a ContentItem.
                val item = p1 as ContentItem
                val intent = Intent(seriesActivity, DetalhesSeriesActivity::class.java).apply {
                    putExtra("content_item", item)
                    putExtra("content_type", "series")
                }
                seriesActivity.startActivity(intent)
                Unit
            }
        }
    }
}
