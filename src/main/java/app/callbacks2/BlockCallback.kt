package app.callbacks2

import android.widget.Toast
import androidx.appcompat.widget.SearchView
import app.chat.AdminUser
import com.valnoria.iptvmax.UserAdminActivity

// Runs after a user was blocked or unblocked: shows a toast, updates the local list and re-applies the filter.
class BlockCallback(
    @JvmField val seq: AdminUser,
    @JvmField val year: UserAdminActivity,
    @JvmField val action: Boolean
) : () -> Unit {
    override fun invoke() {
        val msg = if (action) "Usu\u00e1rio bloqueado" else "Usu\u00e1rio desbloqueado"
        Toast.makeText(year, msg, Toast.LENGTH_SHORT).show()
        val user = seq
        val isBlocked = action

        // Update local items list: replace the matching user
        val updatedItems = year.items.map { item ->
            if (item.uid == user.uid) item.copy(blocked = isBlocked) else item
        }
        year.items = updatedItems
        // Apply current search filter
        val searchView = year.binding.searchView as SearchView
        val query = searchView.getQuery()
        // The current query is applied again so the filtered view shows the new blocked state.
        year.filter(query?.toString())
    }
}
