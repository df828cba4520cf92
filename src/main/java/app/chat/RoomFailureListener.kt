/*
 * Logs a failed room Task under the repository's logTag and reports callback(false); kind 0 is
 * logged as a setRoomPhoto update, any other kind as a sendMessage failure.
 */
package app.chat

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

class RoomFailureListener(
    private val repository: ChatRepository,
    private val callback: (Boolean) -> Unit,
    private val kind: Int
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {
                Log.e(repository.logTag, "setRoomPhoto: update failed", e)
                callback(false)
            }
            else -> {
                Log.e(repository.logTag, "sendMessage: failure", e)
                callback(false)
            }
        }
    }
}
