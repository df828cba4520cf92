package app.chat

import app.callbacks2.FeedResultCallback
import com.google.android.gms.tasks.OnSuccessListener

/**
 * A post (and its media, if any) was deleted: reports success to the feed's post-action callback.
 * Used as a function or straight as a task's success listener.
 */
class PostDeleteCallback(val callback: FeedResultCallback, val mode: Int) : (Any?) -> Any?, OnSuccessListener<Any?> {
    override fun invoke(result: Any?): Any? {
        callback.invoke(true, null)
        return Unit
    }

    override fun onSuccess(result: Any?) {
        invoke(result)
    }
}
