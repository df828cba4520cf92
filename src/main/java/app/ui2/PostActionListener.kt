/*
 * Handles one click on a feed post, and kind picks the action: 0 likes the post, 1 opens its
 * comments sheet, and any other value opens the post's popup menu. The host feed adapter supplies
 * the activity through target and, for likes, its repository. Liking and the menu first send a
 * signed-out user to LoginActivity instead.
 */
package app.ui2

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import androidx.fragment.app.FragmentActivity
import app.callbacks.CallbackDispatcher
import app.callbacks2.DispatchingFailureListener
import app.callbacks2.FeedPostMenuListener
import app.callbacks2.LikeUpdateCallback
import app.callbacks2.SuccessDispatcher2
import app.chat.LikeTransaction
import com.google.firebase.auth.FirebaseAuth
import com.valnoria.iptvmax.LoginActivity
import com.valnoria.iptvmax.model.Post

class PostActionListener(val host: ErrorCallbackWrapper, val post: Post, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.kind) {
            0 -> {
                val feedActivity = this.host.target
                if (FirebaseAuth.getInstance().currentUser == null) {
                    feedActivity.startActivity(Intent(feedActivity, LoginActivity::class.java))
                } else {
                    val repo = feedActivity.repo
                    val postId = this.post.id
                    val callback = LikeUpdateCallback(0, feedActivity, this.post)
                    // The repository's own auth is checked again. With no user there, the callback
                    // gets false and null and no transaction runs.
                    val currentUser = repo.auth.currentUser
                    if (currentUser == null) {
                        callback.invoke(false, null)
                    } else {
                        val reference = repo.posts.document(postId)
                        // The like runs as a Firestore transaction on the post's document. Success
                        // and failure both reach the same LikeUpdateCallback through their
                        // dispatchers.
                        val task = repo.firestore.runTransaction(LikeTransaction(reference, currentUser, 1))
                        val onSuccess = CallbackDispatcher(callback, 24)
                        task.addOnSuccessListener(SuccessDispatcher2(onSuccess, 17))
                            .addOnFailureListener(DispatchingFailureListener(callback, 15))
                    }
                }
            }
            1 -> {
                val activity: FragmentActivity = this.host.target
                val commentsSheet = CommentsSheet()
                val bundle = Bundle()
                bundle.putString("post_id", this.post.id)
                commentsSheet.arguments = bundle
                // The fragment tag includes the post id, so each post's sheet is shown under its
                // own tag.
                commentsSheet.show(activity.supportFragmentManager, "comments_${post.id}")
            }
            else -> {
                val feedActivity = this.host.target
                if (FirebaseAuth.getInstance().currentUser == null) {
                    feedActivity.startActivity(Intent(feedActivity, LoginActivity::class.java))
                } else {
                    // The menu is anchored to the clicked view, and its item clicks go to
                    // FeedPostMenuListener with this post.
                    val popupMenu = PopupMenu(feedActivity, view)
                    popupMenu.menuInflater.inflate(2131689474, popupMenu.menu)
                    popupMenu.setOnMenuItemClickListener(FeedPostMenuListener(feedActivity, this.post))
                    popupMenu.show()
                }
            }
        }
    }
}

/** The feed adapter, as this listener names its host. */
private typealias ErrorCallbackWrapper = FeedAdapter
