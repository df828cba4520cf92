package app.callbacks2

import android.widget.Toast
import androidx.appcompat.widget.SearchView
import app.chat.AdminUser
import com.valnoria.iptvmax.UserAdminActivity

/**
 * Runs after data.blocked was written for admin: shows the new state, updates that user in the
 * screen's list and re-applies the current search.
 */
class ToggleBlockedAction(
    val admin: AdminUser,
    val activity: UserAdminActivity,
    val newState: Boolean
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(activity, if (newState) "Usuário bloqueado" else "Usuário desbloqueado", Toast.LENGTH_SHORT).show()
        activity.items = activity.items.map { user ->
            if (user is AdminUser && user.uid == admin.uid) user.copy(blocked = newState) else user
        }
        activity.filter((activity.binding.searchView as SearchView).query?.toString())
    }
}
