package app.callbacks2

import android.content.Intent
import app.media.CatalogItem
import app.view.MultiTypeHolder
import com.valnoria.iptvmax.InicioActivity

/**
 * Receives the signed URL of a continue-watching item and, on the UI thread, fills the player
 * intent and starts playback (DispatchTask kind 0). kind only tells the call sites apart.
 */
class BoostItem(
    private val activity: InicioActivity,
    private val dialog: MultiTypeHolder,
    private val baseUrl: String,
    private val intent: Intent,
    private val item: CatalogItem,
    private val kind: Int
) : (String?) -> Unit {
    override fun invoke(signedUrl: String?) {
        activity.runOnUiThread(DispatchTask(dialog, baseUrl, signedUrl, intent, item, activity, 0))
    }
}
