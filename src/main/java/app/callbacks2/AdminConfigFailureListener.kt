/*
 * Reports a failed Play services task on the admin config screen, with mode choosing the message;
 * every mode except 2 hides the progress indicator and appends the exception message, while mode 2
 * shows a short toast and closes the screen instead.
 */
package app.callbacks2

import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.valnoria.iptvmax.AdminContentsConfigActivity

class AdminConfigFailureListener(
    private val activity: AdminContentsConfigActivity,
    private val mode: Int
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (mode) {
            0 -> {
                activity.progress.visibility = View.GONE
                Toast.makeText(activity, "Falha ao obter token: ${e.message}", Toast.LENGTH_LONG).show()
            }
            1 -> {
                activity.progress.visibility = View.GONE
                Toast.makeText(activity, "Erro ao salvar: ${e.message}", Toast.LENGTH_LONG).show()
            }
            2 -> {
                Toast.makeText(activity, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
                // A failed permission check closes the screen instead of leaving it usable.
                activity.finish()
            }
            else -> {
                // Any mode other than 0, 1 or 2 is treated as a load failure.
                activity.progress.visibility = View.GONE
                Toast.makeText(activity, "Erro ao carregar: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
