/*
 * Receives a signed URL, possibly null, and passes it with the stored flag, holder and season and
 * episode numbers to a SignedUrlPlayTask run on the activity's UI thread.
 */
package app.callbacks2

import app.callbacks2.SignedUrlPlayTask as SignedUrlRunnable
import app.view.MultiTypeHolder
import com.valnoria.iptvmax.DetalhesSeriesActivity

class SignedUrlCallback(
    val activity: DetalhesSeriesActivity,
    val flag: Boolean,
    val callback: MultiTypeHolder,
    val seasonNumber: Int,
    val episodeNumber: Int
) : (String?) -> Unit {
    override fun invoke(signedUrl: String?) {
        val sUrl = signedUrl
        val recursive = flag
        activity.runOnUiThread(SignedUrlRunnable(sUrl, recursive, activity, callback, seasonNumber, episodeNumber))
    }
}
