/*
 * Shows failure feedback for Firebase tasks on the admin update screen.
 */
package app.callbacks2

import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.valnoria.iptvmax.UpdateAdminActivity

class UpdateAdminFailureListener(
    private val activity: UpdateAdminActivity,
    private val caseIndex: Int,
) : OnFailureListener {
    /**
     * Case 0 (load) and any index other than 0 or 1 (save) hide the progress view and show
     * e.message, which prints as "null" when absent. Case 1 reports a failed permission check and
     * closes the screen.
     */
    override fun onFailure(e: Exception) {
        when (caseIndex) {
            0 -> {
                activity.progressView.visibility = View.GONE
                Toast.makeText(activity, "Erro ao carregar: " + e.message, Toast.LENGTH_LONG).show()
            }
            1 -> {
                Toast.makeText(activity, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
            else -> {
                activity.progressView.visibility = View.GONE
                Toast.makeText(activity, "Erro ao salvar: " + e.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
