/*
 * A Runnable whose mode selects a PlayerChannelActivity action. The actions are replaying the
 * current stream, starting playback from the first stream, marking picture-in-picture as
 * dismissed, or releasing the player and closing the screen. Mode 1 also puts a one-time check
 * before the follow-up action task2. With no signed-in user it runs task2 at once. Otherwise it
 * fetches the user's Firestore document and hands task2 to the success and failure listeners.
 */
package app.callbacks2

import android.util.Log
import android.widget.Toast
import app.callbacks2.CallbackDispatcher as ReferralCheckCallback
import app.callbacks2.CastStateCallback as PlayerChannelAction
import app.callbacks2.TaskFailureListener as ReferralCheckFailureListener
import app.chat.SuccessListener as PlayerSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.PlayerChannelActivity

class PlayerChannelTask(
    val activity: PlayerChannelActivity,
    val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {

            // -------------------------------------------
            // CASE 0 e CASE 2 – toca o stream atual
            // -------------------------------------------
            0, 2 -> {
                activity.playStream(activity.currentIndex)
            }

            // -------------------------------------------
            // CASE 1 – fluxo principal de reprodução
            // -------------------------------------------
            1 -> {
                if (activity.streamUrls.isNotEmpty()) {
                    // Starts from index 0, unlike modes 0 and 2, which replay currentIndex.
                    activity.playStream(0)
                    // Removes any pending stopPipRunnable from mainHandler so it does not run
                    // after playback restarts.
                    activity.mainHandler.removeCallbacks(
                        activity.stopPipRunnable
                    )

                    val task2 = PlayerChannelAction(activity, 1)

                    if (!activity.watchTrackingEnabled) {
                        val currentUser = FirebaseAuth.getInstance().currentUser
                        val uid = currentUser?.uid

                        // With a null or empty uid, tracking is marked enabled and sessionReady
                        // set to false before task2 runs, so a later mode 1 run skips this check.
                        if (uid.isNullOrEmpty()) {
                            activity.watchTrackingEnabled = true
                            activity.sessionReady = false
                            task2.invoke()
                            return
                        }

                        try {
                            FirebaseFirestore.getInstance()
                                .collection("users")
                                .document(uid)
                                .get()
                                .addOnSuccessListener(
                                    PlayerSuccessListener(ReferralCheckCallback(22, activity, task2), 6)
                                )
                                .addOnFailureListener(ReferralCheckFailureListener(9, activity, task2))
                        } catch (e: Throwable) {
                            // A synchronous throw from the Firestore call falls back to the same
                            // path as having no user.
                            Log.w(
                                activity.logTag,
                                "[watch] referral check throwable",
                                e
                            )
                            activity.watchTrackingEnabled = true
                            activity.sessionReady = false
                            task2.invoke()
                        }

                        // Returns so that task2 is not also invoked directly; on the fetch path it
                        // goes to the listeners instead.
                        return
                    }

                    // Caso já esteja habilitado
                    task2.invoke()

                } else {
                    Toast.makeText(
                        activity,
                        "Nenhum link disponível.",
                        Toast.LENGTH_LONG
                    ).show()

                    Log.e("PlayerActivityLog", "Nenhum link disponível!")
                    // With no streams to play, the screen closes after the message.
                    activity.finish()
                }
            }

            // -------------------------------------------
            // CASE 3–5
            // -------------------------------------------
            3, 4, 5 -> {
                activity.pipDismissed = true
            }

            // -------------------------------------------
            // DEFAULT – preempt por nova instância
            // -------------------------------------------
            else -> {
                // Release and finish each have their own guard, so finish still runs if
                // releasePlayer throws.
                try {
                    activity.releasePlayer("preemptByNewInstance")
                } catch (_: Throwable) {
                }

                try {
                    activity.finish()
                } catch (_: Throwable) {
                }
            }
        }
    }
}
