package app.downloads.ui

import android.util.Log
import app.chat.ChatRepository
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentReference

/** A chat room document was added: logs its id and hands it on as the success result. */
class RoomCreatedCallback(
    val kind: Int,
    val repository: ChatRepository,
    val callback: (String) -> Unit
) : OnSuccessListener<DocumentReference> {
    override fun onSuccess(ref: DocumentReference) {
        Log.d(repository.logTag, "createRoom: created id=${ref.id}")
        callback(ref.id)
    }
}
