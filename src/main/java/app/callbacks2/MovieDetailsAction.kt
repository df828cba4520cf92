/*
 * Posts a MovieDownloadRunnable to the activity's UI thread, handing on the holder, the activity
 * and the shared ContentItem reference.
 */
package app.callbacks2

import app.view.MultiTypeHolder
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.model.ContentItem
import kotlin.jvm.internal.Ref

internal class MovieDetailsAction(
    private val variant: Int,
    private val payload: MultiTypeHolder,
    private val activity: DetalhesFilmeActivity,
    private val ref: Ref.ObjectRef<ContentItem>
) : () -> Unit {
    override fun invoke() {
        return when (variant) {
            // Variant 0 forwards 0, and any other variant forwards 1.
            0 -> { DetalhesFilmeActivity.DEFAULT_VALUE; activity.runOnUiThread(MovieDownloadRunnable(0, payload, activity, ref)); Unit }
            else -> { DetalhesFilmeActivity.DEFAULT_VALUE; activity.runOnUiThread(MovieDownloadRunnable(1, payload, activity, ref)); Unit }
        }
    }
}
