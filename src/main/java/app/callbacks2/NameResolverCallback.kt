/*
 * A function object that takes one untyped value and reports a result through callback, in one of
 * three ways chosen by mode. Mode 0 reads a user name from a DocumentSnapshot's data map, caches
 * it and returns it. Mode 1 filters a ContentItem list by type. Other modes return the first
 * non-blank of four name fields. defaultName serves as the cache key and fallback in mode 0, the
 * type to match in mode 1, and the fallback otherwise.
 */
package app.callbacks2

import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.model.ContentItem

class NameResolverCallback(
    val mode: Int,
    val callback: (Any?) -> Any?,
    val defaultName: String
) : (Any?) -> Unit {
    /**
     * This constructor always selects mode 1, the type filter.
     */
    constructor(defaultName: String, callback: (Any?) -> Any?) : this(1, callback, defaultName)

    override fun invoke(o: Any?) {
        when (mode) {
            // Nome do usuário a partir do documento, guardado em cache
            0 -> {
                val doc = o as DocumentSnapshot
                val data = doc.get("data") as? Map<*, *>
                // name wins over nome, and a blank name is kept, unlike in the last branch. With
                // no data map, the cached value is defaultName itself.
                val rawName = data?.get("name") as? String ?: data?.get("nome") as? String ?: defaultName
                UserCache.nameCache.put(defaultName, rawName)
                callback.invoke(rawName)
            }
            // Filtra os itens pelo tipo
            1 -> {
                // A null list stays null and reaches callback as null. An element that is not a
                // ContentItem throws ClassCastException.
                val all = o as List<*>?
                val filtered = all?.filter { item -> (item as ContentItem).type == defaultName }
                callback.invoke(filtered)
            }
            // Primeiro nome não vazio entre os campos conhecidos
            else -> {
                val doc = o as DocumentSnapshot
                val data = doc.get("data") as? Map<*, *>
                val values = listOf(
                    data?.get("nome") as? String,
                    data?.get("displayName") as? String,
                    doc.getString("name"),
                    doc.getString("displayName")
                )
                // Order matters: data.nome, data.displayName, then top-level name and displayName.
                // If all are blank or missing, defaultName is returned.
                val resolved = values.firstOrNull { candidate ->
                    !candidate.isNullOrBlank()
                } ?: defaultName
                callback.invoke(resolved)
            }
        }
    }
}
