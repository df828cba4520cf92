package app.ui2

import W1.c_2
import app.callbacks2.ContentReport
import app.callbacks2.GroupedReport
import app.media.CatalogItem
import com.valnoria.iptvmax.model.ContentItem

/**
 * kind selects the item type. Kinds 0, 1 and 3+ cast unconditionally and throw on any other type.
 */
class DiffCallback(val kind: Int) : c_2() {
    override fun b(oldItem: Any, newItem: Any): Boolean = when (kind) {
        0 -> (oldItem as CatalogItem).itemId == (newItem as CatalogItem).itemId
        1 -> (oldItem as GroupedReport).key == (newItem as GroupedReport).key
        // Kind 2 mixes ContentItem rows with TrackOverride. Content rows match only when both
        // tmdbId and type agree.
        2 -> TrackOverride.let { pk ->
            if (oldItem === newItem) true
            else if (oldItem is ContentItem && newItem is ContentItem) oldItem.tmdbId == newItem.tmdbId && oldItem.type == newItem.type
            else oldItem === pk && newItem === pk
        }
        else -> (oldItem as ContentReport).id == (newItem as ContentReport).id
    }

    override fun a(oldItem: Any, newItem: Any): Boolean = when (kind) {
        0 -> (oldItem as CatalogItem) == (newItem as CatalogItem)
        // Only count and sample are compared. Other GroupedReport changes won't trigger a rebind.
        1 -> { val oldA = oldItem as GroupedReport; val newA = newItem as GroupedReport; oldA.count == newA.count && (oldA.sample == newA.sample) }
        2 -> if (oldItem is ContentItem && newItem is ContentItem) oldItem == newItem else oldItem === newItem
        else -> (oldItem as ContentReport) == (newItem as ContentReport)
    }
}
