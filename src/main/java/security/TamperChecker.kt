package security

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import java.io.File

/**
 * Tamper check run by ActivityGuardCallbacks on every resume once the remote config is cached.
 * The switches come from app_config/update, cached in cineplay_prefs by UpdateConfigListener:
 * tamper_enabled (default on), tamper_signature (default on), tamper_ads (default on),
 * tamper_installer (default off). The result is cached until UpdateConfigListener clears it.
 */
object TamperChecker {
    @JvmField
    @Volatile
    var cachedResult: Boolean? = null

    private const val TAG = "secureblocklogs"

    @JvmStatic
    fun isTampered(context: Context): Boolean {
        cachedResult?.let { return it }
        val prefs = context.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE)
        var tampered = false
        if (prefs.getBoolean("tamper_enabled", true)) {
            if (prefs.getBoolean("tamper_signature", true) && !hasSigningCertificate(context)) {
                Log.d(TAG, "TamperChecker: no signing certificate")
                tampered = true
            }
            if (prefs.getBoolean("tamper_ads", true) && adHostsBlocked()) {
                Log.d(TAG, "TamperChecker: ad hosts blocked")
                tampered = true
            }
            if (prefs.getBoolean("tamper_installer", false) && !installedFromTrustedSource(context)) {
                Log.d(TAG, "TamperChecker: untrusted installer")
                tampered = true
            }
        }
        cachedResult = tampered
        return tampered
    }

    /** The installed package must carry at least one signing certificate. */
    private fun hasSigningCertificate(context: Context): Boolean {
        return try {
            val pm = context.packageManager
            if (Build.VERSION.SDK_INT >= 28) {
                val info = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                val signing = info.signingInfo ?: return false
                val certs = if (signing.hasMultipleSigners()) signing.apkContentsSigners else signing.signingCertificateHistory
                certs != null && certs.isNotEmpty()
            } else {
                @Suppress("DEPRECATION")
                val info = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                @Suppress("DEPRECATION")
                info.signatures?.isNotEmpty() == true
            }
        } catch (e: Exception) {
            false
        }
    }

    /** An ad blocker that works through the hosts file sends the ad servers to a local address. */
    private fun adHostsBlocked(): Boolean {
        return try {
            val hosts = File("/system/etc/hosts")
            if (!hosts.exists()) return false
            hosts.readLines().any { line ->
                val parts = line.trim().split(Regex("\\s+"))
                parts.size >= 2 && !parts[0].startsWith("#") &&
                    parts.drop(1).any { it.contains("doubleclick.net") || it.contains("googleads") || it.contains("googlesyndication.com") }
            }
        } catch (e: Exception) {
            false
        }
    }

    /** Installed by the Play Store, or by this app's own self-update. */
    private fun installedFromTrustedSource(context: Context): Boolean {
        return try {
            val pm = context.packageManager
            val installer = if (Build.VERSION.SDK_INT >= 30) {
                pm.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                pm.getInstallerPackageName(context.packageName)
            }
            installer == "com.android.vending" || installer == context.packageName
        } catch (e: Exception) {
            false
        }
    }
}
