/*
 * Receives a signed URL result, casts it to String, and posts SignedUrlResultRunnable to the UI
 * thread with the dialog, the enabled flag, the activity and the content ref. A null or non-String
 * result makes the cast throw before anything is posted.
 */
package app.callbacks2

import app.base.ResultCallback
import app.view.MultiTypeHolder
import com.valnoria.iptvmax.DetalhesFilmeActivity

class SignedUrlCallback2(
    private val activity: DetalhesFilmeActivity,
    private val dialog: MultiTypeHolder,
    private val enabled: Boolean,
    private val ref: kotlin.jvm.internal.Ref.ObjectRef<com.valnoria.iptvmax.model.ContentItem>,
) : ResultCallback {
    override fun invoke(t: Any?): Any {
            activity.runOnUiThread(
                SignedUrlResultRunnable(dialog, t as String, enabled, activity, ref)
            )
            return Unit
    }
}
