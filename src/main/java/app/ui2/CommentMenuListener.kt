/*
 * PopupMenu handler for a comment's edit and delete items, both shown as AlertDialogs on the
 * sheet's context. Edit is gated by isAuthor and delete by canManage. An item the user may not use
 * still returns true, so the click counts as handled but nothing opens. Any other item returns
 * false.
 */
package app.ui2

import android.view.MenuItem
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import app.callbacks2.ActionClickListener
import app.callbacks2.DialogClickHandler2
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.Comment

/**
 * Edit/delete menu of a comment. Edit (author only) opens a dialog whose save button runs
 * ActionClickListener 3; delete asks for confirmation and runs DialogClickHandler2 10.
 */
class CommentMenuListener(
    val isAuthor: Boolean,
    val sheet: CommentsSheet,
    val comment: Comment,
    val canManage: Boolean
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // requireContext throws IllegalStateException if the sheet is no longer attached to a
        // context.
        val context = sheet.requireContext()
        return when (item.itemId) {
            R.id.action_edit -> {
                if (isAuthor) {
                    // The field is prefilled with the current text and wrapped in a
                    // TextInputLayout. The save listener receives the field, the layout, the
                    // sheet, the comment and the dialog.
                    val inputLayout = TextInputLayout(context)
                    val input = TextInputEditText(context)
                    input.setText(comment.text)
                    inputLayout.addView(input)
                    val dialog = AlertDialog.Builder(context)
                        .setTitle("Editar comentário")
                        .setView(inputLayout)
                        .setPositiveButton("Salvar", null)
                        .setNegativeButton("Cancelar", null)
                        .create()
                    dialog.show()
                    // Set after show so a blank text keeps the dialog open with the error.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(ActionClickListener(input, inputLayout, sheet, comment, dialog, 3))
                }
                true
            }
            R.id.action_delete -> {
                if (canManage) {
                    // Confirming passes the sheet and comment to DialogClickHandler2 kind 10;
                    // Cancelar only closes the dialog.
                    AlertDialog.Builder(context)
                        .setTitle("Excluir comentário")
                        .setMessage("Excluir este comentário e as respostas?")
                        .setPositiveButton("Excluir", DialogClickHandler2(10, sheet, comment))
                        .setNegativeButton("Cancelar", null)
                        .show()
                }
                true
            }
            else -> false
        }
    }
}
