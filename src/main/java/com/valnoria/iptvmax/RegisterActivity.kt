/*
 * Sign-up screen that sets up Firebase Auth and Firestore, finds the form fields, and gives the
 * name, email, password and referral inputs plus the login link to ReferralFormClickListener as
 * the register button's handler. The login link only closes this screen.
 */
package com.valnoria.iptvmax

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import callbacks.ReferralFormClickListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

class RegisterActivity : BaseActivity() {

    /**
     * Both are assigned at the start of onCreate, before any click listener is set.
     */
    lateinit var auth: FirebaseAuth
    lateinit var firestore: FirebaseFirestore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        auth = FirebaseAuth.getInstance()
        firestore = FirebaseFirestore.getInstance()

        val inputName = findViewById<EditText>(R.id.inputName)
        val inputEmail = findViewById<EditText>(R.id.inputEmail)
        val inputPassword = findViewById<EditText>(R.id.inputPassword)
        val inputReferral = findViewById<EditText>(R.id.inputReferral)
        val buttonRegister = findViewById<Button>(R.id.buttonRegister)
        val textLogin = findViewById<TextView>(R.id.textLogin)

        // The activity is passed as the last argument. The referral screen uses the same listener
        // class with a different argument list.
        buttonRegister.setOnClickListener(
            ReferralFormClickListener(
                inputName,
                inputEmail,
                inputPassword,
                inputReferral,
                textLogin,
                this
            )
        )
        // "Já tem conta? Entrar" goes back to the sign-in screen that opened this form.
        textLogin.setOnClickListener { finish() }
    }

    companion object {
        private const val INITIAL_STATE = 0
    }
}
