package app.holders

/** A download row that can show that its download is being restarted. */
interface DownloadItemHolder {
    fun notifyRetry()
}
