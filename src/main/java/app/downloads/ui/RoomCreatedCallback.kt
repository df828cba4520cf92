package app.downloads.ui

import android.util.Log
import app.chat.ChatRepository
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentReference

/** A chat room document was added: logs its id and reports success. */
class RoomCreatedCallback(
    val kind: Int,
    val repository: ChatRepository,
    val callback: (Boolean) -> Unit
) : OnSuccessListener<DocumentReference> {
    override fun onSuccess(ref: DocumentReference) {
        Log.d(repository.logTag, "createRoom: created id=${ref.id}")
        callback(true)
    }
}
