package app.media

import android.os.Handler
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import kotlin.jvm.internal.Ref

/**
 * Failure of the remote flag refresh. Only the first of refresh, failure and timeout acts: it
 * cancels the timeout and proceeds with the flag off, like the timeout does.
 */
class FlagRefreshFailureListener(
    val finished: Ref.BooleanRef,
    val handler: Handler,
    val timeoutRunnable: Runnable,
    val proceed: TokenManager2
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        if (finished.element) return
        finished.element = true
        handler.removeCallbacks(timeoutRunnable)
        Log.w("TokenManager", "Remote flag refresh FAILED -> conservative OFF", e)
        proceed.invoke(false)
    }
}
