/*
 * Runs after a movie download lookup to close the loading dialog and show the download options for
 * the item held in the ref. Both kinds behave the same way and pass an empty string as the second
 * argument.
 */
package app.callbacks2

import app.view.MultiTypeHolder
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.model.ContentItem
import kotlin.jvm.internal.Ref

class MovieDownloadRunnable(
    val kind: Int,
    val presenter: MultiTypeHolder,
    val movieActivity: DetalhesFilmeActivity,
    val itemRef: Ref.ObjectRef<ContentItem>,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                presenter.dismissLoadingDialog()
                movieActivity.showDownloadOptions(itemRef.element, "")
            }

            else -> {
                presenter.dismissLoadingDialog()
                movieActivity.showDownloadOptions(itemRef.element, "")
            }
        }
    }
}
