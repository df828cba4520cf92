/*
 * Reports failed Firebase tasks on the notifications screen with a toast, and caseIndex picks the
 * message and the follow-up step.
 */
package app.callbacks2

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.valnoria.iptvmax.NotificationsActivity

class NotificationsFailureListener(
    private val activity: NotificationsActivity,
    private val caseIndex: Int,
) : OnFailureListener {
    /**
     * Cases 0 and 1 clear the loading state and show the localized message, which prints as "null"
     * when absent. Any other index counts as a failed permission check and closes the activity.
     */
    override fun onFailure(ex: Exception) {
        when (caseIndex) {
            0 -> {
                activity.setLoading(false)
                Toast.makeText(activity, "Falha ao buscar tokens: " + ex.localizedMessage, Toast.LENGTH_LONG).show()
            }
            1 -> {
                activity.setLoading(false)
                Toast.makeText(activity, "Falha ao autenticar: " + ex.localizedMessage, Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(activity, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
    }
}
