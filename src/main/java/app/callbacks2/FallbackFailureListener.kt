package app.callbacks2

import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions

/**
 * The arrayUnion update of a single-document list failed (typically because the document does not
 * exist yet): the item is written with set-merge instead, which creates the document, and onDone
 * runs once that write succeeds. kind only tells the call sites apart.
 */
class FallbackFailureListener(
    private val item: Map<String, Any?>,
    private val kind: Int,
    private val doc: DocumentReference,
    private val onDone: () -> Unit
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        doc.set(mapOf("data" to FieldValue.arrayUnion(item)), SetOptions.merge())
            .addOnSuccessListener { onDone() }
    }
}
