package repository

import android.util.Log
import app.chat.ChatRepository
import com.google.android.gms.tasks.OnFailureListener

/** The chat room photo URL could not be written: logs it and reports failure. */
class UpdateFailureListener(
    val repository: ChatRepository,
    val onResult: (Any?) -> Any?,
    val kind: Int
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e(repository.logTag, "setRoomPhoto: update failed", e)
        onResult(false)
    }
}
