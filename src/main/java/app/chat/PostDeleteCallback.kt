package app.chat

import app.callbacks2.FeedResultCallback

/** A post (and its media, if any) was deleted: reports success to the feed's post-action callback. */
class PostDeleteCallback(val callback: FeedResultCallback, val mode: Int) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        callback.invoke(true, null)
        return Unit
    }
}
