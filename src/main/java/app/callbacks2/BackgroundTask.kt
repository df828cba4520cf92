/*
 * Runs one of three background jobs chosen by taskType: sending a video URL to a connected Cast
 * device, applying an uploaded profile photo on the profile screen, or posting a user's enabled or
 * disabled state to an HTTP endpoint. Each secondary constructor fixes the task type and puts its
 * arguments into the generic fields. run() casts those fields back to concrete types, so the
 * arguments must match the constructor that was used. The Cast job reads and writes debounce state
 * held in CastHelper, which is shared between tasks. The admin job hands its results back to the
 * UI thread through runOnUiThread.
 */
package app.callbacks2

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.cache.PostCache
import app.chat.AdminUser
import app.callbacks2.CastHelper.lastLoadedUrl
import app.callbacks2.CastHelper.sessionActive
import app.callbacks2.CastHelper.sessionId
import app.callbacks2.CastHelper.startedAt
import com.bumptech.glide.Glide
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.SetOptions
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.UserAdminActivity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

// taskType selects which job run() performs; the other fields are that job's arguments.
class BackgroundTask private constructor(
    val taskType: Int,
    val userInitiated: Boolean,
    val textArg: Any?,
    val contextArg: Any?,
    val extraArg: Any?
) : Runnable {

    /**
     * Dispatches on taskType, and any other value does nothing. userInitiated means something
     * different in each job: whether the user started the Cast load, whether the photo upload
     * succeeded, and the disabled value sent by the admin call.
     */
    override fun run() {
        when (taskType) {
            0 -> {
                val url = textArg as String
                val context = contextArg as Context
                val callback = extraArg as (String) -> Any?
                Log.d("CastHelper", "loadUrlIfConnected: begin url=$url title=${null}")
                runCatching { Log.d("CastFlow", "Helper: load begin url=$url userInitiated=$userInitiated") }
                // If the Cast context can't be obtained, the failure is logged and becomes null,
                // which then falls through to the no-client abort below.
                val ctx = runCatching { CastContext.getSharedInstance(context) }
                    .onFailure { Log.e("CastHelper", "getSharedInstance failed", it) }
                    .getOrNull()
                val sessionManager = ctx?.sessionManager
                val session = sessionManager?.currentCastSession
                val remoteClient = session?.remoteMediaClient
                Log.d("CastHelper", "loadUrlIfConnected: hasSession=${session != null} hasClient=${remoteClient != null}")
                runCatching { Log.d("CastFlow", "Helper: hasSession=${session != null} hasClient=${remoteClient != null}") }
                // Without a connected session there is nothing to load into, and the callback is
                // not invoked on this path.
                if (remoteClient == null) {
                    Log.d("CastHelper", "loadUrlIfConnected: remoteClient=null, aborting")
                    runCatching { Log.d("CastFlow", "Helper: abort noClient") }
                    return
                }
                // A null session id turns the debounce off, because the check below needs a
                // non-null id. Example: after a user load at 10000 ms, an automatic load at 11200
                // ms in the same session is skipped (1200 < 1500), but at 11600 ms it goes
                // through.
                val curSessId = runCatching { session?.sessionId }.getOrNull()
                val now = SystemClock.elapsedRealtime()
                val windowMs = 1500L
                // Within the same session, an automatic load shortly after a user-initiated one is skipped.
                if (curSessId != null && sessionId == curSessId && now - startedAt < windowMs) {
                    Log.d("CastHelper", "debounce: within ${windowMs} ms, lastWasUserInitiated=$sessionActive newUserInitiated=$userInitiated lastUrl=$lastLoadedUrl newUrl=$url")
                    runCatching { Log.d("CastFlow", "Helper: debounce window=${windowMs}ms lastUser=$sessionActive newUser=$userInitiated lastUrl=$lastLoadedUrl newUrl=$url") }
                    if (sessionActive && !userInitiated) {
                        Log.d("CastHelper", "debounce: skipping auto load to respect recent user action")
                        runCatching { Log.d("CastFlow", "Helper: debounce skip autoLoad") }
                        return
                    }
                }
                // The shared state is recorded before the load is sent, so the next call compares
                // against this request even if the load below fails. sessionActive stores whether
                // this load came from the user.
                sessionId = curSessId
                startedAt = now
                lastLoadedUrl = url
                sessionActive = userInitiated
                val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
                val lower = url.lowercase()
                // The type is chosen from the URL's ending, ignoring case: "live.M3U8" is sent as
                // HLS, ".mpd" as DASH, and anything else as MP4.
                val contentType = when {
                    lower.endsWith(".m3u8") -> "application/vnd.apple.mpegurl"
                    lower.endsWith(".mpd") -> "application/dash+xml"
                    else -> "video/mp4"
                }
                val mediaInfo = MediaInfo.Builder(url)
                    .setMetadata(metadata)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType(contentType)
                    .build()
                Log.d("CastHelper", "loadUrlIfConnected: contentType=$contentType streamType=BUFFERED url=$url")
                runCatching { Log.d("CastFlow", "Helper: load contentType=$contentType streamType=BUFFERED url=$url") }
                val request = MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(true)
                    .build()
                try {
                    // The listener is attached before stop() and load() so it sees status changes
                    // from this request. The callback is passed to it, and this method itself
                    // calls the callback only when the load fails.
                    val localListener = CastStatusListener(remoteClient, callback)
                    runCatching { remoteClient.addListener(localListener) }
                        .onFailure { ex -> Log.e("CastHelper", "addListener failed", ex) }
                    // Any current media is stopped first. A failure here is only logged, and the
                    // load still goes ahead.
                    runCatching {
                        Log.d("CastHelper", "loadUrlIfConnected: stopping previous media if any")
                        runCatching { Log.d("CastFlow", "Helper: stopping previous media") }
                        remoteClient.stop()
                    }.onFailure { Log.w("CastHelper", "remoteClient.stop failed (may be fine)", it) }
                    Log.d("CastHelper", "loadUrlIfConnected: invoking remoteClient.load")
                    runCatching { Log.d("CastFlow", "Helper: load invoking for url=$url") }
                    remoteClient.load(request)
                    Log.d("CastHelper", "loadUrlIfConnected: load requested")
                } catch (e: Throwable) {
                    Log.e("CastHelper", "remoteClient.load failed", e)
                    runCatching { Log.d("CastFlow", "Helper: load failed ${e.message}") }
                    // Reached if building the listener or calling load() throws. The user-facing
                    // failure message goes to the callback.
                    callback.invoke("Falha ao enviar para a TV")
                    return
                }
                runCatching { Log.d("CastFlow", "Helper: load requested url=$url") }
            }
            1 -> {
                val profileActivity = contextArg as ProfileActivity
                val url = textArg as String?
                val user = extraArg as FirebaseUser
                // In this job userInitiated reports whether the upload succeeded, and textArg
                // holds the upload's JSON response body.
                if (!userInitiated) {
                    Toast.makeText(profileActivity, "Falha ao enviar foto.", Toast.LENGTH_SHORT).show()
                    return
                }
                var parsedUrl = ""
                // Null or malformed JSON leaves parsedUrl empty, and the blank check below turns
                // that into the no-URL message.
                runCatching {
                    parsedUrl = org.json.JSONObject(url ?: "{}").optString("url", "")
                }
                if (parsedUrl.isBlank()) {
                    Toast.makeText(profileActivity, "Upload conclu\u00eddo sem URL.", Toast.LENGTH_SHORT).show()
                    return
                }
                // The timestamp query gives each upload a distinct URL, such as "p.jpg" becoming
                // "p.jpg?v=<current millis>". Together with both Glide caches being disabled, this
                // makes Glide fetch the new image instead of showing a stale one.
                val finalUrl = parsedUrl + "?v=" + System.currentTimeMillis()

                Glide.with(profileActivity)
                    .load(finalUrl)
                    .placeholder(2131231273)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .circleCrop()
                    .apply { into(profileActivity.binding.profileImage as ImageView) }

                // Merge keeps the document's other fields, and the URL is written under
                // data.profilePhotoUrl.
                profileActivity.db.collection("users").document(user.uid)
                    .set(mapOf(Pair("data", mapOf(Pair("profilePhotoUrl", finalUrl)))), SetOptions.merge())

                // The profile cache is refreshed from what the screen shows; the status comes from
                // the badge's visibility.
                val currentName = (profileActivity.binding.nameText as TextView).text.toString()
                val currentEmail = (profileActivity.binding.emailText as TextView).text.toString()
                val isAdmin = (profileActivity.binding.premiumBadge as TextView).visibility == View.VISIBLE
                PostCache.saveProfile(profileActivity, currentName, currentEmail, isAdmin)

                Toast.makeText(profileActivity, "Foto de Perfil atualizada!", Toast.LENGTH_SHORT).show()
            }
            2 -> {
                val token = textArg as String
                val adminUser = contextArg as AdminUser
                val userActivity = extraArg as UserAdminActivity
                // In this job userInitiated is the disabled value sent to the server: true
                // disables the account and false enables it.
                val disableAction = userInitiated
                try {
                    val url = URL("https://functions.example/setUserDisabled")
                    // This is blocking network I/O, which Android forbids on the main thread, so
                    // this job must run on a worker thread. The timeouts are 15 s to connect and
                    // 20 s to read.
                    val conn = (url.openConnection() as HttpURLConnection).apply {
                        requestMethod = "POST"
                        doOutput = true
                        setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                        setRequestProperty("Authorization", "Bearer $token")
                        connectTimeout = 15000
                        readTimeout = 20000
                    }
                    val payload = JSONObject()
                    payload.put("uid", adminUser.uid)
                    payload.put("disabled", disableAction)
                    try {
                        // Writing the body sends the request, and reading responseCode afterwards
                        // waits for the reply.
                        conn.outputStream.use { os: OutputStream ->
                            val input = payload.toString().toByteArray(Charsets.UTF_8)
                            os.write(input)
                        }
                        val code = conn.responseCode
                        var resp = ""
                        // A failure while reading the body still reports the response code, with an empty body.
                        try {
                            // For a code outside 200..299 the body is read from errorStream, so
                            // the server's error text also reaches the update task.
                            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                            resp = BufferedReader(InputStreamReader(stream)).use { it.readText() }
                        } catch (ignored: Exception) {
                        }
                        // The code, the requested state, the body and the user are posted
                        // together. Success codes and error codes both take this path.
                        userActivity.runOnUiThread(
                            UserAdminUpdateTask(userActivity, code, disableAction, resp, adminUser)
                        )
                    } finally {
                        // This runs whether or not the exchange succeeded, so the connection is
                        // released before the outer catch handles any failure.
                        conn.disconnect()
                    }
                } catch (ex: Exception) {
                    // Any exception, such as a failed connection, a timeout or a write error,
                    // skips the update task and posts the failure runnable instead.
                    userActivity.runOnUiThread(UserAdminFailureRunnable(userActivity, 1))
                }
            }
        }
    }

    /**
     * Photo job: str is the upload response body, z is the upload-success flag, and the activity
     * becomes contextArg.
     */
    constructor(z: Boolean, profileActivity: ProfileActivity, str: String?, firebaseUser: FirebaseUser) : this(1, z, str, profileActivity, firebaseUser)

    /**
     * Cast job: z marks a load started by the user, and the callback receives the failure message.
     */
    constructor(str: String, z: Boolean, context: Context, resultCallback: (String) -> Any?) : this(0, z, str, context, resultCallback)
    /**
     * Admin job: z is the disabled value and str is the bearer token.
     */
    constructor(adminUser: AdminUser, z: Boolean, userAdminActivity: UserAdminActivity, str: String) : this(2, z, str, adminUser, userAdminActivity)

}
