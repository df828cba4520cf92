/*
 * Edits the favoritos list stored inside a document's data map, as a Firestore transaction
 * function selected by kind. Kind 0 adds a movie entry, kinds 1 and 2 remove entries via
 * TmdbMatchFilter, and any other kind adds a series entry. Each branch reads the document, copies
 * the list, changes the copy, rebuilds data around it and writes the whole data field back.
 * Firestore may rerun a transaction function on contention, so every run rereads the current list
 * instead of keeping earlier state.
 */
package app.callbacks2

import android.util.Log
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.Transaction

class FavoriteTransaction(val reference: DocumentReference, val id: Int, val kind: Int) :
    Transaction.Function<Transaction> {
    /**
     * Returns the Transaction from update, so the task's result is that object rather than the
     * document. Every branch reads before it writes, as Firestore transactions require.
     */
    override fun apply(transaction: Transaction): Transaction {
        when (kind) {
            0 -> {
                val snapshot = transaction.get(reference)
                val data = snapshot.get("data") as? Map<*, *>
                val rawFavoritos = data?.get("favoritos")
                // A missing data map, a missing favoritos entry or a non-list value all yield an
                // empty mutable list. toMutableList works on a copy, so the snapshot's own list is
                // left as it was.
                val favoritos = (rawFavoritos as? List<*>)?.toMutableList() ?: ArrayList<Any?>()
                val newFav = mapOf(
                    "tmdbId" to id,
                    "type" to "movie",
                    "createdAt" to System.currentTimeMillis()
                )
                Log.d("DetalhesFilmeLog", "Favoritos antes: $favoritos")
                Log.d("DetalhesFilmeLog", "Adicionando: $newFav")
                // Adds the entry only when no map already has this tmdbId with type movie, so
                // calling twice for id 550 leaves one entry. createdAt comes from the device
                // clock.
                if (!favoritos.any {
                        (it as? Map<*, *>)?.get("tmdbId") == id && (it as? Map<*, *>)?.get("type") == "movie"
                    }) {
                    favoritos.add(newFav)
                }
                Log.d("DetalhesFilmeLog", "Favoritos depois: $favoritos")
                // Copies data's string keys so that writing newData keeps the other fields while
                // replacing favoritos. Non-string keys are dropped.
                val newData = HashMap<String, Any?>()
                if (data != null) {
                    for ((key, value) in data) {
                        if (key is String) {
                            newData[key] = value
                        }
                    }
                }
                newData["favoritos"] = favoritos
                Log.d("DetalhesFilmeLog", "newData[\"favoritos\"]: ${newData["favoritos"]}")
                return transaction.update(reference, "data", newData)
            }
            1 -> {
                val doc = transaction.get(reference)
                val data2 = doc.get("data") as? Map<*, *>
                val data3 = data2?.get("favoritos")
                val favoritos = (data3 as? List<*>)?.toMutableList() ?: ArrayList<Any?>()
                // The second TmdbMatchFilter argument is the only thing that differs between kinds
                // 1 and 2.
                favoritos.removeAll(TmdbMatchFilter(id, 0))
                val newData = HashMap<String, Any?>()
                if (data2 != null) {
                    for ((key, value) in data2) {
                        if (key is String) {
                            newData[key] = value
                        }
                    }
                }
                newData["favoritos"] = favoritos
                return transaction.update(reference, "data", newData)
            }
            2 -> {
                val snapshot3 = transaction.get(reference)
                val existingData = snapshot3.get("data") as? Map<*, *>
                val rawFavoritos = existingData?.get("favoritos")
                val favoritos = (rawFavoritos as? List<*>)?.toMutableList() ?: ArrayList<Any?>()
                favoritos.removeAll(TmdbMatchFilter(id, 1))
                val newData = HashMap<String, Any?>()
                if (existingData != null) {
                    for ((key, value) in existingData) {
                        if (key is String) {
                            newData[key] = value
                        }
                    }
                }
                newData["favoritos"] = favoritos
                return transaction.update(reference, "data", newData)
            }
            else -> {
                val snapshot2 = transaction.get(reference)
                val data3 = snapshot2.get("data") as? Map<*, *>
                val data4 = data3?.get("favoritos")
                val favoritos = (data4 as? List<*>)?.toMutableList() ?: ArrayList<Any?>()
                val favoriteItem = mapOf(
                    "tmdbId" to id,
                    "type" to "series",
                    "createdAt" to System.currentTimeMillis()
                )
                val isFavorite = favoritos.any {
                    (it as? Map<*, *>)?.get("tmdbId") == id && (it as? Map<*, *>)?.get("type") == "series"
                }
                if (!isFavorite) {
                    favoritos.add(favoriteItem)
                }
                val updatedData = HashMap<String, Any>()
                if (data3 != null) {
                    for ((key, value) in data3) {
                        // Unlike the other branches, entries with null values are also dropped
                        // here, because updatedData only holds non-null values.
                        if (key is String && value != null) {
                            updatedData[key] = value
                        }
                    }
                }
                updatedData["favoritos"] = favoritos
                return transaction.update(reference, "data", updatedData)
            }
        }
    }
}
