/*
 * Adapts a task failure listener to a one-argument callback: modes 0 to 2 pass false, while any
 * other mode passes the exception itself.
 */
package app.callbacks2

import com.google.android.gms.tasks.OnFailureListener

@Suppress("UNCHECKED_CAST")
class FailureForwarder(callback: (Nothing) -> Any?,
    private val i: Int
) : OnFailureListener {
    private val callback = callback as (Any?) -> Any?

    override fun onFailure(e: Exception) {
        when(i) {
            0 -> callback.invoke(false)
            1 -> callback.invoke(false)
            2 -> callback.invoke(false)
            else -> callback.invoke(e)
        }
    }
}
