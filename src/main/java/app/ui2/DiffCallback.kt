/*
 * Tells DiffUtil whether two list entries are the same entry and whether their shown contents
 * match. Kind picks the entry type: 0 is catalog items, 1 is grouped reports, 2 is content rows
 * mixed with ad slots, and anything else is single reports.
 */
package app.ui2

import androidx.recyclerview.widget.DiffUtil
import app.callbacks2.ContentReport
import app.callbacks2.GroupedReport
import app.media.CatalogItem
import com.valnoria.iptvmax.model.ContentItem

class DiffCallback(val kind: Int) : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = when (kind) {
        0 -> (oldItem as CatalogItem).itemId == (newItem as CatalogItem).itemId
        1 -> (oldItem as GroupedReport).key == (newItem as GroupedReport).key
        // Kind 2 mixes ContentItem rows with AdMarker slots. Content rows match only when both
        // tmdbId and type agree.
        2 -> run {
            if (oldItem === newItem) true
            else if (oldItem is ContentItem && newItem is ContentItem) oldItem.tmdbId == newItem.tmdbId && oldItem.type == newItem.type
            else oldItem is AdMarker && newItem is AdMarker
        }
        else -> (oldItem as ContentReport).id == (newItem as ContentReport).id
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = when (kind) {
        0 -> (oldItem as CatalogItem) == (newItem as CatalogItem)
        // Grouped reports count as unchanged only when both count and sample are equal; other
        // fields are ignored.
        1 -> { val oldA = oldItem as GroupedReport; val newA = newItem as GroupedReport; oldA.count == newA.count && (oldA.sample == newA.sample) }
        // Any two ad slots count as the same item, but their contents match only when they are the
        // same object, so a new marker instance is rebound.
        2 -> if (oldItem is ContentItem && newItem is ContentItem) oldItem == newItem else oldItem === newItem
        else -> (oldItem as ContentReport) == (newItem as ContentReport)
    }
}

/** The continue-watching entry's id, as its readers name it. */
internal val CatalogItem.itemId: String get() = id
