package app.callbacks2

import app.callbacks1.ResultCallback
import com.google.android.gms.tasks.OnFailureListener

class FailureForwarder(private val callback: ResultCallback,
    private val i: Int
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        // Modes 0 to 2 report failure as false. Any other mode forwards the exception itself.
        when(i) {
            0 -> callback.invoke(false)
            1 -> callback.invoke(false)
            2 -> callback.invoke(false)
            else -> callback.invoke(e)
        }
    }
}
