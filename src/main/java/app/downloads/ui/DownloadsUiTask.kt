package app.downloads.ui

import com.valnoria.iptvmax.downloads.DownloadsActivity

/**
 * Runs on the UI thread after a download entry changed (poster fixed, renamed): the downloads
 * screen reloads its list from DownloadStore.
 */
class DownloadsUiTask(val activity: DownloadsActivity, val kind: Int) : Runnable {
    override fun run() {
        activity.refresh2()
    }
}
