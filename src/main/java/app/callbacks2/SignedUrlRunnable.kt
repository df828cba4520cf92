/*
 * Closes the loading dialog and shows download options for the referenced movie, and the kind
 * decides what is passed. Kind 0 and any other value pass the path, while kind 1 logs a failed
 * signed-URL request and passes an empty string.
 */
package app.callbacks2

import android.util.Log
import app.view.MultiTypeHolder
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.model.ContentItem
import kotlin.jvm.internal.Ref

class SignedUrlRunnable(
    val presenter: MultiTypeHolder,
    val movieActivity: DetalhesFilmeActivity,
    val itemRef: Ref.ObjectRef<ContentItem>,
    val path: String,
    val kind: Int,
) : Runnable {
    /**
     * Takes path before itemRef, the reverse of the primary constructor, and always selects kind
     * 1.
     */
    constructor(
        presenter: MultiTypeHolder,
        movieActivity: DetalhesFilmeActivity,
        path: String,
        itemRef: Ref.ObjectRef<ContentItem>,
    ) : this(presenter, movieActivity, itemRef, path, 1)

    override fun run() {
        when (kind) {
            0 -> {
                presenter.dismissLoadingDialog()
                movieActivity.showDownloadOptions(itemRef.element, path)
            }

            1 -> {
                presenter.dismissLoadingDialog()
                Log.w("SignedUrlDebug", "Movie download: signed URL request failed for path=" + path)
                movieActivity.showDownloadOptions(itemRef.element, "")
            }

            else -> {
                presenter.dismissLoadingDialog()
                movieActivity.showDownloadOptions(itemRef.element, path)
            }
        }
    }
}
