package com.valnoria.iptvmax

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import databinding.ScreenBinding
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import androidx.viewbinding.ViewBindings as CloseableUtil
import app.callbacks.CallbackDispatcher

class PainelAdminActivity : BaseActivity() {

    lateinit var binding: ScreenBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The inflated view is not attached to any parent here; it only becomes the screen content
        // at the later setContentView call.
        val view = layoutInflater.inflate(2131558450, null, false)

        // Erro lançado quando uma view obrigatória do layout não é encontrada
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each required card is looked up in turn, and the first one missing throws at once, so a
        // layout without any of these IDs fails during onCreate rather than later.
        val settingsButton = CloseableUtil.findChildViewById<MaterialCardView>(view, 2131362009)
            ?: throw missingView(2131362009)
        val buttonSendRequest = CloseableUtil.findChildViewById<MaterialCardView>(view, 2131362011)
            ?: throw missingView(2131362011)
        val card7 = CloseableUtil.findChildViewById<MaterialCardView>(view, 2131362020)
            ?: throw missingView(2131362020)
        val manageCouponsButton = CloseableUtil.findChildViewById<MaterialCardView>(view, 2131362021)
            ?: throw missingView(2131362021)
        val card15 = CloseableUtil.findChildViewById<MaterialCardView>(view, 2131362022)
            ?: throw missingView(2131362022)
        val card30 = CloseableUtil.findChildViewById<MaterialCardView>(view, 2131362024)
            ?: throw missingView(2131362024)
        val bannerLayout = CloseableUtil.findChildViewById<MaterialCardView>(view, 2131362025)
            ?: throw missingView(2131362025)
        val searchLayout = CloseableUtil.findChildViewById<MaterialCardView>(view, 2131362026)
            ?: throw missingView(2131362026)
        val messagesButton = CloseableUtil.findChildViewById<MaterialCardView>(view, 2131362031)
            ?: throw missingView(2131362031)
        val pendingAmountCard = CloseableUtil.findChildViewById<MaterialCardView>(view, 2131362032)
            ?: throw missingView(2131362032)
        // This TextView must exist even though it is never bound or used afterwards.
        if (CloseableUtil.findChildViewById<TextView>(view, 2131362885) == null) {
            throw missingView(2131362885)
        }

        // This cast assumes the root of the inflated layout is a ConstraintLayout and throws
        // ClassCastException otherwise.
        val layout = view as ConstraintLayout
        binding = ScreenBinding.bind(layout)
        setContentView(layout)

        title = "Painel do Admin"

        // Oculta todos os cards inicialmente
        binding.cardGerenciarUsuarios.visibility = View.GONE
        // All cards start GONE so nothing is usable until the role lookup succeeds.
        binding.cardGerenciarConteudos.visibility = View.GONE
        binding.cardChatRooms.visibility = View.GONE
        binding.cardUploadContent.visibility = View.GONE
        binding.cardFinanceiro.visibility = View.GONE
        binding.cardGerenciarCategorias.visibility = View.GONE
        binding.cardGerenciarCategoriasCanais.visibility = View.GONE
        binding.cardGerenciarCanais.visibility = View.GONE
        binding.cardUsuarios.visibility = View.GONE
        binding.cardAppUpdate.visibility = View.GONE

        val auth = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()
        val uid = auth.currentUser?.uid

        // Without a signed-in user there is no document to query, so the screen closes before any
        // Firestore call is made.
        if (uid == null) {
            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        db.collection("users").document(uid).get()
            // The role gate (data.role) and the card wiring are CallbackDispatcher 15.
            .addOnSuccessListener { doc -> CallbackDispatcher(this, 15).invoke(doc) }
            .addOnFailureListener {
                // A failed read closes the screen instead of leaving it blank.
                Toast.makeText(this, "Erro ao carregar dados do usuário", Toast.LENGTH_SHORT).show()
                finish()
            }
    }

    companion object {
        const val DEFAULT_STATE = 0
        const val DEFAULT_VALUE = 0
    }
}
