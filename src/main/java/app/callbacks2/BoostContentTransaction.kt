/*
 * Inside a Firestore transaction, adds one to the boosts counter of a single entry in the
 * document's data array. The entry is matched by contentId and by mediaType ignoring case, and
 * then the whole array is written back.
 */
package app.callbacks2

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.Transaction

class BoostContentTransaction(
    private val document: DocumentReference,
    private val contentId: Int,
    private val mediaType: String,
) : Transaction.Function<Any?> {
    override fun apply(tr: Transaction): Any? {
            val snapshot = tr.get(document)
            val raw = snapshot.get("data")
            // A missing or non-list data field gives an empty list, and non-map elements are
            // dropped, so a write keeps only the map entries.
            val entries = (raw as? List<*>)
                ?.mapNotNull { it as? Map<String, Any?> }
                ?.toMutableList()
                ?: arrayListOf()
            val idx = entries.indexOfFirst { entry ->
                (entry["contentId"] as? Number)?.toInt() == contentId &&
                    (entry["mediaType"] as? String)?.lowercase() == mediaType.lowercase()
            }
            // When no entry matches, nothing is written; the function returns null either way.
            if (idx >= 0) {
                val existing = entries[idx].toMutableMap()
                // A missing or non-numeric boosts counts as 0, so the first boost stores 1.
                val boosts = (existing["boosts"] as? Number)?.toInt() ?: 0
                existing["boosts"] = boosts + 1
                entries[idx] = existing
                // set without merge options replaces the whole document with only this data field.
                tr.set(document, mapOf(Pair("data", entries)))
            }
            return null
    }
}
