package app.callbacks

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot

/**
 * Turns the signed-in user's users/{uid} snapshot into the Boolean the callback expects: whether
 * premium is active now (data.premium true and data.premium_expiry still ahead). kind only tells
 * the call sites apart.
 */
class DispatchFunction(private val callback: (Any?) -> Any?, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        val data = (result as DocumentSnapshot).get("data") as? Map<*, *>
        val premium = data?.get("premium") as? Boolean ?: false
        val expiry = data?.get("premium_expiry") as? Timestamp
        return callback.invoke(premium && expiry != null && expiry.toDate().after(Timestamp.now().toDate()))
    }
}
