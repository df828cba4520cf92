/*
 * Takes a resolved URL string for the movie details screen and posts a SignedUrlRunnable to the UI
 * thread. The runnable gets the shared loader, the activity and the item reference. Kind 0 passes
 * mode 0 to that runnable, and every other kind passes mode 2.
 */
package app.callbacks2

import app.view.MultiTypeHolder
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.model.ContentItem
import kotlin.jvm.internal.Ref

class MovieUrlCallback(
    private val kind: Int,
    private val loader: MultiTypeHolder,
    private val activity: DetalhesFilmeActivity,
    private val result: Ref.ObjectRef<ContentItem>,
) : (String?) -> Unit {

    override fun invoke(p1: String?) {
        when (kind) {
            0 -> {
                // A null URL throws here and never reaches the runnable.
                val url = p1 as String
                activity.runOnUiThread(
                    SignedUrlRunnable(
                        loader,
                        activity,
                        result,
                        url,
                        0
                    )
                )
            }

            else -> {
                val url = p1 as String
                activity.runOnUiThread(
                    SignedUrlRunnable(
                        loader,
                        activity,
                        result,
                        url,
                        2
                    )
                )
            }
        }
    }
}
