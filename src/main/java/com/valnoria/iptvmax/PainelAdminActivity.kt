/*
 * Builds the admin panel by inflating a layout, collecting ten required cards into a
 * ScreenBinding, and hiding every card until the signed-in user's role has been read from
 * Firestore. Control runs from the view lookups in onCreate, to an auth check, to an asynchronous
 * read of users/{uid}. The read's success handler reveals the cards and passes the document to a
 * CallbackDispatcher only when the nested role is "admin". With no signed-in user, or when the
 * read fails, a toast is shown and the activity finishes. A user who is not an admin stays on a
 * screen with every card hidden.
 */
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

    /**
     * Assigned in onCreate before any card is touched; as a lateinit property, reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ScreenBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and not attached, so the root only joins the window later
        // through setContentView.
        val view = layoutInflater.inflate(2131558450, null, false)

        // Erro lançado quando uma view obrigatória do layout não é encontrada
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each lookup throws a NullPointerException naming the resource when the view is absent,
        // so a layout missing any of these ids fails at creation rather than later, on a
        // visibility change.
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
        // This TextView is only checked for presence and is never stored in the binding.
        if (CloseableUtil.findChildViewById<TextView>(view, 2131362885) == null) {
            throw missingView(2131362885)
        }

        // Assumes the inflated root is a ConstraintLayout; any other root type throws
        // ClassCastException here.
        val layout = view as ConstraintLayout
        val screenBinding = ScreenBinding()
        screenBinding.settingsButton = settingsButton
        screenBinding.buttonSendRequest = buttonSendRequest
        screenBinding.card7 = card7
        screenBinding.manageCouponsButton = manageCouponsButton
        screenBinding.card15 = card15
        screenBinding.card30 = card30
        screenBinding.bannerLayout = bannerLayout
        screenBinding.searchLayout = searchLayout
        screenBinding.messagesButton = messagesButton
        screenBinding.pendingAmountCard = pendingAmountCard
        binding = screenBinding
        setContentView(layout)

        title = "Painel do Admin"

        // Oculta todos os cards inicialmente
        binding.searchLayout.visibility = View.GONE
        binding.bannerLayout.visibility = View.GONE
        binding.buttonSendRequest.visibility = View.GONE
        binding.messagesButton.visibility = View.GONE
        binding.card7.visibility = View.GONE
        binding.card15.visibility = View.GONE
        binding.card30.visibility = View.GONE
        binding.manageCouponsButton.visibility = View.GONE
        binding.pendingAmountCard.visibility = View.GONE
        binding.settingsButton.visibility = View.GONE

        val auth = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()
        // Null when no user is signed in, which is handled before any Firestore access.
        val uid = auth.currentUser?.uid

        if (uid == null) {
            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        db.collection("users").document(uid).get()
            .addOnSuccessListener { doc ->
                val role = (doc.get("data") as? Map<*, *>)?.get("role") as? String ?: ""
                // The comparison is exact and case-sensitive, so "Admin" or " admin" leaves every
                // card hidden.
                if (role == "admin") {
                    // Mostra todos os cards para admin
                    binding.searchLayout.visibility = View.VISIBLE
                    binding.bannerLayout.visibility = View.VISIBLE
                    binding.buttonSendRequest.visibility = View.VISIBLE
                    binding.messagesButton.visibility = View.VISIBLE
                    binding.card7.visibility = View.VISIBLE
                    binding.card15.visibility = View.VISIBLE
                    binding.card30.visibility = View.VISIBLE
                    binding.manageCouponsButton.visibility = View.VISIBLE
                    binding.pendingAmountCard.visibility = View.VISIBLE
                    binding.settingsButton.visibility = View.VISIBLE
                    // Opening each card's screen is wired by CallbackDispatcher 15.
                    CallbackDispatcher(this, 15).invoke(doc)
                }
            }
            .addOnFailureListener {
                // A failed read closes the screen instead of leaving an empty panel open.
                Toast.makeText(this, "Erro ao carregar dados do usuário", Toast.LENGTH_SHORT).show()
                finish()
            }
    }

    companion object {
        const val DEFAULT_STATE = 0
        const val DEFAULT_VALUE = 0
    }
}
