package app.callbacks2

import android.widget.Toast
import com.valnoria.iptvmax.FeedActivity

/**
 * UI-thread end of a post action (FeedResultCallback mode 0, e.g. deleting a post): on success
 * tells the user and reloads the feed, otherwise shows the error.
 */
class Actor(val success: Boolean, val activity: FeedActivity, val message: String?) : Runnable {
    override fun run() {
        if (success) {
            Toast.makeText(activity, message ?: "Post excluído", Toast.LENGTH_SHORT).show()
            activity.loadPosts()
        } else {
            Toast.makeText(activity, message ?: "Erro ao excluir post", Toast.LENGTH_SHORT).show()
        }
    }
}
