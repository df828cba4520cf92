package app.callbacks2

import app.chat.FeedRepository
import app.ui2.CommentCallback
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.QuerySnapshot

/**
 * Replies of a comment were found: deletes them and the comment in one batch, lowers the post's
 * data.commentsCount by as many, then reports to the comments sheet.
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
        batch.update(repo.posts.document(postId), "data.commentsCount", FieldValue.increment(-removed))
        batch.commit()
            .addOnSuccessListener { callback.invoke(true, null) }
            .addOnFailureListener { e -> callback.invoke(false, e.message ?: "Erro ao excluir comentário") }
    }
}
