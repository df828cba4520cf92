package app.tasks

import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.SeriesActivity

/**
 * Posted 8 s after a pull-to-refresh: stops the refresh spinner in case the reload has not
 * stopped it already. Kind 21 is the channels screen, 28 the series screen.
 */
class DelayedRefreshRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            21 -> (target as CanaisActivity).binding.swipeRefresh.isRefreshing = false
            else -> (target as SeriesActivity).binding.swipeRefresh.isRefreshing = false
        }
    }
}
