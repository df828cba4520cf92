/*
 * Drives the sign-in screen against Firebase Auth and Firestore under Robolectric. setUp resets
 * shared state through StartSupport, registers one account and signs out again, so each test
 * begins signed out, with that account existing and a freshly set-up LoginActivity. The signIn
 * helper types into the fields, clicks the button and advances the looper so asynchronous
 * callbacks finish before the assertions run. The error helper reads the message view, or null
 * when it is hidden. The tests cover creating a user document, keeping an existing one, error
 * messages, a cancelled Google sign-in, password reset, sign-out from the profile menu and the
 * link to registration.
 */
package com.valnoria.iptvmax

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var screen: LoginActivity

    @Before
    fun setUp() {
        StartSupport.reset()
        val auth = FirebaseAuth.getInstance()
        StartSupport.await(auth.createUserWithEmailAndPassword("bia@example.com", "segredo1"))
        // Creating the account leaves it signed in, and the screen is built only after this line,
        // so LoginActivity starts with no current user.
        auth.signOut()
        screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun signIn(email: String, password: String) {
        screen.findViewById<EditText>(R.id.inputEmail).setText(email)
        screen.findViewById<EditText>(R.id.inputPassword).setText(password)
        screen.findViewById<View>(R.id.buttonLogin).performClick()
        // Advances by 500 so that the sign-in and the Firestore work started by the click have
        // completed before the callers assert.
        StartSupport.run(500)
    }

    /**
     * Returns the text only while the view is VISIBLE, so a message left in a hidden view counts
     * as no message.
     */
    private fun error() = screen.findViewById<TextView>(R.id.EDIT_TEXT_USERNAME).let {
        if (it.visibility == View.VISIBLE) it.text.toString() else null
    }

    @Test
    fun signInCreatesTheMissingUserDocAndOpensHome() {
        signIn("bia@example.com", "segredo1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val doc = StartSupport.await(FirebaseFirestore.getInstance().collection("users").document(uid).get())
        // The dotted path reads the email nested inside the document's data map; on a first
        // sign-in, role is expected to default to "user".
        assertEquals("bia@example.com", doc.getString("data.email"))
        assertEquals("user", doc.getString("data.role"))
        assertEquals(InicioActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun existingUserDocIsKept() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("bia@example.com", "segredo1").let { StartSupport.await(it) }
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        FirebaseAuth.getInstance().signOut()
        val users = FirebaseFirestore.getInstance().collection("users")
        // The document is written while signed out, with role "admin" and no email, so the admin
        // assertion after signing in shows that the existing document was not replaced.
        StartSupport.await(users.document(uid).set(mapOf("data" to mapOf("name" to "Bia", "role" to "admin"))))
        signIn("bia@example.com", "segredo1")
        assertEquals("admin", StartSupport.await(users.document(uid).get()).getString("data.role"))
        assertEquals(InicioActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun failedSignInsShowWhy() {
        // Three failures in a row: an empty password, a wrong password and an unknown address.
        // Each failure is expected to replace the visible message, and none of them may sign in or
        // start an activity.
        signIn("bia@example.com", "")
        assertEquals("Preencha e-mail e senha.", error())
        signIn("bia@example.com", "errada12")
        assertEquals("E-mail ou senha incorretos.", error())
        signIn("ninguem@example.com", "segredo1")
        assertEquals("Usuário não encontrado.", error())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun googleSignInCancelledShowsAnError() {
        screen.findViewById<View>(R.id.buttonGoogle).performClick()
        StartSupport.run(300)
        // The Google button must start an activity for result. Handing back RESULT_CANCELED with
        // no data is expected to produce the Google failure message and leave no user.
        val request = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        StartSupport.run(300)
        assertEquals("Falha no login com Google.", error())
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun passwordResetIsSentToTheTypedAddress() {
        screen.findViewById<EditText>(R.id.inputEmail).setText(" Bia@Example.com ")
        screen.findViewById<View>(R.id.textForgotPassword).performClick()
        StartSupport.run(300)
        assertEquals("Enviamos um link de redefinição para bia@example.com.", error())
    }

    @Test
    fun signOutFromTheProfileMenuReturnsToSignIn() {
        StartSupport.await(FirebaseAuth.getInstance().signInWithEmailAndPassword("bia@example.com", "segredo1"))
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        StartSupport.run(500)
        val toolbar = profile.findViewById<android.widget.Toolbar>(2131362920)
        assertTrue(toolbar.menu.performIdentifierAction(R.id.menu_profile_logout, 0))
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The loop skips any other activities started before LoginActivity and stops when it finds
        // LoginActivity or the queue is empty.
        var next = shadowOf(profile).nextStartedActivity
        while (next != null && next.component?.className != LoginActivity::class.java.name) next = shadowOf(profile).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
    }

    @Test
    fun registerLinkOpensTheFormWhoseSignInLinkComesBack() {
        screen.findViewById<View>(R.id.textRegister).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, next.component?.className)
        val register = Robolectric.buildActivity(RegisterActivity::class.java, next).setup().get()
        register.findViewById<View>(R.id.textLogin).performClick()
        // The register form's sign-in link must only finish the register screen, leaving the login
        // screen open underneath instead of starting a new one.
        assertTrue(register.isFinishing)
        assertFalse(screen.isFinishing)
    }
}
