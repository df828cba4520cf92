/*
 * Applies the outcome of an admin request to UserAdminActivity, always clearing the loading state
 * first. Action 0 parses the body as JSON and shows that user's invites. Any other action treats
 * success as an account deletion: it shows a short toast, removes the user from the list and
 * refilters it. Non-2xx codes show a long toast with the code and raw body.
 */
package app.callbacks2

import androidx.appcompat.widget.SearchView
import app.chat.AdminUser
import com.valnoria.iptvmax.UserAdminActivity
import org.json.JSONObject

class UserActionRunnable(
    val activity: UserAdminActivity,
    val code: Int,
    val body: String,
    val user: AdminUser,
    val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                this.activity.setLoading(false)
                // Any status from 200 to 299 counts as success, so 204 passes and 302 goes to the
                // error toast.
                if (this.code in 200..299) {
                    try {
                        // JSON parse errors, including an empty body, and exceptions from
                        // showInvites are caught and shown as a toast.
                        val json = JSONObject(this.body)
                        this.activity.showInvites(this.user, json)
                    } catch (e: Exception) {
                        android.widget.Toast.makeText(
                            this.activity,
                            "Falha ao ler dados: ${e.localizedMessage}",
                            1
                        ).show()
                    }
                } else {
                    android.widget.Toast.makeText(
                        this.activity,
                        "Erro (" + this.code + "): " + this.body,
                        1
                    ).show()
                }
            }
            else -> {
                this.activity.setLoading(false)
                if (this.code in 200..299) {
                    android.widget.Toast.makeText(
                        this.activity,
                        "Conta excluída",
                        0
                    ).show()
                    // Every entry with the deleted user's uid is removed, then the current search
                    // text is reapplied so the visible list reflects the removal.
                    this.activity.items = this.activity.items.filter { it.uid != user.uid }
                    this.activity.filter(
                        (this.activity.binding.searchView as SearchView).query?.toString()
                    )
                } else {
                    android.widget.Toast.makeText(
                        this.activity,
                        "Erro ao excluir (" + this.code + "): " + this.body,
                        1
                    ).show()
                }
            }
        }
    }

}
