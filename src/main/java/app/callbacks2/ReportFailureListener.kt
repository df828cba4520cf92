/*
 * Reacts to a failed Play Services task on the reports screen: case 0 reports a failed permission
 * check and closes the screen, and any other index clears the loading state and shows the error
 * message.
 */
package app.callbacks2

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.valnoria.iptvmax.UngroupedReportsActivity

// *** ReportFailureListener.kt ***
class ReportFailureListener(val activity: UngroupedReportsActivity, val caseIndex: Int) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (caseIndex) {
            0 -> {
                Toast.makeText(activity, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
            else -> {
                // Loading is cleared first, so the screen does not stay in its loading state after
                // the failure.
                activity.setLoading(false)
                Toast.makeText(activity, "Erro ao carregar: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
