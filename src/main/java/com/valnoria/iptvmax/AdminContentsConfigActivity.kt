/*
 * Admin screen for the global contents URL, built on Firebase Auth and Firestore. onCreate closes
 * the screen when no user is signed in; otherwise it reads that user's document. loadContentsUrl
 * reads app_config/contents, and generateIndex first requests an ID token. Every request passes
 * its result to a SuccessDispatcher wrapping an AdminConfigCallback and its errors to an
 * AdminConfigFailureListener, each built with different integer arguments. The lateinit view
 * fields must be assigned before either load method runs.
 */
package com.valnoria.iptvmax

import app.callbacks2.AdminConfigCallback
import app.callbacks2.AdminConfigFailureListener
import app.callbacks2.DependencyFactory
import app.callbacks2.SuccessDispatcher
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import androidx.appcompat.app.AppCompatActivity

class AdminContentsConfigActivity : AppCompatActivity() {

    lateinit var etUrl: TextInputEditText
    lateinit var btnSave: MaterialButton
    lateinit var btnReload: MaterialButton
    lateinit var btnSyncIndex: MaterialButton
    lateinit var progress: View
    /**
     * Read-only aliases that return the same objects as etUrl and progress, so reading them before
     * those fields are set throws just as the lateinit fields do.
     */
    val urlField: TextInputEditText get() = etUrl
    val progressView: View get() = progress
    /**
     * Created on the first access to value and reused afterwards; the DependencyFactory(0) result
     * is cast, so anything other than a FirebaseFirestore fails with ClassCastException at that
     * access.
     */
    val firestoreHolder: Lazy<FirebaseFirestore> = lazy { DependencyFactory(0).invoke() as FirebaseFirestore }

    companion object { const val STATE_IDLE = 0 }

    fun loadContentsUrl() {
        progress.visibility = View.VISIBLE
        (firestoreHolder.value as FirebaseFirestore)
            .collection("app_config").document("contents")
            .get()
            .addOnSuccessListener(SuccessDispatcher(AdminConfigCallback(this, 3), 3))
            .addOnFailureListener(AdminConfigFailureListener(this, 3))
    }

    fun generateIndex() {
        progress.visibility = View.VISIBLE

        // With no signed-in user there is no token to request, so the progress view is hidden
        // again here before the toast.
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            progress.visibility = View.GONE
            Toast.makeText(this, "Faça login para gerar o índice", Toast.LENGTH_LONG).show()
            return
        }

        // Passing true forces a token refresh instead of accepting a cached token.
        user.getIdToken(true)
            .addOnSuccessListener(SuccessDispatcher(AdminConfigCallback(this, 1), 0))
            .addOnFailureListener(AdminConfigFailureListener(this, 0))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_contents_config)
        title = "URL global dos conteúdos"

        val auth = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()
        val uid = auth.currentUser?.uid
        // finish() alone does not stop this method, so the return keeps the Firestore read below
        // from running for a missing uid.
        if (uid == null) {
            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Only the signed-in user's own document is read at startup; loadContentsUrl and
        // generateIndex are not called here.
        db.collection("users").document(uid)
            .get()
            .addOnSuccessListener(SuccessDispatcher(AdminConfigCallback(this, 0), 2))
            .addOnFailureListener(AdminConfigFailureListener(this, 2))
    }
}
