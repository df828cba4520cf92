/*
 * Reports a failed post deletion to the callback as (false, message), using the exception message
 * or a fixed fallback text.
 */
package app.chat

import app.callbacks2.FeedResultCallback
import com.google.android.gms.tasks.OnFailureListener

class PostDeleteFailureListener : OnFailureListener {
  val mode: Int
  val callback: FeedResultCallback

  constructor(callback: FeedResultCallback, mode: Int) {
    this.mode = mode
    this.callback = callback
  }

  override
  fun onFailure(e: Exception) {
    val message = e.message ?: "Erro ao excluir post"
    callback.invoke(false, message)
  }
}
