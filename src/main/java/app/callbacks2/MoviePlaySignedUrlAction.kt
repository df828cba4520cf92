/*
 * Requests a signed download URL for the given base URL from the TokenManager instance, and logs
 * the request first. DownloadUrlCallback receives the activity, both flags, the holder and the
 * Boolean reference. The second callback, an ActivityActionRunner in variant 0, gets the activity,
 * the holder and the same URL.
 */
package app.callbacks2

import android.util.Log
import app.media.TokenManager
import app.view.MultiTypeHolder
import com.valnoria.iptvmax.DetalhesFilmeActivity
import kotlin.jvm.internal.Ref

internal class MoviePlaySignedUrlAction(
    private val baseUrl: String,
    private val activity: DetalhesFilmeActivity,
    private val enabled: Boolean,
    private val useAlt: Boolean,
    private val callback: MultiTypeHolder,
    private val ref: Ref.ObjectRef<Boolean?>
) : () -> Unit {
    override fun invoke() {
        DetalhesFilmeActivity.DEFAULT_VALUE
        val url = baseUrl
        "Movie play: requesting signed for baseUrl=$url".also { Log.d("SignedUrlDebug", it) }
        TokenManager.getInstance(activity).getSignedDownloadUrl(url, DownloadUrlCallback(activity, enabled, useAlt, callback, ref), ActivityActionRunner(activity, 0, callback, url))
    }
}
