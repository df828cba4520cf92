/*
 * Handles the system's download-complete broadcast for one update download, identified by the id
 * it was built with. When the id matches, it unregisters itself and reads the download's status
 * from DownloadManager. On success it resolves the saved APK to a FileProvider URI, stores that
 * URI with the update's version code and URL in shared preferences, posts an install notification
 * and asks the activity to install after a short delay. If that hand-off throws, it falls back
 * through other ways to open the file. The failure, success and missing-file paths each reset
 * downloadActive and activeDownloadId in UpdateInstaller.
 */
package app.media

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.util.Log
import androidx.core.content.FileProvider
import app.media.UpdateInstaller.activeDownloadId
import app.media.UpdateInstaller.downloadActive
import app.media.UpdateInstaller.openDownloadedApkSafe
import app.media.UpdateInstaller.openUrl
import app.media.UpdateInstaller.showInstallNotification
import app.media.UpdateInstaller.tryInstallViaPackageInstaller
import app.media.UpdateInstaller.tryOpenDownloadsOrGuide
import com.valnoria.iptvmax.InicioActivity
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * installStarted is shared with the creator and is set only once a successful download is
 * confirmed; versionCode and apkUrl are stored for later, and apkUrl is also the last-resort
 * browser target.
 */
class DownloadCompleteReceiver(
    private val downloadId: Long,
    private val context: Context,
    private val downloadManager: DownloadManager,
    private val installStarted: AtomicBoolean,
    private val activity: InicioActivity,
    private val versionCode: Int,
    private val apkUrl: String
) : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent) {
        // -1 is the default when the extra is missing.
        val receivedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        val expectedId = downloadId
        val action = intent.action
        Log.d("UpdateLogs", "onReceive: received id=$receivedId expected=$expectedId action=$action")
        // Broadcasts for other downloads are ignored and leave the receiver registered, so it
        // keeps waiting for its own id.
        if (receivedId == downloadId) {
            // Unregistering first makes the handling below run only once; unregistering a receiver
            // that is not registered throws, and that error is only logged.
            try { context.unregisterReceiver(this) } catch (t: Exception) { Log.w("UpdateLogs", "unregisterReceiver error", t) }
            val q = DownloadManager.Query().setFilterById(downloadId)
            val cursor = downloadManager.query(q)
            // status stays -1 and success stays false when the cursor is null or empty, or lacks
            // the status column, so all of these count as failure.
            var status = -1
            var success = false
            cursor?.use {
                if (it.moveToFirst()) {
                    val idx = it.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    if (idx >= 0) { status = it.getInt(idx); if (status == DownloadManager.STATUS_SUCCESSFUL) success = true }
                }
            }
            Log.d("UpdateLogs", "onReceive: status=$status successful=$success")
            // Any status other than STATUS_SUCCESSFUL, including failed or still pending, releases
            // the download flags and stops without a retry.
            if (!success) {
                downloadActive.set(false)
                activeDownloadId = -1
                return
            }
            installStarted.set(true)
            // The APK is looked up under this fixed name in the app-specific external Downloads
            // directory.
            val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cineplay_update.apk")
            var uri: Uri? = null
            try {
                // getUriForFile throws when the file lies outside the provider's configured paths;
                // the URI then stays null and the Downloads fallback below is used.
                uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            } catch (t: Exception) { uri = null }
            Log.d("UpdateLogs", "onReceive: apkExists=${file.exists()} uri=$uri path=${file.absolutePath}")
            // Both a URI and an existing file are required; otherwise the user is sent to the
            // Downloads screen or, if that throws, to apkUrl in a browser.
            if (uri != null && file.exists()) {
                try {
                    // The version code and URL, then the pending URI, go into the same preferences
                    // file through two separate asynchronous edits; clearPendingInstall later
                    // removes only pending_apk_uri.
                    activity.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE).edit().putInt("last_apk_versionCode", versionCode).putString("last_apk_url", apkUrl).apply()
                    activity.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE).edit().putString("pending_apk_uri", uri.toString()).apply()
                    showInstallNotification(activity, uri)
                    // notifyUpdateAndInstall runs about 700 ms later on the main thread; its
                    // exceptions are swallowed, so a failure there never reaches the fallbacks
                    // below.
                    Handler(activity.mainLooper).postDelayed(Runnable { try { activity.notifyUpdateAndInstall() } catch (_: Exception) {} }, 700)
                } catch (t: Exception) {
                    // This chain runs only if storing preferences, posting the notification or
                    // scheduling the delayed call throws: system viewer, then a PackageInstaller
                    // session, then the Downloads screen, then the browser.
                    Log.e("UpdateLogs", "launch ACTION_INSTALL_PACKAGE failed", t)
                    try {
                        // runOnUiThread runs the block at once when already on the UI thread, so
                        // its exceptions reach the catch; from another thread it only posts the
                        // block, and the next fallback is not reached.
                        activity.runOnUiThread { openDownloadedApkSafe(activity, uri) }
                    } catch (t2: Exception) {
                        Log.e("UpdateLogs", "launch ACTION_VIEW failed", t2)
                        val installed = tryInstallViaPackageInstaller(activity, uri)
                        Log.d("UpdateLogs", "tryInstallViaPackageInstaller result=$installed")
                        if (!installed) {
                            try {
                                activity.runOnUiThread { tryOpenDownloadsOrGuide(activity) }
                            } catch (t3: Exception) {
                                Log.e("UpdateLogs", "launch ACTION_VIEW_DOWNLOADS failed, opening URL", t3)
                                activity.runOnUiThread { openUrl(activity, apkUrl) }
                            }
                        }
                    }
                }
                // The flags are reset once the install has been handed off, while installStarted
                // stays true.
                downloadActive.set(false)
                activeDownloadId = -1
            } else {
                try {
                    activity.runOnUiThread { tryOpenDownloadsOrGuide(activity) }
                } catch (t: Exception) {
                    Log.e("UpdateLogs", "launch downloads failed, opening URL", t)
                    activity.runOnUiThread { openUrl(activity, apkUrl) }
                }
                downloadActive.set(false)
                activeDownloadId = -1
            }
        }
    }
}
