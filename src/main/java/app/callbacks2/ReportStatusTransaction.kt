package app.callbacks2

import android.util.Log
import android.view.View
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.Transaction
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Guarda quatro valores e atende um callback:
 * - [apply]: lê o documento de reports, atualiza o status de cada item
 *   selecionado, define ou remove `adminNote` quando o status é resolvido
 *   e escreve de volta só se algo mudou.
 */
class ReportStatusTransaction(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
) : Transaction.Function<Unit> {
    override fun apply(transaction: Transaction) {
        val docRef = first as DocumentReference
        val selectedIds = second as ArrayList<*>
        val newStatus = third as String?
        val adminNote = fourth as String?
        val snap = transaction.get(docRef)
        @Suppress("UNCHECKED_CAST")
        val currentRaw = (snap.get("data") as? List<*>)?.mapNotNull { it as? Map<String, Any?> } ?: emptyList()
        val updatedList = currentRaw.toMutableList()
        var changed = false
        for (idx in updatedList.indices) {
            val id = updatedList[idx]["id"] as? String
            if (id != null && selectedIds.contains(id)) {
                // Changes go into a copy, so the map read from the snapshot is never modified.
                val copy = HashMap(updatedList[idx])
                copy["status"] = newStatus
                // Salva nota apenas quando resolvido e houver texto; caso contrário remove
                if (newStatus == "resolvido") {
                    // For any other status, an existing `adminNote` is left as it was.
                    if (!adminNote.isNullOrBlank()) copy["adminNote"] = adminNote else copy.remove("adminNote")
                }
                updatedList[idx] = copy
                changed = true
            }
        }
        // Firestore transactions need every read before any write, so this update stays after the
        // get. Skipping it when nothing changed avoids a write when no selected id matched.
        if (changed) transaction.update(docRef, "data", updatedList)
    }
}
