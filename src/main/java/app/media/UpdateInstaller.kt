/*
 * Holds shared update state and the helpers that install an update APK once it has been
 * downloaded. The atomic flags and the volatile activeDownloadId are read and reset from other
 * classes; the download receiver, for example, clears downloadActive and sets activeDownloadId
 * back to -1. Installation can go through a notification that carries an ACTION_INSTALL_PACKAGE
 * intent, an ACTION_VIEW of the APK's content URI, a PackageInstaller session that streams the
 * file, the Downloads screen, or a browser opened on the APK URL. Notification id 1010 and the
 * pending_apk_uri preference link showInstallNotification to clearPendingInstall.
 */
package app.media

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import app.callbacks2.InicioTask
import com.valnoria.iptvmax.InicioActivity
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object UpdateInstaller {

    /**
     * A single shared client with 30-second connect, read and write timeouts, built when the
     * object is first accessed.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .writeTimeout(30L, TimeUnit.SECONDS)
        .build()
    val checking = AtomicBoolean(false)
    /**
     * Cleared by the download receiver after it handles its download.
     */
    val downloadActive = AtomicBoolean(false)

    @Volatile
    var activeDownloadId: Long = -1L
    val launching = AtomicBoolean(false)

    /**
     * Opens url in a new task with any app that handles ACTION_VIEW; if none is found it retries
     * through a chooser titled for the update download, and that intent has no NEW_TASK flag.
     */
    fun openUrl(activity: InicioActivity, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
        } catch (ignored: android.content.ActivityNotFoundException) {
            val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) }
            activity.startActivity(Intent.createChooser(intent, "Baixar atualização"))
        }
    }

    /** Opens the downloaded APK with the system viewer; if none takes it, tries a PackageInstaller session. */
    fun openDownloadedApkSafe(activity: InicioActivity, uri: Uri) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // Read permission on the content URI lets the viewer open the FileProvider file;
                // NEW_TASK starts the viewer in its own task.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.e("UpdateLogs", "openDownloadedApkSafe: ACTION_VIEW failed", e)
            // Falls back with the same URI; the returned Boolean is discarded.
            tryInstallViaPackageInstaller(activity, uri)
        }
    }

    /** Opens the system Downloads screen, where the user can tap the APK. */
    fun tryOpenDownloadsOrGuide(activity: InicioActivity) {
        InicioTask(activity, 2).run()
    }

    fun clearPendingInstall(activity: Activity) {
        // Must match the id posted by showInstallNotification, or the install notification stays
        // on screen.
        val notificationId = 1010
        try {
            // apply removes the preference asynchronously; cancel does nothing when no
            // notification with this id is showing.
            activity.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE).edit()
                .remove("pending_apk_uri")
                .apply()
            val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(notificationId)
            Log.d("UpdateLogs", "clearPendingAndNotification: cleared pending_apk_uri and canceled notif $notificationId")
        } catch (e: Exception) {
            Log.e("UpdateLogs", "clearPendingAndNotification: error", e)
        }
    }

    fun showInstallNotification(activity: InicioActivity, uri: Uri) {
        Log.d("UpdateLogs", "showInstallNotification: creating notification for uri=$uri")
        val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        
        // Channels exist only from Android O; the channel is created once and an existing one is
        // left as it is, so its name and importance are never updated here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val existingChannel = nm.getNotificationChannel("cineplay_updates")
            if (existingChannel == null) {
                val channel = NotificationChannel("cineplay_updates", "Atualizações", NotificationManager.IMPORTANCE_HIGH)
                channel.description = "Notificações de atualização"
                nm.createNotificationChannel(channel)
                Log.d("UpdateLogs", "showInstallNotification: channel created cineplay_updates")
            }
        }

        // When the user taps the notification, the installer receives the content URI with read
        // permission, started in a new task.
        val installIntent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
            data = uri
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
        }

        // With request code 1010, FLAG_UPDATE_CURRENT refreshes the extras of a matching pending
        // intent; FLAG_IMMUTABLE is present because apps targeting Android 12 or later must
        // declare mutability.
        val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pending = PendingIntent.getActivity(activity, 1010, installIntent, pendingFlags)

        val builder = NotificationCompat.Builder(activity, "cineplay_updates")

        builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
        builder.setContentTitle("Atualização pronta para instalar")
        builder.setContentText("Toque para instalar o CinePlay atualizado")
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        // The notification dismisses itself when tapped.
        builder.setAutoCancel(true)
        builder.setContentIntent(pending)

        val notification = builder.build()

        // Reusing id 1010 replaces any earlier install notification instead of adding a second
        // one.
        nm.notify(1010, notification)
        Log.d("UpdateLogs", "showInstallNotification: shown notificationId=1010")
    }

    /**
     * Returns true only after the session is committed; returns false when install requests are
     * not allowed, the URI yields no stream, or any step throws, abandoning the session where one
     * was opened.
     */
    fun tryInstallViaPackageInstaller(context: Context, uri: Uri): Boolean {
        Log.d("UpdateLogs", "tryInstallViaPackageInstaller: start uri=$uri")
        var openedSession: PackageInstaller.Session? = null
        try {
            // Without permission to request installs, skip silently
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
                return false
            }
            val packageInstaller = context.packageManager.packageInstaller
            val sessionId = packageInstaller.createSession(
                PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            )
            val session = packageInstaller.openSession(sessionId)
            openedSession = session
            // A null stream leaves nothing to write, so the session is abandoned before returning
            // false.
            val input = context.contentResolver.openInputStream(uri)
            if (input == null) {
                session.abandon()
                return false
            }
            input.use {
                // Offset 0 and length -1 mean the total size is not declared in advance.
                session.openWrite("app_install", 0L, -1L).use { out ->
                    val buffer = ByteArray(65536)
                    // Copies in 64 KiB chunks until read returns -1 at end of stream.
                    while (true) {
                        val read = it.read(buffer)
                        if (read == -1) break
                        out.write(buffer, 0, read)
                    }
                    // fsync flushes the written bytes to storage before the stream closes and the
                    // session is committed.
                    session.fsync(out)
                }
            }
            // The install status is delivered to InicioActivity; from Android 12 a mutability flag
            // is required, and FLAG_MUTABLE lets the installer add its status extras.
            val intent = Intent(context, InicioActivity::class.java)
            val pending = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            } else {
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }
            session.commit(pending.intentSender)
            // Closing after commit releases only this handle; the system carries on with the
            // committed install.
            session.close()
            Log.d("UpdateLogs", "tryInstallViaPackageInstaller: committed sessionId=$sessionId")
            return true
        } catch (e: Exception) {
            Log.e("UpdateLogs", "tryInstallViaPackageInstaller: error", e)
            // Cleanup is wrapped in runCatching so a failing abandon or close cannot replace the
            // logged error; openedSession is still null if the failure happened before
            // openSession.
            runCatching { openedSession?.abandon() }
            runCatching { openedSession?.close() }
            return false
        }
    }
}
