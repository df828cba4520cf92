package runnables

import app.callbacks.CallbackDispatcher
import app.downloads.ui.DownloadItem
import app.downloads.ui.DownloadStore
import app.view.MultiTypeHolder
import com.valnoria.iptvmax.downloads.DownloadsActivity
import com.valnoria.iptvmax.downloads.DownloadsSeriesDetailActivity

/**
 * A download's URL was signed again: closes the loading dialog, stores the item with the fresh
 * URL and plays it (kind 6 from the downloads list, 8 from a series' episodes).
 */
class UiRunnable(
    val dialog: MultiTypeHolder,
    val item: DownloadItem,
    val freshUrl: String,
    val activity: android.app.Activity,
    val kind: Int
) : Runnable {
    override fun run() {
        dialog.dismissLoadingDialog()
        val updated = item.copy(videoUrl = freshUrl)
        DownloadStore.save(activity, updated)
        if (kind == 6) CallbackDispatcher(activity as DownloadsActivity, 19).invoke(updated)
        else CallbackDispatcher(activity as DownloadsSeriesDetailActivity, 20).invoke(updated)
    }
}
