/*
 * Bundles deferred UI work for two screens into one Runnable: each public constructor records
 * which screen it targets, and run() casts the stored context and value back to the types that
 * constructor accepted before updating that screen.
 */
package app.callbacks2

import android.view.View
import android.widget.Toast
import com.valnoria.iptvmax.AdminContentsConfigActivity
import com.valnoria.iptvmax.FeedActivity

/**
 * The constructor sets the mode: 0 is an admin message, 1 is a feed delete result.
 */
class ActivityActionRunnable private constructor(
    private val mode: Int,
    private val flag: Boolean,
    private val value: Any?,
    private val context: Any?
) : Runnable {

    /**
     * Builds mode 0, where the message must be non-null because run() casts it to String, and a
     * true flag closes the screen after the toast.
     */
    constructor(
        activity: AdminContentsConfigActivity,
        value: String,
        flag: Boolean
    ) : this(0, flag, value, activity)

    /**
     * Builds mode 1, where flag reports whether the delete succeeded and value may be a null
     * error.
     */
    constructor(
        flag: Boolean,
        activity: FeedActivity,
        value: String?
    ) : this(1, flag, value, activity)

    override fun run() {
        when (mode) {
            0 -> {
                val activity = context as AdminContentsConfigActivity
                val msg = value as String
                activity.progress.visibility = View.GONE
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                if (flag) {
                    activity.finish()
                }
            }
            1 -> {
                val activity = context as FeedActivity
                val error = value as String?
                if (flag) {
                    Toast.makeText(activity, "Post excluído", Toast.LENGTH_SHORT).show()
                    // Reloads the feed so the deleted post drops out of the list.
                    activity.loadPosts()
                } else {
                    // A null error on failure falls back to a fixed default message.
                    Toast.makeText(activity, error ?: "Falha ao excluir", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
