/*
 * Shows a toast when a ChannelAdminActivity task fails, with index choosing the case: 0 is a save
 * error with the exception's text, 1 is a load error, and any other value is a permission-check
 * failure that also closes the screen.
 */
package app.callbacks2

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.valnoria.iptvmax.ChannelAdminActivity

class ChannelAdminFailureListener(
    private val activity: ChannelAdminActivity,
    private val index: Int
) : OnFailureListener {
    override fun onFailure(err: Exception) {
        val i = index
        val activity = activity
        when (i) {
            0 -> {
                // localizedMessage can be null, and the string template then prints the word null.
                val message = err.localizedMessage
                Toast.makeText(activity, "Erro ao salvar canais: $message", Toast.LENGTH_LONG).show()
            }
            1 -> {
                Toast.makeText(activity, "Erro ao carregar canais", Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(activity, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
                // Only this case finishes the activity; after a save or load error the screen
                // stays open.
                activity.finish()
            }
        }
    }
}
