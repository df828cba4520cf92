/*
 * Applies the server's reply to an account disable or re-enable request on the admin screen, and
 * always clears the loading state first.
 */
package app.callbacks2

import android.widget.Toast
import androidx.appcompat.widget.SearchView
import com.valnoria.iptvmax.UserAdminActivity
import app.chat.AdminUser

class UserAdminUpdateTask(
    val activity: UserAdminActivity,
    val statusCode: Int,
    val disabled: Boolean,
    val message: String,
    val user: AdminUser
) : Runnable {

    override fun run() {
        activity.setLoading(false)

        // Any 2xx status, such as 204, counts as success. The user with the matching uid is copied
        // with the new disabled flag, the others stay as they are, and the current search query is
        // reapplied so the shown list updates. A status such as 300 or 404 shows the error toast
        // with the code and message.
        if (statusCode in 200..299) {
            // Toast de sucesso
            Toast.makeText(
                activity,
                if (disabled) "Conta desativada" else "Conta reativada",
                Toast.LENGTH_SHORT
            ).show()

            // Atualiza a lista de items localmente
            activity.items = activity.items.map { u ->
                if (u.uid == user.uid) u.copy(disabled = disabled) else u
            }

            // Reaplica o filtro atual
            activity.filter((activity.binding.searchView as SearchView).query?.toString())

        } else {
            // Toast de erro
            Toast.makeText(
                activity,
                "Erro ($statusCode): $message",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
