/*
 * Applies the result of a like toggle or of a token fetch, chosen by kind, and casts target and
 * payload to what each case needs. Kinds 0 and 1 take a reverted flag and the server's liked
 * state. When the flag is set, they replace the post in the feed adapter, or the comment in both
 * the comment list and the row list of the comments sheet. The replacement carries the server
 * state and a corrected count, and the changed row is then notified. Any other kind stores two
 * token strings in preferences and posts the payload callback to the main thread.
 */
package app.callbacks2

import android.util.Log
import androidx.core.content.edit
import app.media.ShowAdCallback
import app.media.TokenManager
import app.ui2.CommentNode
import app.ui2.CommentsSheet
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.model.Comment
import com.valnoria.iptvmax.model.Post

class LikeUpdateCallback(
    private val kind: Int,
    private val target: Any,
    private val payload: Any,
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val result = Unit
        when (kind) {
            0 -> {
                val activity = target as FeedActivity
                val post = payload as Post
                // When this flag is false, the case changes nothing.
                val reverted = p1 as Boolean
                val actualLiked = p2 as Boolean?
                if (reverted) {
                    val adapter = activity.adapter
                    val postId = post.id
                    var serverLiked = false
                    // A null server state counts as not liked.
                    if (actualLiked == true) serverLiked = true

                    val list = adapter.posts
                    val index = list.indexOfFirst { x -> x.id == postId }
                    if (index >= 0) {
                        val current = list[index]
                        // The count moves only when the local flag differs from the server. Local
                        // true and server false gives -1, so 5 likes become 4. Local false and
                        // server true gives +1, and equal flags give 0.
                        var countDelta = -1
                        if (serverLiked && !current.likedByMe) countDelta = 1
                        else if (serverLiked || !current.likedByMe) countDelta = 0

                        val newCopy = current.copy(
                            likesCount = current.likesCount + countDelta,
                            likedByMe = serverLiked
                        )
                        list[index] = newCopy
                        adapter.notifyItemChanged(index)
                    }
                }
            }

            1 -> {
                val sheet = target as CommentsSheet
                val comment = payload as Comment
                val reverted = p1 as Boolean
                val actualLiked = p2 as Boolean?
                if (reverted) {
                    val adapter = sheet.adapter
                    val commentId = comment.id
                    var serverLiked = false
                    if (actualLiked == true) serverLiked = true

                    // A comment lives in two lists. The copy made for the flat list is reused for
                    // its row, so both lists show the same count.
                    var updated = null as Comment?
                    val commentsList = adapter.comments
                    val rowsList = adapter.rows

                    val idx = commentsList.indexOfFirst { x -> x.id == commentId }
                    if (idx >= 0) {
                        val c = commentsList[idx]
                        var delta = 0
                        if (serverLiked && !c.likedByMe) delta = 1
                        else if (!serverLiked && c.likedByMe) delta = -1
                        val asNewCopy = c.copy(
                            likesCount = c.likesCount + delta,
                            likedByMe = serverLiked
                        )
                        updated = asNewCopy
                        commentsList[idx] = asNewCopy
                    }

                    val rIndex = rowsList.indexOfFirst {
                        it is CommentNode && it.comment.id == commentId
                    }
                    if (rIndex >= 0) {
                        val node = rowsList[rIndex] as CommentNode
                        var c2 = updated
                        // If the comment is missing from the flat list, the delta is worked out
                        // again from the row's own copy of the comment.
                        if (c2 == null) {
                            val old = node.comment
                            var delta = 0
                            if (serverLiked && !old.likedByMe) delta = 1
                            else if (!serverLiked && old.likedByMe) delta = -1
                            val asOld = old.copy(
                                likesCount = old.likesCount + delta,
                                likedByMe = serverLiked
                            )
                            c2 = asOld
                        }
                        // The node keeps its nesting level; only the comment inside it is
                        // replaced.
                        val asNodeCopy = CommentNode(c2!!, node.level)
                        rowsList[rIndex] = asNodeCopy
                        adapter.notifyItemChanged(rIndex)
                    }
                }
            }

            else -> {
                // Here p1 and p2 must be non-null strings, or the casts in the log line throw.
                val player = target as TokenManager
                @Suppress("UNCHECKED_CAST")
                val callback = payload as () -> Unit
                // Only the lengths of the tokens are logged, never their values.
                Log.d(
                    "TokenManager",
                    "fetchTokensFromFunction OK: secret.len=${(p1 as String).length} channel.len=${(p2 as String).length}"
                )
                // The androidx edit block applies its changes asynchronously by default, with
                // commit set to false.
                player.tokenStore.edit {
                    putString("playflix_secret", p1)
                    putString("channel_token", p2)
                }
                // The callback is posted only after both values have been queued for storage.
                TokenManager.runOnMainThread(ShowAdCallback(4, callback))
            }
        }
        return result
    }
}
