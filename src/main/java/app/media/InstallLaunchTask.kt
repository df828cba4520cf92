/*
 * Runs on the main thread to hand the downloaded update APK to the system installer; if starting
 * that intent throws, the same URI goes to UpdateInstaller's PackageInstaller route instead.
 */
package app.media

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.valnoria.iptvmax.InicioActivity

/** Opens the system installer for the downloaded update APK; falls back to a PackageInstaller session. */
class InstallLaunchTask(val activity: InicioActivity, val apkUri: Uri) : Runnable {
    override fun run() {
        try {
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // The installer needs read permission to open the FileProvider content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.e("UpdateLogs", "InstallLaunchTask: installer intent failed", e)
            UpdateInstaller.tryInstallViaPackageInstaller(activity, apkUri)
        }
    }
}
