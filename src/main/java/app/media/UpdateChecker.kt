/*
 * Runs in one of two modes: checking a remote JSON manifest against the installed version, or
 * opening a link directly. In check mode the manifest is fetched with a blocking call and parsed
 * into a Manifest. Its version is then compared with the package's version code. Only a newer
 * version with a non-blank link posts a task to the activity's UI thread. Network, parse and
 * package errors all end the check quietly.
 */
package app.media

import app.callbacks2.ReferralLoader as TaskRunnable
import com.valnoria.iptvmax.InicioActivity
import android.util.Log
import okhttp3.Request
import org.json.JSONObject

/**
 * mode selects the branch in run. url is the manifest address in check mode and the link to open
 * otherwise.
 */
class UpdateChecker(
    private val activity: InicioActivity,
    private val url: String,
    private val mode: Int
) : Runnable {

    /**
     * Defaults to check mode.
     */
    constructor(activity: InicioActivity, url: String) : this(activity, url, MODE_CHECK)

    /**
     * Missing fields get defaults: versionCode -1, an empty name and link, and null notes. A
     * non-success response, a missing body or invalid JSON yields null.
     */
    private fun fetchManifest(url: String): Manifest? {
        Log.d("UpdateLogs", "fetchManifest: fetching URL=$url")
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        return try {
            UpdateInstaller.httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val text = response.body?.string() ?: return null
                val json = JSONObject(text)
                val notes = if (json.has("notes")) json.getString("notes") else null
                val versionCode = json.optInt("versionCode", -1)
                val versionName = json.optString("versionName", "")
                val manifestUrl = json.optString("url", "")
                val manifest = Manifest(versionCode, versionName, manifestUrl, notes)
                Log.d("UpdateLogs", "fetchManifest: parsed versionCode=$versionCode, versionName=$versionName")
                manifest
            }
        } catch (e: Exception) {
            Log.e("UpdateLogs", "fetchManifest: error", e)
            null
        }
    }

    private fun checkForUpdate() {
        val m = fetchManifest(url) ?: return
        var current = -1
        try {
            val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
            try {
                // longVersionCode is read reflectively. Where that field is absent, the exception
                // falls back to versionCode; toInt keeps only the low 32 bits.
                val vc = info.javaClass.getField("longVersionCode").get(info) as? Long
                current = vc?.toInt() ?: @Suppress("DEPRECATION") info.versionCode
            } catch (e: Exception) {
                current = @Suppress("DEPRECATION") info.versionCode
            }
        } catch (e: Exception) {
        }
        Log.d("UpdateLogs", "checkAndPrompt: current=$current, remote=${m.versionCode}, url=${m.url}")
        // Example: installed 41 and remote 42 with a link posts the task. Remote 42 with a blank
        // link, or remote -1 from a missing field, does nothing.
        if (m.versionCode > current && !m.url.isBlank()) {
            activity.runOnUiThread(TaskRunnable(24, activity, m))
        } else {
            Log.d("UpdateLogs", "checkAndPrompt: up-to-date or invalid manifest")
        }
    }

    override fun run() {
        when (mode) {
            MODE_CHECK -> checkForUpdate()
            // Unknown modes also open the link.
            MODE_PROMPT -> UpdateInstaller.openUrl(activity, url)
            else -> UpdateInstaller.openUrl(activity, url) // fallback
        }
    }

    companion object {
        const val MODE_CHECK: Int = 0
        const val MODE_PROMPT: Int = 1
    }
}
