/*
 * Receives a download URL and hands it, with the movie state captured at construction, to
 * MoviePlayRunnable on the activity's UI thread.
 */
package app.callbacks2

import app.view.MultiTypeHolder
import com.valnoria.iptvmax.DetalhesFilmeActivity
import kotlin.jvm.internal.Ref

class DownloadUrlCallback(
    val activity: DetalhesFilmeActivity,
    val isMovie: Boolean,
    val isSeries: Boolean,
    val dialog: MultiTypeHolder,
    val movieRef: Ref.ObjectRef<*>
) : (String?) -> Unit {


    override fun invoke(url: String?) {

        // A null url fails at the !! before anything is posted.
        activity.runOnUiThread(
            MoviePlayRunnable(url!!, activity, isMovie, isSeries, dialog, movieRef)
        )
    }
}
