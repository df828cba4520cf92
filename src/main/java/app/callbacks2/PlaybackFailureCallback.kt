package app.callbacks2

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import app.view.MultiTypeHolder
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.model.ContentItem

/**
 * Two roles, told apart by the constructor. Movie play (holder, intent, url, ref, activity): closes
 * the loading dialog and opens the player intent with the signed URL and the movie's details.
 * Home play failure (activity, dialog, url, item, intent): the URL could not be signed, so the
 * dialog closes and the user is told playback could not be prepared.
 */
class PlaybackFailureCallback private constructor(
    val dialog: MultiTypeHolder,
    val intent: Intent,
    val url: String,
    val ref: Any?,
    val activity: Activity,
    val kind: Int
) : () -> Unit {

    constructor(dialog: MultiTypeHolder, intent: Intent, url: String, ref: kotlin.jvm.internal.Ref.ObjectRef<*>, activity: DetalhesFilmeActivity) :
        this(dialog, intent, url, ref, activity, 0)

    constructor(activity: Activity, dialog: MultiTypeHolder, url: String, item: Any?, intent: Intent) :
        this(dialog, intent, url, item, activity, 1)

    override fun invoke() {
        dialog.dismissLoadingDialog()
        if (kind == 0) {
            intent.putExtra("videoUrl", url)
            intent.putExtra("content_type", "movie")
            val item = activity.intent.getSerializableExtra("content_item") as? ContentItem
            if (item != null) {
                intent.putExtra("tmdbId", item.tmdbId)
                intent.putExtra("title", item.title)
                intent.putExtra("posterPath", item.posterPath)
            }
            activity.startActivity(intent)
        } else {
            Toast.makeText(activity, "Falha ao preparar reprodução.", Toast.LENGTH_SHORT).show()
        }
    }
}
