package callbacks

import app.callbacks2.SignedUrlRunnable
import app.view.MultiTypeHolder
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.model.ContentItem
import kotlin.jvm.internal.Ref

/** Movie download: the signed URL arrived; closes the loading dialog and shows the download options. */
class SignedUrlSuccessHandler(
    val activity: DetalhesFilmeActivity,
    val dialog: MultiTypeHolder,
    val isPremium: Boolean,
    val ref: Ref.ObjectRef<ContentItem>
) : (String?) -> Unit {
    override fun invoke(url: String?) {
        activity.runOnUiThread(SignedUrlRunnable(dialog, activity, ref, url.orEmpty(), 0))
    }
}
