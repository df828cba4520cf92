package app.callbacks2

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.model.ContentItem

/**
 * Fills the home rows from a loaded contents list, on the UI thread. Mode 0 is the first load;
 * mode 1 is the reload after pull-to-refresh, which also stops the refresh spinner. The newest
 * title becomes the featured card.
 */
class UiUpdateTask(
    private val mode: Int,
    private val activity: InicioActivity,
    private val contents: List<*>
) : Runnable {
    override fun run() {
        val items = contents.filterIsInstance<ContentItem>()
        activity.allItems = items
        items.maxByOrNull { it.addedAt }?.let { activity.bindFeaturedItem(it) }
        activity.refreshSliders2()
        if (mode == 1) {
            val swipe = activity.binding.swipeRefresh as SwipeRefreshLayout
            if (swipe.isRefreshing) swipe.isRefreshing = false
        }
    }
}
