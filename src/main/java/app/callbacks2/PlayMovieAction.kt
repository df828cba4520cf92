/*
 * Runs the last step of starting a movie as a no-argument function. For kind 0, from the movie
 * details screen, it dismisses the loading dialog, fills the intent with the video URL and the
 * current item's fields, and starts it. For kind 1, from the home screen, it posts a DispatchTask
 * holding the dialog, URL, catalog item and intent to the UI thread. The private constructor pairs
 * kind with what item and context hold, and the two public constructors fix both.
 */
package app.callbacks2

import android.content.Intent
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.model.ContentItem
import app.view.MultiTypeHolder
import app.media.CatalogItem
import app.runnables.DispatchTask
import kotlin.jvm.internal.Ref

class PlayMovieAction private constructor(
    private val kind: Int,
    private val dialog: MultiTypeHolder,
    private val videoUrl: String,
    private val intent: Intent,
    private val item: Any?,
    private val context: Any?
) : () -> Unit {

    constructor(
        dialog: MultiTypeHolder,
        intent: Intent,
        videoUrl: String,
        item: Ref.ObjectRef<*>,
        context: DetalhesFilmeActivity
    ) : this(0, dialog, videoUrl, intent, item, context)

    /**
     * Stores the activity in item and the catalog item in context, and invoke casts them back in
     * that swapped order.
     */
    constructor(
        activity: InicioActivity,
        dialog: MultiTypeHolder,
        videoUrl: String,
        catalogItem: CatalogItem,
        intent: Intent
    ) : this(1, dialog, videoUrl, intent, activity, catalogItem)

    override fun invoke() {
        when (kind) {
            0 -> {
                // The holder is read when invoke runs, so the intent gets the item stored there
                // last, not the one present at construction.
                val itemRef = item as Ref.ObjectRef<*>
                val activity = context as DetalhesFilmeActivity
                // The dialog is dismissed before the player intent launches.
                dialog.dismissLoadingDialog()
                intent.putExtra("videoUrl", videoUrl)
                intent.putExtra("content_type", "movie")
                intent.putExtra("tmdbId", (itemRef.element as ContentItem).tmdbId)
                intent.putExtra("title", (itemRef.element as ContentItem).title)
                intent.putExtra("posterPath", (itemRef.element as ContentItem).posterPath)
                activity.startActivity(intent)
            }

            else -> {
                val activity = item as InicioActivity
                val catalogItem = context as CatalogItem
                activity.runOnUiThread(DispatchTask(dialog, videoUrl, catalogItem, intent, activity, 2))
            }
        }
    }
}
