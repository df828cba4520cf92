/*
 * One function-object type handles both the series favourite button and the order-status update.
 * The mode picks the branch and fixes what each untyped field and the result argument must hold.
 * Mode 0 reads the user document, sets the icon and wires the click handler. Mode 1 decides
 * between removal and addition and starts a Firestore transaction whose outcome reaches a new
 * instance in mode 2 or 3. Those modes show a toast, redraw through updateUserStatus and re-enable
 * the button. Any other mode rewrites the matching entries in the shared orders list and saves the
 * whole list.
 */
package app.callbacks2

import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.CallbackDispatcher
import app.chat.SuccessListener as CallbackSuccessListener
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import com.valnoria.iptvmax.R

class FavoriteActionCallback : (Any?) -> Unit {

    /**
     * Selects the branch in invoke. It must match the constructor that was used, because each
     * branch casts the fields to its own types and a mismatch throws ClassCastException.
     */
    val mode: Int
    val activity: AppCompatActivity
    /**
     * Typed Any? because the order flow stores strings here: view holds the media type, firestore
     * holds the new status, and user holds the optional denial reason.
     */
    val user: Any?
    val view: Any?
    val firestore: Any?
    val tmdbId: Int


    // ---------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------

    constructor(
        activity: DetalhesSeriesActivity,
        ivFavorito: ImageView,
        db: FirebaseFirestore,
        user: FirebaseUser,
        tmdbId: Int,
        mode: Int
    ) {
        this.mode = mode
        this.activity = activity
        this.view = ivFavorito
        this.firestore = db
        this.user = user
        this.tmdbId = tmdbId
    }

    /**
     * Shortcut for the toggle flow, with mode fixed at 1.
     */
    constructor(
        tmdbId: Int,
        ivFavorito: ImageView,
        user: FirebaseUser,
        db: FirebaseFirestore,
        activity: DetalhesSeriesActivity
    ) {
        this.mode = 1
        this.activity = activity
        this.user = user
        this.tmdbId = tmdbId
        this.view = ivFavorito
        this.firestore = db
    }

    /**
     * Untyped form used by the order flow, where view, firestore and user carry strings instead of
     * Firebase objects.
     */
    constructor(
        view: Any?,
        tmdbId: Int,
        firestore: Any?,
        user: Any?,
        activity: AppCompatActivity,
        mode: Int
    ) {
        this.mode = mode
        this.view = view
        this.tmdbId = tmdbId
        this.firestore = firestore
        this.user = user
        this.activity = activity
    }

    // ---------------------------------------------------------------------
    // Lambda principal
    // ---------------------------------------------------------------------

