package core

import android.content.Context
import android.util.Log
import app.callbacks2.CastHelper
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * Follows the Cast session for a player screen. When a session starts or resumes, the URL the user
 * picked before the device chooser opened is sent to the TV; with none pending, onAutoLoad sends the
 * current video. onSessionChange gets true/false as the session comes and goes, and onStatus the
 * texts shown over the player.
 */
class CastSessionListener(
    private val onAutoLoad: Function0<*>,
    private val onStatus: Function1<*, *>,
    private val onSessionChange: Function1<*, *>,
    private val context: Context
) : SessionManagerListener<CastSession> {

    @Suppress("UNCHECKED_CAST")
    private fun status(text: String) = (onStatus as (Any?) -> Any?).invoke(text)

    @Suppress("UNCHECKED_CAST")
    private fun connected(value: Boolean) = (onSessionChange as (Any?) -> Any?).invoke(value)

    private fun sessionUp() {
        connected(true)
        val pending = CastHelper.pendingUserUrl
        if (pending != null) {
            CastHelper.pendingUserUrl = null
            Log.d("CastFlow", "Listener: loading pending user url=$pending")
            CastHelper.loadUrlIfConnected(context, pending, { status(it) }, true)
        } else {
            onAutoLoad.invoke()
        }
    }

    override fun onSessionStarting(session: CastSession) {
        status("Conectando à TV…")
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        sessionUp()
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        status("Falha ao conectar à TV")
    }

    override fun onSessionEnding(session: CastSession) {}

    override fun onSessionEnded(session: CastSession, error: Int) {
        connected(false)
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {}

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        sessionUp()
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        status("Falha ao conectar à TV")
    }

    override fun onSessionSuspended(session: CastSession, reason: Int) {
        connected(false)
    }
}
