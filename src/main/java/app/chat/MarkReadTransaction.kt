/*
 * Records, inside a Firestore transaction, the first time a user read a document, as a server
 * timestamp under data.readBy.
 */
package app.chat

import android.util.Log
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Transaction

class MarkReadTransaction(
    private val roomRef: DocumentReference,
    private val uid: String,
    private val repository: ChatRepository
) : Transaction.Function<Void?> {

    @Throws(FirebaseFirestoreException::class)
    override fun apply(tx: Transaction): Void? {
        val snap = tx.get(roomRef)
        val data = snap.get("data") as? Map<*, *> ?: emptyMap<String, Any?>()
        val readBy = data["readBy"] as? Map<*, *> ?: emptyMap<String, Any?>()
        // containsKey is used, so a uid already present, even with a null value, is skipped and
        // its first read time is kept.
        if (!readBy.containsKey(uid)) {
            Log.v(repository.logTag, "markMessageRead: updating readBy for \$uid")
            // The uid becomes a field path segment: uid u1 writes data.readBy.u1.
            tx.update(
                roomRef,
                mapOf(
                    "data.readBy.$uid" to FieldValue.serverTimestamp()
                )
            )
        } else {
            Log.v(repository.logTag, "markMessageRead: already set for \$uid, skipping")
        }
        return null
    }
}
