package com.valnoria.iptvmax

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.util.UUID

/**
 * Form for a new content request (from My requests): title, movie or series, optional year and
 * TMDB id. The request joins the "data" array of pedidos/all in the shape the orders screens read
 * (id, mediaType, contentId, userId, createdAt, status, title, year, posterPath, boosts); the same
 * user asking again for the same type and id is refused.
 */
class RequestContentActivity : AppCompatActivity() {

    private val db = FirebaseFirestore.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_content)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<Button>(R.id.requestSendButton).setOnClickListener { sendRequest() }
    }

    private fun sendRequest() {
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        if (uid == null) {
            Toast.makeText(this, "Faça login para pedir conteúdo", Toast.LENGTH_SHORT).show()
            return
        }
        val title = findViewById<EditText>(R.id.requestTitleInput).text.toString().trim()
        if (title.isEmpty()) {
            Toast.makeText(this, "Informe o título", Toast.LENGTH_SHORT).show()
            return
        }
        val isSeries = findViewById<RadioGroup>(R.id.requestTypeGroup).checkedRadioButtonId == R.id.requestTypeSeries
        val mediaType = if (isSeries) "tv" else "movie"
        val year = findViewById<EditText>(R.id.requestYearInput).text.toString().trim()
        val contentId = findViewById<EditText>(R.id.requestTmdbInput).text.toString().trim().toIntOrNull() ?: 0
        val button = findViewById<Button>(R.id.requestSendButton)
        val progress = findViewById<ProgressBar>(R.id.requestProgress)
        button.isEnabled = false
        progress.visibility = View.VISIBLE

        val ref = db.collection("pedidos").document("all")
        ref.get().addOnSuccessListener { document ->
            val existing = (document.get("data") as? List<*>)?.mapNotNull { it as? Map<*, *> } ?: emptyList()
            val duplicate = existing.any { pedido ->
                (pedido["userId"] as? String) == uid &&
                    (pedido["mediaType"] as? String)?.lowercase() == mediaType &&
                    (if (contentId != 0) (pedido["contentId"] as? Number)?.toInt() == contentId
                    else (pedido["title"] as? String)?.trim().equals(title, ignoreCase = true))
            }
            if (duplicate) {
                button.isEnabled = true
                progress.visibility = View.GONE
                Toast.makeText(this, "Pedido já existe", Toast.LENGTH_SHORT).show()
                return@addOnSuccessListener
            }
            val pedido = mapOf(
                "id" to UUID.randomUUID().toString(),
                "mediaType" to mediaType,
                "contentId" to contentId,
                "userId" to uid,
                "createdAt" to System.currentTimeMillis(),
                "status" to "pendente",
                "title" to title,
                "year" to year,
                "posterPath" to null,
                "boosts" to 0
            )
            ref.set(mapOf("data" to FieldValue.arrayUnion(pedido)), SetOptions.merge())
                .addOnSuccessListener {
                    Toast.makeText(this, "Pedido enviado", Toast.LENGTH_SHORT).show()
                    finish()
                }
                .addOnFailureListener { e ->
                    button.isEnabled = true
                    progress.visibility = View.GONE
                    Toast.makeText(this, "Erro ao enviar pedido: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
                }
        }.addOnFailureListener { e ->
            button.isEnabled = true
            progress.visibility = View.GONE
            Toast.makeText(this, "Erro ao verificar pedidos: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
        }
    }
}
