/*
 * Takes a possibly null ContentItem and starts a repository load for categoryId. Kind 0 loads
 * details into a ProfileResultCallback, and any other kind loads series into a SeriesLoadCallback.
 * Both callbacks get the adapter, activity, list state and cache passed straight through.
 */
package app.callbacks2

import app.data.ContentRepository
import app.ui2.ContentAdapter2
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.model.ContentItem

class TmdbCallback(
    val categoryId: Int,
    val activity: ProfileActivity,
    val items: ArrayList<*>,
    val title: String,
    val positionRef: kotlin.jvm.internal.Ref.IntRef,
    val list: List<*>,
    val adapter: ContentAdapter2,
    val cache: Map<*, *>,
    val kind: Int
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val item = p1 as ContentItem?
                val currentViewingLink = item?.viewingLink ?: ""
                // A null item still triggers the load; the callback receives null and an empty
                // viewing link.
                ContentRepository.loadDetails(categoryId, ProfileResultCallback(categoryId, adapter, activity, item, title, currentViewingLink, items, list, cache, positionRef))
            }
            else -> {
                val item = p1 as ContentItem?
                val currentViewingLink = item?.viewingLink ?: ""
                // The element types of items, list and cache are cast unchecked here, so a wrong
                // element type shows up only when SeriesLoadCallback reads them.
                ContentRepository.loadSeries(categoryId, SeriesLoadCallback(categoryId, adapter, activity, item, currentViewingLink, title, items as ArrayList<String>, list as List<String>, cache as Map<String, Any?>, positionRef))
            }
        }
        return Unit
    }
}
