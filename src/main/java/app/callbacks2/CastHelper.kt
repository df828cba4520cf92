/*
 * A single shared object that holds process-wide Cast state, so every screen reads and writes the
 * same fields. A playback request is screened by file extension. An accepted URL goes to a load
 * task posted on the main looper, so callers may be on any thread; a rejected URL produces a
 * message through the caller's callback. Listener setup is also posted to the main looper, and
 * removal goes through the shared CastContext.
 */
package app.callbacks2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.runnables.DispatchTask as CastSessionSetupTask
import app.callbacks2.BackgroundTask as CastLoadTask
import core.CastSessionListener
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref

object CastHelper {

    /**
     * Backed by one thread, so tasks submitted here run one at a time in the order they were
     * submitted.
     */
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField var sessionActive: Boolean = false
    /**
     * Written by setPendingUserUrl together with pendingUrlTime; both are volatile so other
     * threads see the latest write.
     */
    @Volatile @JvmField var pendingUserUrl: String? = null
    @JvmField var sessionId: String? = null
    @JvmField var listener: CastSessionListener? = null
    @JvmField var startedAt: Long = 0
    @JvmField var lastLoadedUrl: String? = null
    @Volatile @JvmField var pendingUrlTime: Long = 0

    fun loadUrlIfConnected(
        context: Context,
        url: String?,
        livePlaylistOrNull: (String) -> Any?,
        isLive: Boolean = false
    ) {
        if (!url.isNullOrBlank()) {
            // Locale.ROOT keeps the lowercasing the same across device languages. For example,
            // "Live.M3U8" becomes "live.m3u8" and passes, while "a.m3u8?t=1" fails because only
            // the end of the string is checked.
            val lower = url.lowercase(Locale.ROOT)
            if (lower.endsWith(".m3u8") || lower.endsWith(".mpd") || lower.endsWith(".mp4")) {
                Handler(Looper.getMainLooper()).post(CastLoadTask(url, isLive, context, livePlaylistOrNull))
                return
            }
        }
        // Reached for a null or blank URL or any other extension; the callback receives a
        // user-facing message instead of a URL.
        livePlaylistOrNull("Link não compatível com Cast")
        Log.d("CastHelper", "loadUrlIfConnected: not castable url=$url")
    }

    /**
     * Registra um SessionManagerListener na thread principal.
     * O listener é criado de forma assíncrona; o retorno é lido logo após o post.
     */
    fun createSessionListener(
        pendingUserUrlErrorCb: () -> Unit,
        onCastError: (Boolean) -> Unit,
        onCastEvent: (String?) -> Unit,
        activity: AppCompatActivity
    ): SessionManagerListener<CastSession>? {
        val listenerRef = Ref.ObjectRef<SessionManagerListener<CastSession>>()
        Handler(Looper.getMainLooper()).post(
            CastSessionSetupTask(activity, listenerRef, onCastEvent, onCastError, pendingUserUrlErrorCb, 1)
        )
        return listenerRef.element
    }

    fun setPendingUserUrl(url: String?) {
        pendingUserUrl = url
        // elapsedRealtime counts from boot and is not affected by wall-clock changes, so this time
        // can be compared with later elapsedRealtime reads.
        pendingUrlTime = SystemClock.elapsedRealtime()
        try {
            Log.d("CastFlow", "Helper: setPendingUserUrl url=$url")
        } catch (_: Throwable) {}
    }

    fun unregisterSessionListener(activity: AppCompatActivity, listener: SessionManagerListener<CastSession>?) {
        try {
            listener ?: return
            // getSharedInstance can throw when Cast cannot be initialised; the catch turns that
            // into a log entry.
            val castContext = CastContext.getSharedInstance(activity)
            Log.d("CastHelper", "unregisterSessionListener")
            castContext?.sessionManager?.removeSessionManagerListener(listener, CastSession::class.java)
        } catch (t: Throwable) {
            Log.e("CastHelper", "unregisterSessionListener failed", t)
        }
    }
}
