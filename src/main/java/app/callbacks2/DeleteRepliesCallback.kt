package app.callbacks2

import app.chat.FeedRepository
import app.ui2.CommentCallback
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.QuerySnapshot

/**
 * Replies of a comment were found: deletes them and the comment in one batch, then lowers the
 * post's data.commentsCount by as many and reports to the comments sheet.
 */
class DeleteRepliesCallback(
    val repo: FeedRepository,
    val comments: CollectionReference,
    val commentId: String,
    val postId: String,
    val callback: CommentCallback
) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(replies: QuerySnapshot) {
        val batch = repo.firestore.batch()
        for (doc in replies.documents) batch.delete(doc.reference)
        batch.delete(comments.document(commentId))
        val removed = replies.documents.size + 1L
        batch.commit()
            .addOnSuccessListener {
                repo.posts.document(postId).update("data.commentsCount", FieldValue.increment(-removed))
                callback.invoke(true, null)
            }
            .addOnFailureListener { e -> callback.invoke(false, e.message ?: "Erro ao excluir comentário") }
    }
}
