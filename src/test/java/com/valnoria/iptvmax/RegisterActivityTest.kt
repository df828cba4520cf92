/*
 * Tests sign-up by opening the login screen, tapping its register link and building
 * RegisterActivity from the intent that was started. The form is filled with a name, email,
 * password and optional referral code, and the register button is pressed. After 500 ms of work
 * the tests check the auth user, the users document fields, the claim written for a referral code,
 * the toasts and the next started activity. Refused input keeps the form open, while a refused
 * referral code still leaves the new account in place and opens home.
 */
package com.valnoria.iptvmax

import android.view.View
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    @Before
    fun setUp() {
        StartSupport.reset()
    }

    /**
     * Each call builds a fresh login screen and register screen, so repeated calls in one test
     * share no form state; the name is always the same.
     */
    private fun register(email: String, password: String, referral: String = ""): RegisterActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.textRegister).performClick()
        val screen = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        screen.findViewById<EditText>(R.id.inputName).setText("Caio Lima")
        screen.findViewById<EditText>(R.id.inputEmail).setText(email)
        screen.findViewById<EditText>(R.id.inputPassword).setText(password)
        screen.findViewById<EditText>(R.id.inputReferral).setText(referral)
        screen.findViewById<View>(R.id.buttonRegister).performClick()
        // 500 ms lets account creation and the first writes finish before the caller checks.
        StartSupport.run(500)
        return screen
    }

    private fun doc(path: String) = StartSupport.await(FirebaseFirestore.getInstance().document(path).get())

    @Test
    fun registeringCreatesAccountAndUserDocThenOpensHome() {
        // The code's document gives the inviter's uid; the test types the code in lower case with
        // spaces around it.
        StartSupport.await(FirebaseFirestore.getInstance().document("referral_codes/AB12CD").set(mapOf("uid" to "duda")))
        // A mixed-case email and a padded lower-case code: the checks show the email stored in
        // lower case and the code trimmed and matched.
        val screen = register("Caio@Example.com", "segredo1", " ab12cd ")
        val user = FirebaseAuth.getInstance().currentUser!!
        // The code is claimed: the inviter sees the invite, and referredBy holds the inviter's uid.
        for (i in 0 until 50) if (!doc("referral_claims/${user.uid}").exists()) StartSupport.run(200)
        assertEquals("duda", doc("referral_claims/${user.uid}").getString("inviterUid"))
        StartSupport.run(500)
        assertEquals("caio@example.com", user.email)
        val doc = StartSupport.await(FirebaseFirestore.getInstance().collection("users").document(user.uid).get())
        assertEquals("Caio Lima", doc.getString("data.name"))
        assertEquals("Caio Lima", doc.getString("data.nome")) // the name user admin reads
        assertEquals("duda", doc.getString("data.referredBy"))
        // A new account starts without premium.
        assertEquals(false, doc.getBoolean("data.premium"))
        assertEquals(InicioActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun refusedReferralCodeIsShownAndTheAccountStays() {
        val screen = register("caio@example.com", "segredo1", "zz9999")
        // Waits up to 50 rounds of 200 ms for the refusal toast.
        for (i in 0 until 50) if (ShadowToast.getTextOfLatestToast() == null) StartSupport.run(200)
        assertEquals("Código inválido.", ShadowToast.getTextOfLatestToast())
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals("Caio Lima", doc("users/$uid").getString("data.name"))
        // Even with the code refused, the users document exists and the home screen opens.
        assertEquals(InicioActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun rejectedSignUpsSayWhyAndStayOnTheForm() {
        // A blank email fails the empty-field check before any account is created.
        var screen = register(" ", "segredo1")
        assertEquals("Preencha nome, e-mail e senha.", ShadowToast.getTextOfLatestToast())
        // A five-character password is below the six-character minimum.
        screen = register("caio@example.com", "12345")
        assertEquals("A senha deve ter pelo menos 6 caracteres.", ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)

        // An account with the same email already exists, so the next sign-up fails at the auth
        // step; signOut leaves no current user before it.
        StartSupport.await(FirebaseAuth.getInstance().createUserWithEmailAndPassword("caio@example.com", "outra123"))
        FirebaseAuth.getInstance().signOut()
        screen = register("caio@example.com", "segredo1")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erro ao cadastrar"))
        // After the failure the button is enabled again and no activity is started.
        assertTrue(screen.findViewById<View>(R.id.buttonRegister).isEnabled)
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
