package app.callbacks2

import android.app.Activity
import android.util.Log
import app.callbacks.CallbackDispatcher
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

/**
 * Kind 0: the device's FCM token, once fetched, is saved to users/{uid} as data.fcm_token (merged,
 * other fields kept), which the admin notification sender reads.
 */
class TokenCompleteListener(
    val kind: Int,
    val uid: String,
    val activity: Activity
) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (!task.isSuccessful) {
            Log.w("FCM", "Fetching FCM token failed", task.exception)
            return
        }
        val token = task.result ?: return
        FirebaseFirestore.getInstance().collection("users").document(uid)
            .set(mapOf("data" to mapOf("fcm_token" to token)), SetOptions.merge())
            .addOnSuccessListener { CallbackDispatcher(uid, 13).invoke(it) }
            .addOnFailureListener(FailureLogListener(3))
    }
}
