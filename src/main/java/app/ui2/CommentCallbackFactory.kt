package app.ui2

import android.widget.Toast

/**
 * The comments sheet's reaction to a comment action (kind 0 edit, 1 delete): reloads the comments
 * on success, otherwise shows the error.
 */
fun CommentCallback(sheet: CommentsSheet, kind: Int): CommentCallback = { ok, error ->
    if (ok) {
        sheet.loadComments()
    } else {
        Toast.makeText(sheet.requireContext(), error ?: "Erro ao atualizar comentário", Toast.LENGTH_SHORT).show()
    }
}
