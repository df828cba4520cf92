/*
 * Runs one of two callbacks, chosen by a kind code that each public constructor fixes, so every
 * field means something different per kind. Kind 0 takes an admin token result: if the token is
 * null or empty it clears the activity's loading state and shows a toast, otherwise it starts a
 * NotificationSender on a new thread with that token. Kind 1 takes a display name, builds a
 * comment map and adds it under the topic document's "comments" collection. It then attaches
 * success and failure listeners to that write.
 */
package app.callbacks2

import android.widget.Toast
import app.chat.FeedRepository
import app.callbacks2.SuccessDispatcher2 as SuccessListenerAdapter
import app.callbacks2.DispatchingFailureListener as GenericFailureListener
import callbacks.ChatCallback as CommentAddedCallback
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.firestore.FieldValue
import com.valnoria.iptvmax.NotificationsActivity
import java.io.Serializable
import org.json.JSONObject

/**
 * Private, so only the two public constructors below can set kind, and the casts in invoke match
 * the types each of them passes.
 */
class CommentPostCallback private constructor(
    val kind: Int,
    val target: Any?,
    val payload: String,
    val pageName: String,
    val subset: Any?,
    val fileName: Serializable?,
    val dialog: Any?
) : (Any?) -> Any? {

    /**
     * Kind 0 stores message as payload, releaseUrl as pageName, newLine as subset, locales as
     * fileName and rng as dialog.
     */
    constructor(activity: NotificationsActivity, newLine: List<*>, message: String, releaseUrl: String, locales: kotlin.jvm.internal.Ref.ObjectRef<*>, rng: JSONObject) : this(0, activity, message, releaseUrl, newLine, locales, rng)

    /**
     * Kind 1 stores text as payload, source as subset, topic as fileName and dialog as dialog.
     */
    constructor(user: FirebaseUser, text: String, pageName: String, source: FeedRepository, topic: String, dialog: CommentSubmitCallback) : this(1, user, text, pageName, source, topic, dialog)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val activity = target as NotificationsActivity
                val newLine = subset as List<*>
                val token = p1 as GetTokenResult
                val adminToken = token.token
                // isNullOrEmpty treats a null token and a "" token the same way, so neither
                // reaches the sender.
                if (adminToken.isNullOrEmpty()) {
                    activity.setLoading(false)
                    Toast.makeText(activity, "Falha ao obter token do admin", Toast.LENGTH_SHORT).show()
                } else {
                    Thread(NotificationSender(newLine as List<String>, payload, pageName, fileName as kotlin.jvm.internal.Ref.ObjectRef<*>, dialog as JSONObject, activity, adminToken)).start()
                }
            }
            else -> {
                val user = target as FirebaseUser
                val text = payload
                val source = subset as FeedRepository
                val topic = fileName as String
                val srtFileName = dialog as CommentSubmitCallback
                val effectiveName = p1 as String
                val authorId = user.uid
                // The comment starts with 0 likes, an empty likedBy list and edited false.
                // createdAt is a server timestamp, so the stored time comes from Firestore and not
                // from the device clock.
                val map = hashMapOf<String, Any?>("authorId" to authorId, "authorName" to effectiveName, "text" to text, "parentId" to pageName, "createdAt" to FieldValue.serverTimestamp(), "likesCount" to 0L, "likedBy" to emptyList<String>(), "edited" to false)
                val task = source.firestore.document(topic).collection("comments").add(mapOf("data" to map))
                val onAdded = CommentAddedCallback(source, 18, topic, srtFileName)
                // On success the adapter hands off to the comment-added callback. On failure the
                // submit callback is told through the failure listener.
                task.addOnSuccessListener(SuccessListenerAdapter(onAdded, 22)).addOnFailureListener(GenericFailureListener(srtFileName, 18))
            }
        }
        return Unit
    }
}
