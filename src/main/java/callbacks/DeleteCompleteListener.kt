package callbacks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference

/**
 * The room photo delete finished (found or not): deletes the room document and reports to
 * onDeleted whether that worked.
 */
class DeleteCompleteListener(
    val kind: Int,
    val roomRef: DocumentReference,
    val onDeleted: (Any?) -> Any?
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        roomRef.delete()
            .addOnSuccessListener { onDeleted(true) }
            .addOnFailureListener { onDeleted(false) }
    }
}
