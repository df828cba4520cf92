/*
 * Handles the submit button of a problem-report dialog on the movie details screen. It collects
 * the ticked reasons and the free-text description, refuses to send when both are empty, and
 * otherwise appends one report map to the data array of the single reports/all Firestore document.
 * On success a shared callback dismisses the dialog and thanks the user; on failure
 * FallbackFailureListener receives the same map, document and callback.
 */
package app.callbacks2

import android.view.View
import android.widget.Toast
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.model.ContentItem
import androidx.appcompat.app.AlertDialog as ConfirmDialog
import app.chat.CallbackAdapter
import app.chat.SuccessListener as SuccessListenerWrapper
import java.util.UUID

class ReportSubmitListener(
    private val descriptionInput: TextInputEditText,
    private val activity: DetalhesFilmeActivity,
    private val contentType: String,
    private val contentItem: ContentItem,
    detailsActivity: DetalhesFilmeActivity,
    private val lagCheckBox: MaterialCheckBox,
    private val notWorkingCheckBox: MaterialCheckBox,
    private val wrongContentCheckBox: MaterialCheckBox,
    private val callback: ConfirmDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Each ticked box adds one fixed reason, always in the order lag, not working, wrong
        // content.
        val motivos = mutableListOf<String>()
        if (lagCheckBox.isChecked) motivos.add("O player está travando")
        if (notWorkingCheckBox.isChecked) motivos.add("O player não funciona")
        if (wrongContentCheckBox.isChecked) motivos.add("O conteúdo está incorreto")
        // A null or whitespace-only description becomes an empty string, so spaces alone don't
        // count as input.
        val extraTexto = descriptionInput.text?.toString()?.trim().orEmpty()
        if (motivos.isEmpty() && extraTexto.isEmpty()) {
            Toast.makeText(activity, "Selecione uma opção ou escreva uma descrição", Toast.LENGTH_SHORT).show()
            return
        } else {
            val firestore = FirebaseFirestore.getInstance()
            // Reports from signed-out users are still sent, under a fixed anonymous reporter id.
            val userId = FirebaseAuth.getInstance().currentUser?.uid ?: "anonimo"

            val reportId = UUID.randomUUID().toString()
            val timestamp = System.currentTimeMillis()

            // Example: with lag and wrong content ticked, tipo is those two reasons joined by a
            // comma and a space; with no box ticked but text entered, tipo is outro. A blank
            // contentType is stored as movie.
            val reportItem = hashMapOf(
                "id" to reportId,
                "tipo" to if (motivos.isNotEmpty()) motivos.joinToString(", ") else "outro",
                "mediaType" to contentType.ifBlank { "movie" },
                "contentId" to contentItem.tmdbId,
                "descricao" to extraTexto,
                "reporterId" to userId,
                "createdAt" to timestamp,
                "status" to "pendente"
            )

            // Shared by the success listener and the failure fallback, so both paths end by
            // closing the dialog with the same toast.
            val onReported: () -> Unit = {
                callback.dismiss()
                Toast.makeText(activity, "Problema reportado. Obrigado!", Toast.LENGTH_SHORT).show()
            }

            val reportsDoc = firestore.collection("reports").document("all")

            // arrayUnion adds the map only if an identical element isn't already in the array; the
            // random id and timestamp make each map distinct.
            reportsDoc.update("data", FieldValue.arrayUnion(reportItem))
                .addOnSuccessListener(SuccessListenerWrapper(CallbackAdapter(onReported, 3), 27))
                .addOnFailureListener(
                    FallbackFailureListener(
                        reportItem,
                        1,
                        reportsDoc,
                        onReported
                    )
                )
        }

    }

}
