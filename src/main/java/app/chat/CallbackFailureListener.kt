/*
 * Turns a Task failure into callback(false); every kind value takes the same branch and the
 * exception is ignored.
 */
package app.chat

import com.google.android.gms.tasks.OnFailureListener

class CallbackFailureListener(
    private val callback: (Boolean) -> Unit,
    private val kind: Int
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> callback(false)
            1 -> callback(false)
            else -> callback(false)
        }
    }
}
