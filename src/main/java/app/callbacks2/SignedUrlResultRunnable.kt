/*
 * Reports the outcome of a feed post publish (kind 0), a post edit (kind 1) or a movie signed-URL
 * request (any other kind). The private constructor stores loosely typed slots that each kind
 * casts back. The target is a button or a presenter, and dialogRef is an AlertDialog or an item
 * ref. The signedUrl slot carries either the URL or a feed error message.
 */
package app.callbacks2

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.view.MultiTypeHolder
import com.google.android.material.button.MaterialButton
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.model.ContentItem
import kotlin.jvm.internal.Ref

class SignedUrlResultRunnable private constructor(
    val target: Any?,
    private val signedUrl: String?,
    private val success: Boolean,
    private val host: AppCompatActivity,
    private val dialogRef: Any?,
    private val kind: Int,
) : Runnable {
    /**
     * Always uses kind 2 and stores the item ref in the dialogRef slot.
     */
    constructor(
        presenter: MultiTypeHolder,
        signedUrl: String?,
        success: Boolean,
        movieActivity: DetalhesFilmeActivity,
        itemRef: Ref.ObjectRef<ContentItem>,
    ) : this(presenter, signedUrl, success, movieActivity, itemRef, 2)

    /**
     * The message goes into the signedUrl slot, and the caller picks the kind.
     */
    constructor(
        button: MaterialButton,
        success: Boolean,
        feedActivity: FeedActivity,
        dialog: AlertDialog,
        message: String?,
        kind: Int,
    ) : this(button, message, success, feedActivity, dialog, kind)

    override fun run() {
        when (kind) {
            // The button is re-enabled whatever the outcome, but the dialog closes only on
            // success, so a failed publish keeps the user's input for another try.
            0 -> {
                (target as MaterialButton).setEnabled(true)
                if (success) {
                    Toast.makeText(host as FeedActivity, "Publicado", 0).show()
                    (dialogRef as AlertDialog).dismiss()
                    host.previewImage = null
                    host.captionInput = null
                    host.croppedImageUri = null
                    host.mediaType = null
                    host.mentionType = null
                    host.mentionId = null
                    host.mentionTitle = null
                    host.mentionPosterUrl = null
                    host.loadPosts()
                } else {
                    Toast.makeText(host as FeedActivity, signedUrl ?: "Falha ao publicar", 0).show()
                }
            }
            // An edit clears only the image, caption and crop state, and leaves the media type and
            // mention fields set.
            1 -> {
                (target as MaterialButton).setEnabled(true)
                if (success) {
                    Toast.makeText(host as FeedActivity, "Post atualizado", 0).show()
                    (dialogRef as AlertDialog).dismiss()
                    host.previewImage = null
                    host.captionInput = null
                    host.croppedImageUri = null
                    host.loadPosts()
                } else {
                    Toast.makeText(host as FeedActivity, signedUrl ?: "Falha ao atualizar", 0).show()
                }
            }
            else -> {
                // Both outcomes need a non-null signedUrl: on success it starts the download, and
                // on failure it is passed to the download options.
                val presenter = target as MultiTypeHolder
                val movieActivity = host as DetalhesFilmeActivity
                val itemRef = dialogRef as Ref.ObjectRef<ContentItem>
                presenter.dismissLoadingDialog()
                Log.d("SignedUrlDebug", "Movie download: got signedUrl=" + signedUrl)
                if (success) {
                    movieActivity.startDownload(itemRef.element, signedUrl!!)
                } else {
                    movieActivity.showDownloadOptions(itemRef.element, signedUrl!!)
                }
            }
        }
    }
}
