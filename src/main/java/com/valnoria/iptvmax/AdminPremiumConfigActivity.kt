/*
 * Admin screen for the premium offer settings, with the same startup pattern as the contents
 * screen. onCreate requires a signed-in user and reads that user's document. loadPremiumConfig
 * reads app_config/premium. Both reads pass their results to a SuccessDispatcher wrapping a
 * PremiumConfigCallback and their errors to an AdminPremiumFailureListener, each with its own
 * integer arguments. The checkbox, text and button fields cover a promo flag, texts, a
 * limited-time date and a discount percent, and all are lateinit.
 */
package com.valnoria.iptvmax

import app.callbacks2.AdminPremiumFailureListener
import app.callbacks2.DependencyFactory
import app.callbacks2.PremiumConfigCallback
import app.callbacks2.SuccessDispatcher
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import androidx.appcompat.app.AppCompatActivity

class AdminPremiumConfigActivity : AppCompatActivity() {

    lateinit var cbPromoEnabled: CheckBox
    lateinit var etHeaderText: TextInputEditText
    lateinit var etDescription: TextInputEditText
    lateinit var etPriceDisplay: TextInputEditText
    lateinit var etButtonLabel: TextInputEditText
    lateinit var etButtonLabelRenew: TextInputEditText
    lateinit var cbLimitedEnabled: CheckBox
    lateinit var etLimitedUntil: TextInputEditText
    lateinit var etDiscountPercent: TextInputEditText
    lateinit var btnSave: MaterialButton
    lateinit var btnReload: MaterialButton
    lateinit var btnPickDate: MaterialButton
    lateinit var progress: View
    /**
     * Getter alias for progress; it throws while progress is still unassigned.
     */
    val progressView: View get() = progress

    /**
     * Pure alias: it adds no behaviour and returns whatever loadPremiumConfig returns (Unit).
     */
    fun loadConfig() = loadPremiumConfig()

    /**
     * Lazily built from DependencyFactory(1) and cached after the first use; a result that is not
     * a FirebaseFirestore makes the cast fail there.
     */
    val firestoreHolder: Lazy<FirebaseFirestore> = lazy { DependencyFactory(1).invoke() as FirebaseFirestore }

    fun loadPremiumConfig() {
        // Shown before the request starts; this method never hides it itself.
        progress.visibility = View.VISIBLE
        (firestoreHolder.value as FirebaseFirestore).collection("app_config").document("premium")
            .get()
            .addOnSuccessListener(SuccessDispatcher(PremiumConfigCallback(this, 2), 4))
            .addOnFailureListener(AdminPremiumFailureListener(this, 0))
    }

    companion object { const val STATE_IDLE = 0 }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_premium_config)
        title = "Configurar Premium"

        val auth = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()
        val uid = auth.currentUser?.uid
        // A missing uid shows a short toast and closes the screen; the return prevents the users
        // read below.
        if (uid == null) {
            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Looks up the current user's own users document; the premium settings are not loaded at
        // this point.
        db.collection("users").document(uid)
            .get()
            .addOnSuccessListener(SuccessDispatcher(PremiumConfigCallback(this, 1), 6))
            .addOnFailureListener(AdminPremiumFailureListener(this, 2))
    }
}
