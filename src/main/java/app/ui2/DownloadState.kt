/*
 * Snapshot of a download's status text, progress and total byte count.
 */
package app.ui2

data class DownloadState(val status: String, val progress: Int, val totalBytes: Long) {
    override fun toString(): String =
        "EpDownloadState(status=$status, progress=$progress, totalBytes=$totalBytes)"
}
