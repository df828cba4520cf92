package app.chat

import com.google.android.gms.tasks.OnSuccessListener

/** Forwards a task's result to callback; kind only tells the call sites apart. */
class SuccessListener(val callback: (Any?) -> Any?, val kind: Int) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        callback(result)
    }
}
