/*
 * Adds a user to a document's data.deliveredTo array inside a Firestore transaction, skipping the
 * write when the uid is already listed.
 */
package app.chat

import android.util.Log
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Transaction

class MarkDeliveredTransaction(
    private val roomRef: DocumentReference,
    private val uid: String,
    private val repository: ChatRepository
) : Transaction.Function<Void?> {

    @Throws(FirebaseFirestoreException::class)
    override fun apply(tx: Transaction): Void? {
        // Reading through tx makes the check and the write one transaction; Firestore reruns apply
        // if the document changes in the meantime.
        val snap = tx.get(roomRef)
        val data = snap.get("data") as? Map<*, *> ?: emptyMap<String, Any?>()
        // Non-string entries are dropped, and a missing data map or array counts as empty, so the
        // uid gets written.
        val deliveredTo = (data["deliveredTo"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
        if (!deliveredTo.contains(uid)) {
            Log.v(repository.logTag, "markMessageDelivered: updating deliveredTo for \$uid")
            tx.update(
                roomRef,
                mapOf(
                    "data.deliveredTo" to FieldValue.arrayUnion(uid)
                )
            )
        } else {
            Log.v(repository.logTag, "markMessageDelivered: already set for \$uid, skipping")
        }
        return null
    }
}
