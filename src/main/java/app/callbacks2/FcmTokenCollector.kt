/*
 * Turns a Firestore query result into a deduplicated list of FCM tokens read from each document's
 * "data" map, optionally leaving out premium users. If no token is found, it clears the activity's
 * loading state and shows a long toast. Otherwise it requests a forced-refresh ID token for the
 * signed-in user. On success, the tokens, title, message, ref and payload are handed to
 * IdTokenCallback through TaskSuccessListener. On failure, NotificationsFailureListener handles
 * the error.
 */
package app.callbacks2

import app.functions.ResultCallback
import android.widget.Toast
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.valnoria.iptvmax.NotificationsActivity
import org.json.JSONObject

class FcmTokenCollector(
    val includePremium: Boolean,
    val premiumOnly: Boolean,
    val activity: NotificationsActivity,
    val user: FirebaseUser,
    val title: String,
    val message: String,
    val ref: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    val payload: JSONObject
) : ResultCallback {
    override fun invoke(result: Any?): Any? {
        val snap = (result as QuerySnapshot).documents
        var docs: List<DocumentSnapshot> = snap
        // Filtering only happens when premiumOnly is true and includePremium is false; it then
        // drops documents whose data.premium is exactly true, so missing or non-Boolean flags are
        // kept.
        if (!(includePremium || !premiumOnly)) {
            docs = docs.filter { doc ->
                ((doc.get("data") as? Map<String, Any?>)?.get("premium") as? Boolean) != true
            }
        }
        // Tokens are trimmed, and null or blank ones are skipped; toSet removes duplicates while
        // keeping first-seen order, so [" a ", "a", ""] yields ["a"].
        val tokens = docs.mapNotNull { doc ->
            val data = (doc.get("data") as? Map<String, Any?>)?.get("fcm_token") as? String
            if (data.isNullOrBlank()) null else data.trim()
        }.toSet().toList()
        // Loading is switched off only on this empty path; otherwise it stays on while the ID
        // token request is pending.
        if (tokens.isEmpty()) {
            activity.setLoading(false)
            Toast.makeText(activity, "Nenhum FCM token encontrado nos usuários", 1).show()
        } else {
            // Obtém token ID do usuário
            user.getIdToken(true)
                .addOnSuccessListener(TaskSuccessListener(
                    IdTokenCallback(activity, tokens, title, message, ref, payload), 2
                ))
                .addOnFailureListener(NotificationsFailureListener(
                    activity, 1
                ))
        }

        return Unit
    }
}
