/*
 * Handles sign-in with Firebase Authentication, by e-mail and password through the login button's
 * ClickHandler, or by a Google account whose ID token becomes a Firebase credential. The Google
 * result comes back through onActivityResult, then firebaseAuthWithGoogle, then saveUserIfMissing,
 * which reads the profile before handing the prepared map to the success router. Failures along
 * either path end in showError, which writes to the single errorText line. The auth and errorText
 * fields are set in onCreate and read later by the listeners and by the companion's password-reset
 * helper, so none of those may run before onCreate.
 */
package com.valnoria.iptvmax

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.callbacks2.LoginFailureListener
import app.callbacks2.MultiClickListener
import app.callbacks2.SuccessCallbackRouter
import app.callbacks2.TaskCompleteListener
import app.ui.ClickHandler
import callbacks.ChatCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Sign-in screen (also reached as AuthActivity): e-mail and password, Google sign-in and password
 * reset. A user without a users/{uid} document gets one; then the home screen opens.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Set in onCreate; sendPasswordReset reaches it through the activity it is given.
     */
    lateinit var auth: FirebaseAuth
    lateinit var googleSignInClient: GoogleSignInClient
    /**
     * onActivityResult compares against this value, and results with any other request code are
     * ignored.
     */
    val signInRequestCode = 9001

    /**
     * Shared line for errors and reset status: hidden at start and shown by showError.
     */
    lateinit var errorText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        auth = FirebaseAuth.getInstance()

        val inputEmail = findViewById<EditText>(R.id.inputEmail)
        val inputPassword = findViewById<EditText>(R.id.inputPassword)
        // The error line is looked up under the EDIT_TEXT_USERNAME id. It stays hidden until a
        // message is written to it.
        errorText = findViewById(R.id.EDIT_TEXT_USERNAME)
        errorText.visibility = View.GONE

        // requestIdToken with the web client id makes the Google account carry an ID token, and
        // firebaseAuthWithGoogle needs that token to build the credential. requestEmail also asks
        // for the address.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        findViewById<Button>(R.id.buttonLogin)
            .setOnClickListener(ClickHandler(inputEmail, inputPassword, errorText, this, 2))
        // Signing out of Google first lets the user pick another account each time.
        findViewById<Button>(R.id.buttonGoogle).setOnClickListener {
            @Suppress("UNCHECKED_CAST")
            googleSignInClient.signOut().addOnCompleteListener(this, TaskCompleteListener(this, 0) as OnCompleteListener<Void>)
        }
        findViewById<TextView>(R.id.textForgotPassword)
            .setOnClickListener(MultiClickListener(inputEmail, 6, this, errorText))
        findViewById<TextView>(R.id.textRegister).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes stop here, after the superclass has seen them.
        if (requestCode != signInRequestCode) return
        try {
            // getResult throws ApiException when Google sign-in failed or was cancelled, so the
            // catch shows a message instead of going on without an account.
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
            firebaseAuthWithGoogle(account.idToken)
        } catch (e: ApiException) {
            Log.w("GoogleAuth", "Google sign in failed: ${e.statusCode}", e)
            showError("Falha no login com Google.")
        } catch (e: Exception) {
            Log.w("GoogleAuth", "Google sign in failed", e)
            showError("Falha no login com Google.")
        }
    }

    fun firebaseAuthWithGoogle(idToken: String?) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        // The listener is tied to this activity, so Play services removes it when the activity
        // stops.
        auth.signInWithCredential(credential).addOnCompleteListener(this) { task ->
            val user = auth.currentUser
            // A successful task still counts as a failure when no current user is present.
            if (task.isSuccessful && user != null) {
                saveUserIfMissing(user)
            } else {
                showError("Erro ao autenticar: " + task.exception?.localizedMessage)
            }
        }
    }

    /** Creates users/{uid} when it does not exist yet (ChatCallback kind 4), then opens the home. */
    fun saveUserIfMissing(user: FirebaseUser) {
        val docRef = FirebaseFirestore.getInstance().collection("users").document(user.uid)
        // The profile is nested under one "data" key. The server fills in createdAt when the
        // document is written.
        val userData = hashMapOf<String, Any?>(
            "data" to hashMapOf<String, Any?>(
                // The screens read the name as "name" (profile, feed) and as "nome" (user admin).
                "name" to (user.displayName ?: ""),
                "nome" to (user.displayName ?: ""),
                "email" to (user.email ?: ""),
                "role" to "user",
                "premium" to false,
                "createdAt" to FieldValue.serverTimestamp()
            )
        )
        // The document is read before anything is written, and ChatCallback receives both the
        // reference and the map it may write.
        docRef.get()
            .addOnSuccessListener(SuccessCallbackRouter(ChatCallback(docRef, 4, userData, this), 15))
            .addOnFailureListener(LoginFailureListener(this, 0))
    }

    fun showError(message: String) {
        errorText.text = message
        errorText.visibility = View.VISIBLE
    }

    companion object {
        const val noResultCode = 0

        @JvmStatic
        fun sendPasswordReset(statusView: TextView, activity: LoginActivity, email: String) {
            // Only emptiness is checked here. Any other text goes to Firebase, and Firebase's own
            // error message is shown on failure.
            if (email.isEmpty()) {
                statusView.text = "Informe o e-mail cadastrado."
                statusView.visibility = View.VISIBLE
                return
            }
            // The listener is bound to the activity, so the result is dropped if the activity has
            // stopped.
            activity.auth.sendPasswordResetEmail(email).addOnCompleteListener(activity) { task ->
                statusView.text = if (task.isSuccessful) {
                    "Enviamos um link de redefinição para $email."
                } else {
                    "Não foi possível enviar o e-mail: " + task.exception?.localizedMessage
                }
                statusView.visibility = View.VISIBLE
            }
        }
    }
}
