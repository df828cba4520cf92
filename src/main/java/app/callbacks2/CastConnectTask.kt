/*
 * Runs one of two Cast steps on a PlayerExoActivity, chosen by mode. Mode 0 shows a connecting
 * message and hands the activity's current video URL to CastHelper, along with a
 * PlayerStatusCallback. Any other mode looks up the shared CastContext for a current Cast session.
 * If there is one, it stops local playback and shows a sending message. Both branches update the
 * same status TextView and container.
 */
package app.callbacks2

import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.android.gms.cast.framework.CastContext
import com.valnoria.iptvmax.PlayerExoActivity
import app.callbacks2.PlayerStatusCallback as CastLoadCallback

class CastConnectTask(
    val activity: PlayerExoActivity,
    val statusText: TextView,
    val container: View,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            // Carrega o vídeo atual na TV
            0 -> {
                val activity = activity
                val statusText = statusText
                val container = container
                // Each step has its own try block, so a failure in the status text or in logging
                // does not stop the load call below.
                try { PlayerExoActivity.showTextAndFadeIn(statusText, "Conectando à TV\u2026", container) } catch (e: Throwable) {}
                val url = activity.videoUrl
                try { Log.d("CastFlow", "VOD: autoLoad url=" + url) } catch (e: Throwable) {}
                try {
                    // The status callback gets the same activity, text view and container, so its
                    // messages land in the same place as this task's.
                    CastHelper.loadUrlIfConnected(activity, url, CastLoadCallback(activity, statusText, container, 1), false)
                } catch (e: Throwable) { }
            }
            // Pausa o player local se já existe uma sessão Cast
            else -> {
                val activity = activity
                val logTag = activity.logTag
                val statusText = statusText
                val container = container

        try {
            // Any exception from the CastContext lookup, the session check or the player call is
            // logged by the catch below rather than propagated.
            val castContext = CastContext.getSharedInstance(activity)
            val session = castContext.sessionManager.currentCastSession
            val hasSession = (session != null)
            Log.d(logTag, "onCreate: Cast session ativa? $hasSession")
            try { Log.d("CastFlow", "VOD: hasSession=$hasSession") } catch (e: Throwable) {}
            if (hasSession) {
                Log.d(logTag, "onCreate: Pausando player local pois há Cast ativo")
                // Only playWhenReady is cleared, so the local player keeps its media and position.
                // A null player is skipped by the safe call.
                activity.player?.setPlayWhenReady(false)
                PlayerExoActivity.showTextAndFadeIn(statusText, "Conectado. Enviando vídeo\u2026", container)
            }
        } catch (e: Throwable) {
            Log.e(logTag, "onCreate: erro ao checar sessão Cast", e)
        }
            }
        }
    }
}
