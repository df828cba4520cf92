/*
 * Handles the options popup of a feed post. Edit opens a dialog filled with the post's caption and
 * image, and delete asks for confirmation before anything runs. The edit path writes the dialog's
 * preview, caption field and the dialog itself into activity fields and clears croppedImageUri.
 * This way the activity's state points at this dialog and not at whatever an earlier edit left
 * there.
 */
package app.callbacks2

import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.ui.ClickHandler
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.Post

class FeedPostMenuListener(
    private val activity: FeedActivity,
    private val post: Post,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
            // Handled ids return true; any other id returns false and stays unhandled.
            when (item.itemId) {
                R.id.action_edit -> {
                    // Inflated with a null parent because setView on the dialog attaches the view.
                    val dialogView = activity.layoutInflater.inflate(R.layout.dialog_edit_post, null)
                    val previewEdit = dialogView.findViewById<ImageView>(R.id.previewEdit)
                    val captionEdit = dialogView.findViewById<TextInputEditText>(R.id.captionEdit)
                    val btnCamera = dialogView.findViewById<MaterialButton>(R.id.btnCamera)
                    val btnRemoveImage = dialogView.findViewById<MaterialButton>(R.id.btnRemoveImage)
                    val btnSave = dialogView.findViewById<MaterialButton>(R.id.btnSave)
                    activity.previewImage = previewEdit
                    activity.captionInput = captionEdit
                    activity.croppedImageUri = null
                    captionEdit.setText(post.caption)
                    // A null or blank imageUrl hides the preview and clears its drawable.
                    // Otherwise Glide loads the image center-cropped and uses the placeholder both
                    // while loading and on error.
                    val imageUrl = post.imageUrl
                    if (imageUrl == null || imageUrl.isBlank()) {
                        previewEdit.visibility = View.GONE
                        previewEdit.setImageDrawable(null)
                    } else {
                        previewEdit.visibility = View.VISIBLE
                        Glide.with(activity)
                            .load(post.imageUrl)
                            .placeholder(R.drawable.ic_image_placeholder)
                            .error(R.drawable.ic_image_placeholder)
                            .centerCrop()
                            .into(previewEdit)
                    }
                    // create() is used instead of show() so the dialog object exists before the
                    // listeners that take it are built; show() comes last.
                    val dialog = AlertDialogBuilder(activity)
                        .setTitle("Editar post")
                        .setView(dialogView)
                        .setCancelable(true)
                        .create()
                    activity.mentionContainer = dialog
                    // The camera, remove-image and save buttons hand off to listener classes, each
                    // with a mode number; only the save handler gets the post and its button.
                    btnCamera.setOnClickListener(FeedActionListener(activity, 4))
                    btnRemoveImage.setOnClickListener(ClearSelectionClickListener(activity, dialog, 1))
                    btnSave.setOnClickListener(ClickHandler(activity, btnSave, post, dialog, 1))
                    dialog.show()
                    return true
                }
                R.id.action_delete -> {
                    // Deletion starts only from the positive button, through DialogClickHandler2
                    // with the post; Cancelar has no listener and just closes the dialog.
                    AlertDialogBuilder(activity)
                        .setTitle("Excluir post")
                        .setMessage("Tem certeza que deseja excluir este post?")
                        .setPositiveButton("Excluir", DialogClickHandler2(2, post, activity))
                        .setNegativeButton("Cancelar", null)
                        .show()
                    return true
                }
                else -> return false
            }
    }
}
