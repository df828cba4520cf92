/*
 * Completion listener for a Task that acts on one of two activities by mode. Mode 0 treats the
 * host as LoginActivity and starts the Google sign-in intent for a result. Any other mode treats
 * it as ManageOrdersActivity and stops the loading indicators. It then reads orders from the
 * document's data field, shows pending counts and filters by the type and date spinners. Finally
 * it loads the users collection and passes the filtered orders, boost totals and per-user counts
 * to the callbacks. A mode that does not match the host's class makes the cast throw
 * ClassCastException.
 */
package app.callbacks2

import android.content.Intent
import android.util.Log
import android.view.View
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.LoginActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import java.util.Locale
import androidx.appcompat.app.AppCompatActivity
import callbacks.ChatCallback

class TaskCompleteListener(
    val host: AppCompatActivity,
    val mode: Int
) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        val mode = mode
        val activity = host
        when (mode) {
            // Após o signOut, abre o fluxo de login do Google
            0 -> {
                val activity = activity as LoginActivity
                Log.d("GoogleAuth", "signOut() completed. Launching signInIntent...")
                val signInIntent: Intent = activity.googleSignInClient.signInIntent
                // The result returns to the activity's onActivityResult, tagged with
                // signInRequestCode.
                activity.startActivityForResult(signInIntent, activity.signInRequestCode)
                return
            }
            // Pedidos carregados: conta pendentes, aplica filtros e busca os usuários
            else -> {
                val activity = activity as ManageOrdersActivity
                // The indicators are cleared before the success check, so they also stop on
                // failure.
                activity.progress.visibility = View.GONE
                activity.swipe.isRefreshing = false
                if (!task.isSuccessful) {
                    Snackbar.make(activity.recycler, "Erro ao carregar pedidos", Snackbar.LENGTH_LONG).show()
                    return
                }
                val result = task.result as DocumentSnapshot?
                val orders: List<Map<*, *>> = (result?.get("data") as? List<*>)?.filterIsInstance<Map<*, *>>() ?: emptyList()

                // Counts orders per uid, skipping orders without a string uid. For example, three
                // orders from A and one from B give {A=3, B=1}.
                val ordersByUser = orders.asSequence()
                    .mapNotNull { order ->
                        val uid = order["uid"] as? String
                        if (uid != null) uid to 1 else null
                    }
                    .groupBy({ it.first }, { it.second })
                    .mapValues { it.value.sum() }

                // Pending orders are de-duplicated by (mediaType, contentId) after lower-casing
                // the type. Two pending orders for the same movie id therefore count once.
                val pendingItems = orders.asSequence()
                    .filter { order -> order["status"] == "pendente" }
                    .map { order -> (order["mediaType"] as? String)?.lowercase() to order["contentId"] }
                    .filter { item -> item.first != null && item.second != null }
                    .toSet()
                val movies = pendingItems.count { it.first == "movie" }
                val series = pendingItems.count { it.first == "tv" }
                activity.textPendingCounts.text = "Pendentes: Filmes " + movies + " · Séries " + series

                // A null selection falls back to all types. Matching compares lower-cased text
                // against "filme" and "série".
                val selType = (activity.spinnerType.selectedItem as? String)?.lowercase(Locale.getDefault()) ?: "todos"
                val selDate = activity.spinnerDate.selectedItem as? String ?: "Todas"
                // The windows are 30, 7 and 1 days in milliseconds; for example, 604800000 = 7 ×
                // 86400000. "Hoje" means the last 24 hours, not since midnight.
                val lastDate: Long? = when (selDate) {
                    "30 dias" -> System.currentTimeMillis() - 2592000000L
                    "7 dias" -> System.currentTimeMillis() - 604800000L
                    "Hoje" -> System.currentTimeMillis() - 86400000L
                    else -> null
                }
                val filtered = orders.filter { data ->
                    val mediaType = (data["mediaType"] as? String)?.lowercase(Locale.getDefault())
                    val timeCreatedAt = (data["createdAt"] as? Number)?.toLong()
                    val okType = when (selType) {
                        "filme" -> mediaType == "movie"
                        "série" -> mediaType == "tv"
                        else -> true
                    }
                    // With a date window, an order without a numeric createdAt counts as 0 and is
                    // excluded.
                    val okDate = if (lastDate != null) (timeCreatedAt ?: 0L) >= lastDate else true
                    okType && okDate
                }
                val t = activity.getFirestore().collection("users").get()
                // ChatCallback kind 5 shows each title's boosts, summed per "type:id" key.
                val boostsByContent = orders.groupBy { "${(it["mediaType"] as? String)?.lowercase() ?: ""}:${(it["contentId"] as? Number)?.toInt() ?: 0}" }
                    .mapValues { (_, list) -> list.sumOf { (it["boosts"] as? Number)?.toInt() ?: 0 } }
                val u = ChatCallback(filtered, 5, activity, boostsByContent)
                // Both listeners receive the filtered orders, but only the failure path also
                // receives ordersByUser.
                t.addOnSuccessListener(SuccessCallbackRouter(u, 20)).addOnFailureListener(FailureListener(filtered, 3, activity, ordersByUser))
                return
            }
        }
    }
}
