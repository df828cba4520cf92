/*
 * Serves as one callback type for the user-admin screen, where kind decides how the received
 * result is handled. Most kinds expect an Exception and report it in a short toast, and some also
 * clear the loading state. Kind 6 reads a role from a DocumentSnapshot before wiring up the
 * screen, and kind 7 opens the action menu for one AdminUser. Each kind casts result to its
 * expected type, so pairing a kind with the wrong result throws ClassCastException.
 */
package app.callbacks2

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.AdminUser
import app.callbacks2.AdminDialogClickListener as UserActionListener
import app.callbacks2.CheckedChangeHandler as CheckedChangeListener
import app.callbacks2.PagingScrollListener as PaginationScrollListener
import app.listeners.ViewClickListener
import app.search.QueryTextListener
import app.ui2.ContentAdapter2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.UserAdminActivity

class UserAdminCallback(val activity: UserAdminActivity, val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                val e = result as Exception
                // isLoading is reset on this failure so it does not stay true after the error.
                activity.isLoading = false
                Toast.makeText(activity, "Erro ao carregar mais: " + e.localizedMessage, 0).show()
            }
            1 -> {
                val e2 = result as Exception
                Toast.makeText(activity, "Erro: " + e2.localizedMessage, 0).show()
            }
            2 -> {
                val e3 = result as Exception
                Toast.makeText(activity, "Erro: " + e3.localizedMessage, 0).show()
            }
            3 -> {
                val e4 = result as Exception
                activity.showLoading(false)
                Toast.makeText(activity, "Erro ao carregar: ${e4.localizedMessage}", 0).show()
            }
            4 -> {
                val e5 = result as Exception
                Toast.makeText(activity, "Erro: " + e5.localizedMessage, 0).show()
            }
            5 -> {
                // Kind 5 ignores result and only confirms that the password reset e-mail was sent.
                Toast.makeText(activity, "E-mail de redefinição enviado", 0).show()
            }
            6 -> {
                val snapshot = result as DocumentSnapshot
                val data = snapshot.get("data") as? Map<*, *>
                // A missing data map, a missing role or a non-string role counts as user. Anything
                // other than exactly admin is denied and the activity closes.
                val role = data?.get("role") as? String
                // Only administrators may manage users
                if ((role ?: "user") != "admin") {
                    Toast.makeText(activity, "Acesso negado", 0).show()
                    activity.finish()
                } else {
                    // Setup happens only after the role check passes, so denied users get no
                    // listeners. The adapter receives a kind 7 callback, the kind that takes an
                    // AdminUser.
                    activity.setSupportActionBar(activity.findViewById<MaterialToolbar>(R.id.toolbar))
                    activity.supportActionBar?.title = "Gerenciar usuários"
                    activity.adapter = ContentAdapter2(UserAdminCallback(activity, 7))
                    (activity.binding.recyclerView as RecyclerView).layoutManager = LinearLayoutManager(activity)
                    (activity.binding.recyclerView as RecyclerView).adapter = activity.adapter
                    (activity.binding.recyclerView as RecyclerView).addOnScrollListener(PaginationScrollListener(activity, 2))
                    (activity.binding.searchView as SearchView).setOnQueryTextListener(QueryTextListener(activity, 22))
                    (activity.binding.actionButton as MaterialButton).setOnClickListener(ViewClickListener(activity, 17))
                    (activity.binding.filterChip as Chip).setOnCheckedChangeListener(CheckedChangeListener(activity, 0))
                    // loadUsers runs last, once the adapter and all listeners exist.
                    activity.loadUsers()
                }
            }
            7 -> {
                val user = result as AdminUser
                // Menu order is fixed at seven items: details, referrals, premium toggle, block
                // toggle, password reset, delete, then reactivate or disable. Example: a premium,
                // unblocked, active user gets Remover Premium, Bloquear and Desativar conta.
                val items = ArrayList<String>()
                items.add("Ver detalhes")
                items.add("Ver indicações")
                val premiumLabel = if (user.premium) "Remover Premium" else "Tornar Premium"
                val blockLabel = if (user.blocked) "Desbloquear" else "Bloquear"
                items.add(premiumLabel)
                items.add(blockLabel)
                items.add("Enviar reset de senha")
                items.add("Excluir conta")
                if (user.disabled) {
                    items.add("Reativar conta")
                } else {
                    items.add("Desativar conta")
                }
                // The listener receives the item list, the user and both computed labels. Cancelar
                // has no listener and only closes the dialog.
                AlertDialog.Builder(activity)
                    .setTitle(user.name)
                    .setItems(
                        items.toTypedArray(), // items of the dialog
                        UserActionListener(items, activity, user, premiumLabel, blockLabel, 1)
                    )
                    .setNegativeButton("Cancelar", null).show()
            }
            else -> {
                val e6 = result as Exception
                // As in kind 3, this failure hides the loading indicator before showing the toast.
                activity.showLoading(false)
                Toast.makeText(activity, "Erro ao carregar todos: ${e6.localizedMessage}", 0).show()
            }
        }
    }
}
