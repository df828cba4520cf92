package app.callbacks2

import android.view.View
import android.widget.TextView
import app.view.MultiTypeHolder
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.valnoria.iptvmax.LoginActivity

/**
 * Result of the e-mail and password sign-in (ClickHandler kind 2): closes the loading dialog, then
 * goes on to the users document check and the home screen, or shows why the sign-in failed.
 */
class LoginListener(
    val dialog: MultiTypeHolder,
    val activity: LoginActivity,
    val errorText: TextView,
    val kind: Int
) : OnCompleteListener<AuthResult> {
    override fun onComplete(task: Task<AuthResult>) {
        dialog.dismissLoadingDialog()
        val user = activity.auth.currentUser
        if (task.isSuccessful && user != null) {
            activity.saveUserIfMissing(user)
            return
        }
        errorText.text = when (task.exception) {
            is FirebaseAuthInvalidUserException -> "Usuário não encontrado."
            is FirebaseAuthInvalidCredentialsException -> "E-mail ou senha incorretos."
            else -> "Erro ao entrar: " + task.exception?.localizedMessage
        }
        errorText.visibility = View.VISIBLE
    }
}
