package callbacks

import app.callbacks2.SignedUrlRunnable
import app.view.MultiTypeHolder
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.model.ContentItem
import kotlin.jvm.internal.Ref

/** Movie download: the signed URL request failed; closes the dialog and shows the options without a link. */
class SignedUrlErrorHandler(
    val dialog: MultiTypeHolder,
    val activity: DetalhesFilmeActivity,
    val path: String,
    val ref: Ref.ObjectRef<ContentItem>
) : () -> Unit {
    override fun invoke() {
        activity.runOnUiThread(SignedUrlRunnable(dialog, activity, path, ref))
    }
}
