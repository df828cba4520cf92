package app.callbacks2

import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.android.gms.tasks.OnFailureListener
import com.valnoria.iptvmax.LoginActivity
import com.valnoria.iptvmax.R

class LoginFailureListener(
    val activity: LoginActivity,
    val kind: Int,
) : OnFailureListener {

    /**
     * @param e exceção indicando a falha
     * Trata falhas assíncronas do Firestore no fluxo de autenticação Google:
     * - Caso 0: falha ao verificar se o usuário existe.
     *   Loga o erro e mostra `EDIT_TEXT_USERNAME` com a mensagem de erro.
     * - Demais casos: falha ao salvar o usuário Google no Firestore. Mesmo comportamento
     *   do caso anterior, mas com mensagem "Erro ao salvar dados do usuário".
     */
    override fun onFailure(e: Exception) {
        // Both cases reuse the EDIT_TEXT_USERNAME view to show the error and make it visible. If
        // the exception has no localized message, the text ends in "null" because of string
        // concatenation.
        if (this.kind == 0) {
            Log.e("GoogleAuth", "Erro ao verificar existência do usuário no Firestore: ${e.localizedMessage}", e)
            val tv = activity.findViewById<TextView>(R.id.EDIT_TEXT_USERNAME)
            tv.setText("Erro ao acessar dados do usuário: " + e.getLocalizedMessage())
            tv.setVisibility(View.VISIBLE)
        } else {
            Log.e("GoogleAuth", "Erro ao salvar usuário Google no Firestore: ${e.localizedMessage}", e)
            val tv = activity.findViewById<TextView>(R.id.EDIT_TEXT_USERNAME)
            tv.setText("Erro ao salvar dados do usuário: " + e.getLocalizedMessage())
            tv.setVisibility(View.VISIBLE)
        }
    }
}
