package app.callbacks2

import app.chat.FeedRepository
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FieldValue

/**
 * Runs once the author's profile name is known: adds the comment (a reply when parentId is set)
 * under posts/{postId}/comments, bumps the post's data.commentsCount and reports to onSent as
 * (true, null) or (false, message).
 */
class AddCommentCallback(
    private val user: FirebaseUser,
    private val text: String,
    private val parentId: String?,
    private val repo: FeedRepository,
    private val postId: String,
    private val onSent: (Boolean, String?) -> Unit
) : (String) -> Unit {
    override fun invoke(authorName: String) {
        val data = hashMapOf<String, Any?>(
            "authorId" to user.uid,
            "authorName" to authorName,
            "text" to text,
            "parentId" to parentId,
            "createdAt" to FieldValue.serverTimestamp(),
            "likesCount" to 0L,
            "likedBy" to emptyList<String>(),
            "edited" to false
        )
        repo.posts.document(postId).collection("comments").add(mapOf("data" to data))
            .addOnSuccessListener {
                repo.posts.document(postId).update("data.commentsCount", FieldValue.increment(1L))
                onSent(true, null)
            }
            .addOnFailureListener { e -> onSent(false, e.message ?: "Erro ao comentar") }
    }
}
