/*
 * Reports a failed post update to the callback as (false, message), using the exception's message
 * or a fixed fallback text when it has none.
 */
package app.chat

import app.callbacks2.FeedUpdateCallback
import com.google.android.gms.tasks.OnFailureListener

class PostUpdateFailureListener : OnFailureListener {
  val mode: Int
  val callback: FeedUpdateCallback

  constructor(callback: FeedUpdateCallback, mode: Int) {
    this.mode = mode
    this.callback = callback
  }

  override
  fun onFailure(e: Exception) {
    val message = e.message ?: "Erro ao atualizar post"
    callback.invoke(false, message)
  }
}
