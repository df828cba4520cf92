/*
 * Handles the feed screen's post-creation clicks, with the action code given at construction
 * choosing the behaviour. Action 0 builds the "Novo post" dialog, resets the draft fields kept on
 * FeedActivity and wires the dialog's buttons to new FeedActionListener instances with codes 1 to
 * 3 and to other listeners for clearing and publishing. Action 1 shows an attachment popup, 2 and
 * 3 start SearchActivity or CanaisActivity in selection mode for a result, 4 opens an image
 * chooser through pickerLauncher, and any other code opens SearchActivity plainly.
 */
package app.callbacks2

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.SearchActivity

/**
 * activity is shared by every listener created here, so all of them read and write the same draft
 * fields on it.
 */
class FeedActionListener(val activity: FeedActivity, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val code = FeedActivity.UNSET_CODE
                val dialogView =
                    activity.layoutInflater.inflate(R.layout.dialog_create_post, null as ViewGroup?)
                val imgPreview = dialogView.findViewById<ImageView>(R.id.imageViewPreview)
                val edtTxt = dialogView.findViewById<TextInputEditText>(R.id.editTextBubble)
                val btnAttach = dialogView.findViewById<MaterialButton>(R.id.bntAddAnexo)
                val btnGif = dialogView.findViewById<MaterialButton>(R.id.bntAddGif)
                val btnContent = dialogView.findViewById<MaterialButton>(R.id.buttonLinkContent)
                val txtBadge = dialogView.findViewById<TextView>(R.id.textViewMentionBadge)
                val btnClear = dialogView.findViewById<MaterialButton>(R.id.buttonClearMention)
                val btnPublish = dialogView.findViewById<MaterialButton>(R.id.bntAddPost)
                // The preview and caption views are kept on the activity so code running after
                // this click returns can reach them; the reset that follows drops any image, media
                // type or mention left from an earlier dialog, so each new post starts empty.
                activity.previewImage = imgPreview
                activity.captionInput = edtTxt
                activity.croppedImageUri = null
                activity.mediaType = null
                activity.mentionType = null
                activity.mentionId = null
                activity.mentionTitle = null
                activity.mentionPosterUrl = null
                // The preview stays empty and hidden until an image is chosen.
                imgPreview.setImageDrawable(null as Drawable?)
                imgPreview.setVisibility(View.GONE)
                val alertDialog =
                    AlertDialog.Builder(activity).setTitle("Novo post").setView(dialogView)
                        .setCancelable(true).create()
                // The dialog is stored in mentionContainer before the buttons are wired, so
                // listeners that need it can read it from the activity.
                activity.mentionContainer = alertDialog
                // buttonLinkContent gets code 1 (attachment popup), bntAddAnexo code 2 (content
                // search) and bntAddGif code 3 (channel selection).
                btnContent.setOnClickListener(FeedActionListener(activity, 1))
                btnAttach.setOnClickListener(FeedActionListener(activity, 2))
                btnGif.setOnClickListener(FeedActionListener(activity, 3))
                btnClear.setOnClickListener(
                    ClearSelectionClickListener(
                        activity,
                        alertDialog,
                        0
                    )
                )
                // MultiClickListener receives code 4 together with the publish button and the
                // dialog it belongs to.
                btnPublish.setOnClickListener(
                    MultiClickListener(
                        activity,
                        4,
                        btnPublish,
                        alertDialog
                    )
                )
                alertDialog.show()
            }

            1 -> {
                val code = FeedActivity.UNSET_CODE
                // The popup is anchored to the clicked view; item ids 1, 2 and 3 (Imagem, GIF,
                // Vídeo) are what AttachmentMenuListener receives, and the order values 0 to 2
                // keep that listing order.
                val popupMenu = PopupMenu(activity, view)
                popupMenu.getMenu().add(0, 1, 0, "Imagem");
                popupMenu.getMenu().add(0, 2, 1, "GIF");
                popupMenu.getMenu().add(0, 3, 2, "Vídeo");
                popupMenu.setOnMenuItemClickListener(AttachmentMenuListener(activity))
                popupMenu.show()
            }

            2 -> {
                val code = FeedActivity.UNSET_CODE
                // The chosen content comes back to the activity's onActivityResult under
                // mentionRequestCode, which lets it be told apart from a channel picked under
                // channelRequestCode in action 3.
                activity.startActivityForResult(
                    Intent(activity, SearchActivity::class.java).putExtra("select_mode", true)
                        .putExtra("select_type", "content"), activity.mentionRequestCode
                )
            }

            3 -> {
                val code = FeedActivity.UNSET_CODE
                activity.startActivityForResult(
                    Intent(
                        activity,
                        CanaisActivity::class.java
                    ).putExtra("select_mode", true), activity.channelRequestCode
                )
            }

            4 -> {
                val code = FeedActivity.UNSET_CODE
                val intent = Intent("android.intent.action.GET_CONTENT")
                intent.setType("image/*")
                val createChooser = Intent.createChooser(intent, "Escolher nova imagem")
                activity.pickerLauncher.launch(createChooser)
                // launch() returns at once, so mediaType is already "image" while the picker is
                // still open, whatever the user then picks or cancels.
                activity.mediaType = "image"
            }

            else -> {
                val code = FeedActivity.UNSET_CODE
                // Any unlisted action code, including one above 4, opens SearchActivity without
                // selection extras.
                activity.startActivity(Intent(activity, SearchActivity::class.java))
            }
        }
    }
}
