/*
 * Reports a failed comment deletion to the callback. In mode 0 the failure is passed on as (true,
 * null); any other mode passes false with the exception message, or a fixed fallback text if there
 * is none.
 */
package app.chat

import app.ui2.CommentCallback
import com.google.android.gms.tasks.OnFailureListener

class CommentDeleteFailureListener : OnFailureListener {
  val callback: CommentCallback
  val mode: Int

  constructor(callback: CommentCallback, mode: Int) {
    this.callback = callback
    this.mode = mode
  }

  override
  fun onFailure(e: Exception) {
    when (mode) {
      0 -> callback.invoke(true, null)
      else -> {
        val message = e.message ?: "Erro ao excluir comentário"
        callback.invoke(false, message)
      }
    }
  }
}
