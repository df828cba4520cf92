package app.media

import android.app.DownloadManager
import android.content.Context
import android.os.Environment
import android.os.Handler
import android.util.Log
import androidx.core.content.FileProvider
import com.valnoria.iptvmax.InicioActivity
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Background watch over the update download, for when the DOWNLOAD_COMPLETE broadcast never
 * arrives: polls the DownloadManager every second; a failed download frees the download slot, a
 * finished one the receiver has not handled within a few seconds is installed from here.
 */
class DownloadProgressPoller(
    val completed: AtomicBoolean,
    val downloadId: Long,
    val downloadManager: DownloadManager,
    val activity: InicioActivity,
    val versionCode: Int,
    val url: String
) : Runnable {
    override fun run() {
        while (!completed.get()) {
            Thread.sleep(1000)
            // The receiver or a newer download has taken the slot over.
            if (UpdateInstaller.activeDownloadId != downloadId) return
            var status = -1
            downloadManager.query(DownloadManager.Query().setFilterById(downloadId))?.use {
                if (it.moveToFirst()) {
                    val idx = it.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    if (idx >= 0) status = it.getInt(idx)
                }
            }
            if (status == DownloadManager.STATUS_FAILED || status == -1) {
                Log.w("UpdateLogs", "poller: download id=$downloadId failed or gone (status=$status)")
                UpdateInstaller.downloadActive.set(false)
                UpdateInstaller.activeDownloadId = -1
                return
            }
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                Thread.sleep(3000)
                if (!completed.compareAndSet(false, true)) return
                Log.d("UpdateLogs", "poller: download done without broadcast, installing")
                val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cineplay_update.apk")
                val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
                activity.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE).edit()
                    .putInt("last_apk_versionCode", versionCode).putString("last_apk_url", url)
                    .putString("pending_apk_uri", uri.toString()).apply()
                UpdateInstaller.downloadActive.set(false)
                UpdateInstaller.activeDownloadId = -1
                Handler(activity.mainLooper).post(InstallLaunchTask(activity, uri))
                return
            }
        }
    }
}
