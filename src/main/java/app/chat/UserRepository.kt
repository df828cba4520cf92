/*
 * Reads and writes documents in the Firestore users collection and reports results through
 * callback objects instead of return values. Each method starts an asynchronous Task and returns
 * at once; the listeners fire later on the main thread.
 */
package app.chat

import app.base.Action
import app.base.BinaryCallback
import app.base.ResultCallback
import app.callbacks.CallbackDispatcher
import app.callbacks2.FailureForwarder
import com.google.firebase.Timestamp
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date

class UserRepository {
    val usersCollection: CollectionReference = FirebaseFirestore.getInstance().collection("users")

    fun fetchSorted(limit: Int, sort: Sort, onResult: BinaryCallback, onError: ResultCallback) {
        // At most limit documents come back, ordered by sort.field in sort.direction. Firestore
        // leaves out documents that lack that field.
        usersCollection.orderBy(sort.field, sort.direction)
            .limit(limit.toLong())
            .get()
            .addOnSuccessListener(SuccessListener(CallbackDispatcher(onResult, 29), 3))
            .addOnFailureListener(FailureForwarder(onError, 4))
    }

    fun updatePremium(uid: String, premium: Boolean, premiumUntil: Long?, onSuccess: Action, onError: ResultCallback) {
        // Dotted keys change nested fields inside data without replacing its other entries. update
        // fails if the document does not exist.
        val patch = mutableMapOf<String, Any>("data.premium" to premium)
        if (premiumUntil != null) {
            patch["data.premium_expiry"] = Timestamp(Date(premiumUntil))
        } else {
            // A null expiry removes the field instead of storing null.
            patch["data.premium_expiry"] = FieldValue.delete()
        }
        usersCollection.document(uid)
            .update(patch)
            .addOnSuccessListener(SuccessListener(CallbackAdapter(onSuccess, 3), 1))
            .addOnFailureListener(FailureForwarder(onError, 3))
    }

    /** Sets data.premium and the expiry picked, in epoch millis. */
    fun setPremiumUntil(uid: String, premium: Boolean, premiumUntil: Long, onSuccess: Action, onError: ResultCallback) {
        // Because the expiry here is non-null, it is always written and never deleted.
        updatePremium(uid, premium, premiumUntil, onSuccess, onError)
    }
}