    override fun invoke(result: Any?) {
        when (mode) {

            // -------------------------------------------------------------
            // MODE 0 – atualiza o ícone de favorito e o clique
            // -------------------------------------------------------------
            0 -> {
                val iv = view as ImageView
                val db = firestore as FirebaseFirestore
                val u = user as FirebaseUser
                val act = activity as DetalhesSeriesActivity

                val snap = result as DocumentSnapshot
                // A missing "data" field, a value that is not a map or a "favoritos" value that is
                // not a list all yield an empty list, which reads as not favourite.
                val dataMap = snap["data"] as? Map<*, *>
                val favoritos = dataMap?.get("favoritos") as? List<*>
                val lista = favoritos
                    ?.mapNotNull { it as? Map<*, *> }
                    ?: emptyList()

                // The stored tmdbId is compared as a Long, so a stored 123 as Long or 123.0 as
                // Double both equal tmdbId 123. The entry's type must also be exactly "series".
                val isFavorito = lista.any {
                    (it["tmdbId"] as? Number)?.toLong() == tmdbId.toLong() &&
                            it["type"] == "series"
                }

                iv.setImageResource(if (isFavorito) R.drawable.ic_remove else R.drawable.ic_favorite)
                // Each snapshot replaces the click handler, so the handler holds the latest view,
                // user and database.
                iv.setOnClickListener(UserLookupClickListener(tmdbId, iv, u, db, act))
            }

            // -------------------------------------------------------------
            // MODE 1 – remove o favorito se já existe, senão adiciona
            // -------------------------------------------------------------
            1 -> {
                val act = activity as DetalhesSeriesActivity
                val u = user as FirebaseUser
                val iv = view as ImageView
                val db = firestore as FirebaseFirestore

                val snap = result as DocumentSnapshot
                val dataMap = snap["data"] as? Map<*, *>
                val favoritos = dataMap?.get("favoritos") as? List<*>
                val lista = favoritos
                    ?.mapNotNull { it as? Map<*, *> }
                    ?: emptyList()

                // Recomputed from this snapshot rather than from the icon, so the decision follows
                // the stored data.
                val isFavorito = lista.any {
                    (it["tmdbId"] as? Number)?.toLong() == tmdbId.toLong() &&
                            it["type"] == "series"
                }

                val userId = u.uid

                // An existing favourite means removal, so the transaction and the result callback
                // both get mode 2; otherwise both get mode 3 for addition. The failure listener
                // receives the same userId and callback.
                if (isFavorito) {
                    val onResult = FavoriteActionCallback(act, iv, db, u, tmdbId, 2)
                    // Uses the default Firestore instance instead of the db field; the transaction
                    // and the users/{uid} reference both come from it.
                    val instance = FirebaseFirestore.getInstance()
                    val userRef = instance.collection("users").document(userId)
                    instance.runTransaction(FavoriteTransaction(userRef, tmdbId, 2))
                        .addOnSuccessListener(CallbackSuccessListener(CallbackDispatcher(onResult, 9), 6))
                        .addOnFailureListener(FavoriteFailureListener(act, userId, tmdbId, onResult, 1))
                } else {
                    val onResult = FavoriteActionCallback(act, iv, db, u, tmdbId, 3)
                    val instance = FirebaseFirestore.getInstance()
                    val userRef = instance.collection("users").document(userId)
                    instance.runTransaction(FavoriteTransaction(userRef, tmdbId, 3))
                        .addOnSuccessListener(CallbackSuccessListener(CallbackDispatcher(onResult, 10), 8))
                        .addOnFailureListener(FavoriteFailureListener(act, userId, tmdbId, onResult, 2))
                }
            }

            // -------------------------------------------------------------
            // MODE 2 / 3 – resultado da remoção (2) / adição (3) do favorito
            // -------------------------------------------------------------
            2, 3 -> {
                val act = activity as DetalhesSeriesActivity
                val iv = view as ImageView
                val db = firestore as FirebaseFirestore
                val u = user as FirebaseUser
                // result must be a Boolean here; mode 2 words the outcome as a removal and mode 3
                // as an addition.
                val sucess = result as Boolean

                if (sucess) {
                    val msg =
                        if (mode == 2) "Removido dos favoritos" else "Adicionado aos favoritos"
                    Toast.makeText(act, msg, Toast.LENGTH_SHORT).show()
                } else {
                    val msgErro =
                        if (mode == 2) "Erro ao remover favorito" else "Erro ao adicionar favorito"
                    Toast.makeText(act, msgErro, Toast.LENGTH_SHORT).show()
                }

                // Runs on both success and failure, so the icon is redrawn from stored data and
                // the button is re-enabled either way.
                DetalhesSeriesActivity.updateUserStatus(tmdbId, iv, u, db, act)
                iv.isEnabled = true
            }

            // -------------------------------------------------------------
            // DEFAULT – pedidos (status change flow)
            // -------------------------------------------------------------
            else -> {
                val mediaType = view as String
                val newStatus = firestore as String
                val denialReason = user as String?          // pode ser null
                val act = activity as ManageOrdersActivity

                val snap = result as DocumentSnapshot
                val dataList = snap["data"] as? List<*>
                // Entries that are not maps are dropped here, so they are absent from the list
                // written back below.
                val pedidos = dataList?.mapNotNull { it as? Map<*, *> }?.toMutableList()
                    ?: mutableListOf()

                var found = false

                // The loop does not stop at the first match. Every entry whose mediaType matches
                // ignoring case and whose contentId equals tmdbId is updated.
                for (i in pedidos.indices) {
                    val p = pedidos[i]
                    val mt = (p["mediaType"] as? String)?.lowercase()
                    val cid = (p["contentId"] as? Number)?.toInt()

                    if (mt == mediaType.lowercase() && cid == tmdbId) {
                        found = true
                        val atualizado = p.toMutableMap().apply {
                            put("status", newStatus)

                            // denialReason is kept only when the status is "negado" in any case
                            // and the reason is not blank. For example, "NEGADO" with reason " "
                            // removes the key, and so does any other status.
                            if (newStatus.equals("negado", true)) {
                                if (!denialReason.isNullOrBlank()) {
                                    put("denialReason", denialReason)
                                } else {
                                    remove("denialReason")
                                }
                            } else {
                                remove("denialReason")
                            }
                        }
                        pedidos[i] = atualizado
                    }
                }

                // Nothing is written when no entry matched.
                if (!found) {
                    Toast.makeText(act, "Nenhum pedido encontrado", Toast.LENGTH_SHORT).show()
                } else {
                    // set with only "data" replaces the whole pedidos/all document with the
                    // updated list.
                    act.getFirestore().collection("pedidos")
                        .document("all")
                        .set(mapOf("data" to pedidos))
                        .addOnSuccessListener(
                            CallbackSuccessListener(
                                OrderStatusUpdatedCallback(act, newStatus, mediaType, tmdbId),
                                19
                            )
                        )
                        .addOnFailureListener(ManageOrdersFailureListener(act, 2))
                }
            }
        }
    }

}
