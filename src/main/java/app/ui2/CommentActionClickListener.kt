/*
 * Handles taps on a comment row's controls, and the constructor's action code decides what
 * happens: 0 runs the like transaction, 1 starts a reply, and any other value opens the
 * edit/delete menu. All three read shared state from the host adapter's fragment: the repository
 * and post id for a like, the reply target fields and the comment input for a reply, and the admin
 * flag for the menu. A like or a reply from a signed-out user opens LoginActivity instead. A like
 * runs a Firestore transaction on the comment document and reports success or failure through
 * LikeUpdateCallback.
 */
package app.ui2

import app.callbacks2.LikeUpdateCallback
import app.chat.LikeTransaction as CommentTransactionFunction

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.valnoria.iptvmax.LoginActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.Comment

class CommentActionClickListener(val host: CommentAdapter2, val comment: Comment, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // curtir
            0 -> {
                val fragment = host.fragment
                if (FirebaseAuth.getInstance().currentUser == null) {
                    fragment.startActivity(Intent(fragment.requireContext(), LoginActivity::class.java))
                } else {
                    val repo = fragment.repo
                    val postId = fragment.postId
                    val commentId = comment.id
                    val callback = LikeUpdateCallback(1, fragment, comment)
                    // The user is read again from the repository's auth. If it is null, the
                    // callback gets (false, null) and no transaction starts.
                    val currentUser: FirebaseUser? = repo.auth.currentUser
                    if (currentUser == null) {
                        callback.invoke(false, null)
                    } else {
                        // The target is this comment's document in the comments subcollection of
                        // the post given by the fragment's postId.
                        val reference = repo.posts.document(postId).collection("comments").document(commentId)
                        val task = repo.firestore.runTransaction(CommentTransactionFunction(reference, currentUser, 0))
                        // On success the transaction's result goes to the callback with true. Any
                        // failure sends false and null, so the callback handles both outcomes.
                        task.addOnSuccessListener { result -> callback.invoke(true, result) }
                            .addOnFailureListener { callback.invoke(false, null) }
                    }
                }
            }

            // responder
            1 -> {
                val fragment = host.fragment
                if (FirebaseAuth.getInstance().currentUser == null) {
                    fragment.startActivity(Intent(fragment.requireContext(), LoginActivity::class.java))
                } else {
                    val parentId = comment.parentId
                    // Replies stay one level deep. Replying to a reply reuses that reply's
                    // parentId, while replying to a top-level comment uses the comment's own id.
                    fragment.replyParentId = parentId ?: comment.id
                    val authorName = comment.authorName
                    // A blank author name falls back to the generic label, and the mention and the
                    // input hint both use the resulting value.
                    fragment.replyToName = if (authorName.isBlank()) "Usuário" else authorName
                    // The input field is looked up only while the fragment has a view. Without
                    // one, only the reply target fields change.
                    val root = fragment.view
                    if (root != null) {
                        val input = root.findViewById<EditText>(R.id.etComment)
                        if (input != null) {
                            val mention = "@" + fragment.replyToName + " "
                            val current: Editable? = input.text
                            // Example with reply name Name: the text "ok" becomes "@Name ok", text
                            // already starting with "@Name " is left as it is, and an empty or
                            // whitespace-only field is replaced by "@Name ".
                            if (current != null && !current.isBlank()) {
                                // só acrescenta a menção se o texto ainda não começa com ela
                                if (!input.text.toString().startsWith(mention, false)) {
                                    input.setText(mention + input.text)
                                }
                            } else {
                                input.setText(mention)
                            }
                            val typed: CharSequence? = input.text
                            // The cursor moves to the end, so typing continues after the mention.
                            input.setSelection(typed?.length ?: 0)
                            input.hint = fragment.getString(R.string.replying_to, fragment.replyToName)
                            input.requestFocus()
                            val manager = fragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            // The keyboard is requested only if the fragment still has a context;
                            // otherwise the safe cast yields null and nothing happens.
                            manager?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
                        }
                    }
                }
            }

            // menu editar/excluir
            else -> {
                val fragment = host.fragment
                // This branch uses the clicked view as the anchor for the popup.
                val anchor = v!!
                val currentUser = FirebaseAuth.getInstance().currentUser
                val uid = currentUser?.uid
                var canManage = true
                // Only a signed-in user whose uid equals the comment's authorId counts as the
                // author. A signed-out user never does, so for them only the admin flag matters.
                val isAuthor = uid != null && uid == comment.authorId
                // Authors and admins may manage the comment; anyone else only sees the toast.
                if (!isAuthor && !fragment.isAdmin) {
                    canManage = false
                }
                if (!canManage) {
                    Toast.makeText(fragment.requireContext(),
                        "Você não pode editar/excluir este comentário", Toast.LENGTH_SHORT).show()
                } else {
                    val menu = PopupMenu(fragment.requireContext(), anchor)
                    menu.menuInflater.inflate(R.menu.comment_actions, menu.menu)
                    // só o autor pode editar
                    if (!isAuthor) {
                        // An admin who is not the author still gets the menu, but without the edit
                        // item.
                        val item: MenuItem? = menu.menu.findItem(R.id.action_edit)
                        item?.isVisible = false
                    }
                    // The author and permission flags are handed to the menu listener along with
                    // the fragment and the comment.
                    menu.setOnMenuItemClickListener(CommentMenuListener(isAuthor, fragment, comment, canManage))
                    menu.show()
                }
            }
        }
    }
}
