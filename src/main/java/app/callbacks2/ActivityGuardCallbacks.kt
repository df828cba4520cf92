/*
 * Watches every resumed activity and may replace the whole task with a forced-update screen or a
 * blocked screen. On resume it reads a mandatory-update flag and a target version from private
 * preferences, compares the target with the installed version code, and starts ForceUpdateActivity
 * in a fresh task when the installed build is older. Unless the resumed activity is one of the two
 * redirect screens, it then waits for a config-ready flag before asking TamperChecker and, on a
 * positive result, starts BlockedActivity in a fresh task. Only onActivityResumed does work; the
 * other callbacks are empty.
 */
package app.callbacks2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.valnoria.iptvmax.App
import com.valnoria.iptvmax.BlockedActivity
import com.valnoria.iptvmax.ForceUpdateActivity
import security.TamperChecker

// *** ActivityGuardCallbacks.kt ***
class ActivityGuardCallbacks(val app: App) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        val isForceUpdateActivity = activity is ForceUpdateActivity
        var hasUpdateRequirement = false
        if (!isForceUpdateActivity) {
            val cfgPrefs = app.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE)
            // The -1 default, together with the > 0 test below, turns the update gate off when no
            // target version has been stored.
            val targetVersion = cfgPrefs.getInt("update_target_version", -1)
            val mandatoryUpdate = cfgPrefs.getBoolean("update_mandatory", false)
            if (mandatoryUpdate && targetVersion > 0) {
                // Any failure reading package info yields -1, which the check below treats as no
                // update needed.
                val currentVersion = try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // longVersionCode holds versionCode in its lower 32 bits, so toInt gives
                        // the same number on both branches.
                        app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode.toInt()
                    } else {
                        @Suppress("DEPRECATION")
                        app.packageManager.getPackageInfo(app.packageName, 0).versionCode
                    }
                } catch (e: Exception) { -1 }

                // Example: installed 41 with target 42 sets the flag; a target of 41 or 40 does
                // not.
                if (currentVersion > 0 && targetVersion > currentVersion) hasUpdateRequirement = true
            }
        }

        // The tamper check below still runs after this redirect
        if (!isForceUpdateActivity && hasUpdateRequirement) {
            val intent = Intent(activity, ForceUpdateActivity::class.java)
            // CLEAR_TASK with NEW_TASK removes every activity already in the task, so Back cannot
            // return to the screen that was redirected.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
        }

        // Returning for the redirect screens keeps them from redirecting to themselves each time
        // they resume.
        if (isForceUpdateActivity || activity is BlockedActivity) return

        val cfgPrefs = app.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE)

        // With the default false, no tamper check runs until the flag has been written.
        if (!cfgPrefs.getBoolean("config_ready", false)) {
            Log.d("secureblocklogs", "onActivityResumed: config not ready yet, skipping tamper check")
            return
        }

        // An exception from the checker is counted as not tampered.
        val isTampered = try { TamperChecker.isTampered(app) } catch (e: Exception) { false }
        Log.d("secureblocklogs", "onActivityResumed: activity=${activity.javaClass.simpleName} tampered=$isTampered")

        if (isTampered) {
            val intent = Intent(activity, BlockedActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            Log.d("secureblocklogs", "Redirecting to BlockedActivity and clearing task stack")
            activity.startActivity(intent)
        }
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
