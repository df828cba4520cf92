/*
 * Drives the favorite button on the movie details screen through a read and write of the user's
 * Firestore document. A mode 0 instance reads the stored favorites, sets the icon and installs a
 * click listener. A mode 1 instance decides from a snapshot whether to remove or add the movie,
 * disables the button and runs a transaction. That transaction's outcome goes as a Boolean to a
 * mode 2 or mode 3 instance, which shows a toast, reloads user data and re-enables the button.
 */
package app.callbacks2

import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import app.callbacks1.ResultCallback
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.ContentItem
import kotlin.jvm.internal.Ref

// mode 0: show favorite state, 1: toggle favorite on click, 2: removal result, 3: addition result
class FavoriteStateCallback private constructor(
    private val mode: Int,
    private val movieRef: Ref.ObjectRef<ContentItem>,
    private val activity: DetalhesFilmeActivity,
    private val firestore: FirebaseFirestore,
    private val user: FirebaseUser,
    private val favoriteButton: ImageView
) : ResultCallback {

    /**
     * Selects mode 0. All four public constructors take the same parameter types and differ only
     * in their order, so the argument order at a call site alone selects the mode. Reordering
     * arguments silently changes the behavior.
     */
    constructor(
        activity: DetalhesFilmeActivity,
        movieRef: Ref.ObjectRef<ContentItem>,
        firestore: FirebaseFirestore,
        user: FirebaseUser,
        favoriteButton: ImageView
    ) : this(0, movieRef, activity, firestore, user, favoriteButton)

    constructor(
        movieRef: Ref.ObjectRef<ContentItem>,
        activity: DetalhesFilmeActivity,
        user: FirebaseUser,
        favoriteButton: ImageView,
        firestore: FirebaseFirestore
    ) : this(1, movieRef, activity, firestore, user, favoriteButton)

    /**
     * Mode 2 handles the result after a removal transaction.
     */
    constructor(
        movieRef: Ref.ObjectRef<ContentItem>,
        activity: DetalhesFilmeActivity,
        firestore: FirebaseFirestore,
        user: FirebaseUser,
        favoriteButton: ImageView
    ) : this(2, movieRef, activity, firestore, user, favoriteButton)

    /**
     * Mode 3 handles the result after an addition transaction.
     */
    constructor(
        movieRef: Ref.ObjectRef<ContentItem>,
        activity: DetalhesFilmeActivity,
        favoriteButton: ImageView,
        firestore: FirebaseFirestore,
        user: FirebaseUser
    ) : this(3, movieRef, activity, firestore, user, favoriteButton)

    /**
     * Modes 0 and 1 expect a DocumentSnapshot and modes 2 and 3 expect a Boolean; any other input
     * type throws ClassCastException. Every branch returns Unit.
     */
    override fun invoke(any: Any?): Any? {
        when (mode) {
            0 -> {
                val result = any as DocumentSnapshot
                // If the data field is missing or not a map, or favoritos is missing or not a
                // list, the result is an empty list and the movie reads as not favorite. List
                // entries that are not maps are dropped.
                val favoritos = ((result.get("data") as? Map<*, *>)?.get("favoritos") as? List<*>)
                    ?.filterIsInstance<Map<*, *>>() ?: emptyList()
                Log.d("DetalhesFilmeLog", "Favoritos lidos: $favoritos")

                // Both sides are compared as Long, so a stored Long 550 or Double 550.0 matches a
                // movie tmdbId of 550. An entry with tmdbId 550 and type tv does not match.
                val isFavorito = favoritos.any {
                    (it["tmdbId"] as? Number)?.toLong() == movieRef.element.tmdbId.toLong() && it["type"] == "movie"
                }

                activity.binding.favoriteButton.setImageResource(
                    if (isFavorito) R.drawable.ic_favorite_filled else R.drawable.ic_favorite_border
                )

                activity.binding.favoriteButton.setOnClickListener(
                    FavoriteClickListener(activity, firestore, user, movieRef, favoriteButton, 0)
                )
                return Unit
            }

            1 -> {
                // Decides from the snapshot passed in, not from the icon currently shown.
                val result = any as DocumentSnapshot
                val favoritos = ((result.get("data") as? Map<*, *>)?.get("favoritos") as? List<*>)
                    ?.filterIsInstance<Map<*, *>>() ?: emptyList()

                val isFavorito = favoritos.any {
                    (it["tmdbId"] as? Number)?.toLong() == movieRef.element.tmdbId.toLong() && it["type"] == "movie"
                }

                if (isFavorito) {
                    Log.d("DetalhesFilmeLog", "Clicou para remover favorito (tmdbId=${movieRef.element.tmdbId})")

                    // Stays disabled until the mode 2 handler re-enables it, which blocks a second
                    // click while the transaction is in flight.
                    activity.binding.favoriteButton.isEnabled = false

                    val uid = user.uid
                    val tmdbId = movieRef.element.tmdbId
                    // This argument order selects mode 2, and the transaction is built with mode 1
                    // for removal.
                    val onResult = FavoriteStateCallback(movieRef, activity, firestore, user, favoriteButton)
                    val instance = FirebaseFirestore.getInstance()
                    val userRef = instance.collection("users").document(uid)
                    // Exactly one listener fires per task, turning its outcome into the true or
                    // false that the result handler expects.
                    instance.runTransaction(
                        FavoriteTransaction(
                            userRef,
                            tmdbId,
                            1
                        )
                    )
                        .addOnSuccessListener {
                            onResult.invoke(true)
                        }
                        .addOnFailureListener {
                            onResult.invoke(false)
                        }

                } else {
                    Log.d("DetalhesFilmeLog", "Clicou para adicionar favorito (tmdbId=${movieRef.element.tmdbId})")

                    activity.binding.favoriteButton.isEnabled = false

                    val uid = user.uid
                    val tmdbId = movieRef.element.tmdbId
                    // This argument order selects mode 3, and the transaction is built with mode 0
                    // for addition.
                    val onResult = FavoriteStateCallback(movieRef, activity, favoriteButton, firestore, user)
                    val instance = FirebaseFirestore.getInstance()
                    val userRef = instance.collection("users").document(uid)
                    instance.runTransaction(
                        FavoriteTransaction(
                            userRef,
                            tmdbId,
                            0
                        )
                    )
                        .addOnSuccessListener {
                            onResult.invoke(true)
                        }
                        .addOnFailureListener {
                            onResult.invoke(false)
                        }
                }
                return Unit
            }

            2 -> {
                val success = any as Boolean
                if (success) {
                    Log.d("DetalhesFilmeLog", "Removido dos favoritos com sucesso (tmdbId=${movieRef.element.tmdbId})")
                    Toast.makeText(activity, "Removido dos favoritos", Toast.LENGTH_SHORT).show()
                } else {
                    Log.d("DetalhesFilmeLog", "Erro ao remover favorito (tmdbId=${movieRef.element.tmdbId})")
                    Toast.makeText(activity, "Erro ao remover favorito", Toast.LENGTH_SHORT).show()
                }
                // Reloads user data on both success and failure, then re-enables the button and
                // sets the outline icon whatever the outcome.
                DetalhesFilmeActivity.loadUserData(activity, movieRef as Ref.ObjectRef<ContentItem?>, firestore, user, favoriteButton)
                activity.binding.favoriteButton.isEnabled = true
                activity.binding.favoriteButton.setImageResource(R.drawable.ic_favorite_border)
                return Unit
            }

            else -> {
                // Same flow as mode 2 for an addition: a toast chosen by the outcome, a reload,
                // re-enabling, then the filled icon.
                val success = any as Boolean
                if (success) {
                    Log.d("DetalhesFilmeLog", "Adicionado aos favoritos com sucesso (tmdbId=${movieRef.element.tmdbId})")
                    Toast.makeText(activity, "Adicionado aos favoritos", Toast.LENGTH_SHORT).show()
                } else {
                    Log.d("DetalhesFilmeLog", "Erro ao adicionar favorito (tmdbId=${movieRef.element.tmdbId})")
                    Toast.makeText(activity, "Erro ao adicionar favorito", Toast.LENGTH_SHORT).show()
                }
                DetalhesFilmeActivity.loadUserData(activity, movieRef as Ref.ObjectRef<ContentItem?>, firestore, user, favoriteButton)
                favoriteButton.isEnabled = true
                activity.binding.favoriteButton.setImageResource(R.drawable.ic_favorite_filled)
                return Unit
            }
        }
    }
}
