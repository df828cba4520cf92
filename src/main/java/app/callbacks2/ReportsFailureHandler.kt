/*
 * Reports a failure on ReportsActivity with a short Toast. Kinds 0 and the default also clear the
 * loading state and include the exception message. Kind 1 closes the screen.
 */
package app.callbacks2

import android.widget.LinearLayout
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.ReportsActivity

/**
 * Failure listeners do [ReportsActivity], selecionados por [kind].
 */
class ReportsFailureHandler(
    val activity: ReportsActivity,
    /** 0 = falha ao atualizar, 1 = falha ao verificar permissão (fecha a tela), demais = falha ao carregar */
    val kind: Int,
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        val a = activity
        when (kind) {
            0 -> {
                a.setLoading(false)
                Toast.makeText(a, "Falha ao atualizar: ${e.message}", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                Toast.makeText(a, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
                // The screen closes without calling setLoading.
                a.finish()
            }
            else -> {
                a.setLoading(false)
                Toast.makeText(a, "Erro ao carregar: ${e.message}", Toast.LENGTH_SHORT).show()
                // If the layout has no errorLayout view, the null check skips this step.
                a.findViewById<LinearLayout?>(R.id.errorLayout)?.visibility = android.view.View.VISIBLE
            }
        }
    }
}
