package com.valnoria.iptvmax

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.Timestamp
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
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserAdminActivityTest {
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Reads the document fresh on each call, so assertions see what the screen wrote.
     */
    private fun user(uid: String) = StartSupport.await(db.collection("users").document(uid).get())
    private fun data(uid: String) = user(uid).get("data") as Map<*, *>

    @Before
    fun reset() {
        StartSupport.reset()
    }

    /**
     * createdAt 2000 places Admin between users seeded at 1000 and 3000 in the newest-first list.
     */
    private fun open(role: String): UserAdminActivity {
        StartSupport.signIn("admin@example.com", "segredo123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        StartSupport.await(db.collection("users").document(uid).set(mapOf("data" to mapOf("role" to role,
            "nome" to "Admin", "email" to "admin@example.com", "createdAt" to 2000L))))
        val activity = Robolectric.buildActivity(UserAdminActivity::class.java).setup().get()
        StartSupport.run(500)
        return activity
    }

    /** Taps the row at [position], then the action at [item] of the dialog it opens. */
    private fun tapRow(activity: UserAdminActivity, position: Int, item: Int) {
        val rv = activity.binding.recyclerView as RecyclerView
        // findViewHolderForAdapterPosition is null for rows that are not laid out, so the !! fails
        // the test if the row is off screen.
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The action dialog's items sit in a ListView inside its decor view.
        val list = findList(ShadowDialog.getLatestDialog().window!!.decorView)!!
        // performItemClick calls the dialog's item listener as a tap would, with both position and
        // id set to item.
        list.performItemClick(list, item, item.toLong())
    }

    /**
     * Returns the first ListView found in a depth-first walk, or null if there is none.
     */
    private fun findList(v: View): ListView? = when (v) {
        is ListView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findList(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun adminListsUsersNewestFirstBlocksRevokesPremiumAndDeletes() {
        StartSupport.await(db.collection("users").document("ana").set(mapOf("data" to mapOf(
            "nome" to "Ana", "email" to "ana@example.com", "createdAt" to 1000L))))
        StartSupport.await(db.collection("users").document("bruno").set(mapOf("data" to mapOf(
            "nome" to "Bruno", "email" to "bruno@example.com", "createdAt" to 3000L, "premium" to true))))
        val activity = open("admin")
        val names = StartSupport.texts(activity.binding.recyclerView as RecyclerView)
            .filter { it in listOf("Ana", "Bruno", "Admin") }
        // createdAt values of 3000, 2000 and 1000 give Bruno, Admin, Ana.
        assertEquals(listOf("Bruno", "Admin", "Ana"), names)

        // Ana is row 2.
        tapRow(activity, 2, 3) // "Bloquear"
        StartSupport.run(300)
        assertEquals(true, data("ana")["blocked"])

        tapRow(activity, 2, 2) // "Tornar Premium": the expiry picked is stored as that day's date
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Ten days ahead. Only the day of year is compared, so the time of day the screen stores
        // doesn't matter.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 10) }
        Shadows.shadowOf(picker).onDateSetListenerCallback.onDateSet(picker.datePicker,
            day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        StartSupport.run(300)
        val expiry = Calendar.getInstance().apply { time = (data("ana")["premium_expiry"] as Timestamp).toDate() }
        assertEquals(day.get(Calendar.DAY_OF_YEAR), expiry.get(Calendar.DAY_OF_YEAR))
        assertEquals(true, data("ana")["premium"])

        // Bruno is premium, so item 2 of his dialog removes premium rather than granting it.
        tapRow(activity, 0, 2) // "Remover Premium"
        StartSupport.run(300)
        assertEquals(false, data("bruno")["premium"])

        tapRow(activity, 2, 5) // "Excluir conta", then confirm
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deletion finishes asynchronously, so this polls up to 100 times at 100 ms each.
        for (i in 0 until 100) if (user("ana").exists()) StartSupport.run(100)
        assertFalse(user("ana").exists())
    }

    private fun seed(uid: String, nome: String, createdAt: Long, extra: Map<String, Any> = emptyMap()) =
        StartSupport.await(db.collection("users").document(uid).set(mapOf("data" to mapOf(
            "nome" to nome, "email" to "$uid@example.com", "createdAt" to createdAt) + extra)))

    /**
     * Runs up to 100 rounds of 100 ms and stops early once done is true. It never fails on its
     * own; callers assert afterwards.
     */
    private fun waitFor(done: () -> Boolean) { for (i in 0 until 100) if (!done()) StartSupport.run(100) }

    /**
     * Joins every visible text of the latest dialog with newlines, so multi-line content can be
     * matched as one string.
     */
    private fun dialogText() = StartSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString("\n")

    private fun confirm() =
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun scrollingToTheEndLoadsTheNextPageOnceAndStopsWhenAllAreLoaded() {
        // 25 users with createdAt 1001 to 1025, plus Admin at 2000, make 26 in all; the first page
        // shows 20.
        for (i in 1..25) seed("u%02d".format(i), "User %02d".format(i), 1000L + i)
        val activity = open("admin")
        val rv = activity.binding.recyclerView as RecyclerView
        assertEquals(20, rv.adapter!!.itemCount)
        for (round in 0 until 3) { // to the end, then back up and down again once all are loaded
            // Each round scrolls up, then far past the end, reaching the end of the list again.
            // The final list holds each user exactly once, so reaching the end again after
            // everything has loaded adds no duplicates.
            rv.scrollBy(0, -500)
            rv.scrollBy(0, 1_000_000)
            StartSupport.run(300)
        }
        val names = StartSupport.texts(rv).filter { it == "Admin" || it.startsWith("User ") }
        // Admin's 2000 is newer than every seeded value from 1001 to 1025, so Admin comes first,
        // then User 25 down to User 01.
        assertEquals(listOf("Admin") + (25 downTo 1).map { "User %02d".format(it) }, names)
    }

    @Test
    fun sortChoiceShowsEveryUserInThatOrder() {
        seed("c", "Ana", 1000L)
        seed("a", "Bruno", 3000L, mapOf("premium" to true))
        seed("b", "Carla", 1500L)
        // Dora has no createdAt. The default newest-first list leaves her out, while every sort
        // below includes her.
        StartSupport.await(db.collection("users").document("d").set(mapOf("data" to mapOf("nome" to "Dora", "email" to "d@example.com"))))
        val activity = open("admin")
        fun names() = StartSupport.texts(activity.binding.recyclerView as RecyclerView)
            .filter { it in listOf("Admin", "Ana", "Bruno", "Carla", "Dora") }
        assertEquals(listOf("Bruno", "Admin", "Carla", "Ana"), names()) // newest first, paged
        fun sortBy(choice: Int) {
            // actionButton opens the sort dialog, whose choices are tapped by index in the same
            // way as row actions.
            activity.binding.actionButton.performClick()
            val list = findList(ShadowDialog.getLatestDialog().window!!.decorView)!!
            list.performItemClick(list, choice, choice.toLong())
            StartSupport.run(300)
        }
        sortBy(0) // by name
        assertEquals(listOf("Admin", "Ana", "Bruno", "Carla", "Dora"), names())
        sortBy(1) // by e-mail: a@, admin@, b@, c@, d@
        assertEquals(listOf("Bruno", "Admin", "Carla", "Ana", "Dora"), names())
        sortBy(2) // premium first
        assertEquals("Bruno", names().first())
    }

    @Test
    fun detailsAndReferralStatusAreShown() {
        // premium_expiry is a fixed instant. The expected line formats it with the same pattern
        // and default locale, so it matches whatever time zone the test runs in.
        seed("ana", "Ana", 1000L, mapOf("blocked" to true, "premium" to true,
            "premium_expiry" to Timestamp(Date(1_900_000_000_000L))))
        // Ana gets a referral code, and carla gets a pending claim naming ana as inviter, so the
        // report shows one referral.
        StartSupport.await(db.collection("referrals").document("ana").set(mapOf("code" to "ANA123")))
        StartSupport.await(db.collection("referral_claims").document("carla").set(mapOf(
            "inviterUid" to "ana", "status" to "pending", "createdAt" to 1500L)))
        val activity = open("admin")

        tapRow(activity, 1, 0) // "Ver detalhes"
        val details = dialogText()
        val until = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(1_900_000_000_000L))
        for (line in listOf("Nome: Ana", "Email: ana@example.com", "UID: ana", "Premium: Sim", "Premium até: $until", "Bloqueado: Sim", "Desativado: Não"))
            assertTrue(details, details.contains(line))

        tapRow(activity, 1, 1) // "Ver indicações": asks the server for the referral status
        // The referral report comes from the server, so the test waits until its dialog title is
        // shown.
        waitFor { dialogText().contains("Indicações de Ana") }
        val referrals = dialogText()
        assertTrue(referrals, referrals.contains("Código: ANA123\nIndicados: 1\n• carla — pending"))
    }

    @Test
    fun passwordResetIsSentOnlyToAUserWithAnEmail() {
        seed("ana", "Ana", 1000L)
        // This user has no e-mail and createdAt 500, so the order is Admin 2000, Ana 1000, then
        // this user at row 2.
        StartSupport.await(db.collection("users").document("semmail").set(mapOf("data" to mapOf("nome" to "Sem", "createdAt" to 500L))))
        val activity = open("admin")
        tapRow(activity, 2, 4) // "Enviar reset de senha" for the user with no e-mail
        assertEquals("Usuário sem e-mail válido", ShadowToast.getTextOfLatestToast())
        // Ana, at row 1, does have an e-mail, so a confirm dialog naming it is shown.
        tapRow(activity, 1, 4)
        assertTrue(dialogText().contains("Enviar e-mail de redefinição para ana@example.com?"))
        confirm()
        waitFor { ShadowToast.getTextOfLatestToast() == "E-mail de redefinição enviado" }
        assertEquals("E-mail de redefinição enviado", ShadowToast.getTextOfLatestToast())
    }

    /** Signs in on the sign-in screen as the user would; the error it shows, or null when it went on. */
    private fun signInError(email: String, password: String): String? {
        // Builds a fresh LoginActivity for each attempt. A visible errorText means the sign-in was
        // rejected.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.inputEmail).setText(email)
        login.findViewById<EditText>(R.id.inputPassword).setText(password)
        login.findViewById<View>(R.id.buttonLogin).performClick()
        StartSupport.run(500)
        return login.errorText.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    }

    @Test
    fun accountIsDisabledReenabledAndDeletedThroughTheServer() {
        // Ana is created in Auth as well as in Firestore, so disabling her is checked against a
        // real sign-in.
        val ana = StartSupport.await(FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "segredo1")).user!!.uid
        seed(ana, "Ana", 1000L)
        val activity = open("admin")
        tapRow(activity, 1, 6) // "Desativar conta", then confirm
        confirm()
        waitFor { ShadowToast.getTextOfLatestToast() == "Conta desativada" }
        assertEquals(true, data(ana)["disabled"])
        assertTrue(StartSupport.texts(activity.binding.recyclerView as RecyclerView).contains("Desativada"))
        // Signing in to a disabled account reports the same error as a missing user.
        assertEquals("Usuário não encontrado.", signInError("ana@example.com", "segredo1"))

        tapRow(activity, 1, 6) // now "Reativar conta"
        confirm()
        waitFor { ShadowToast.getTextOfLatestToast() == "Conta reativada" }
        assertEquals(false, data(ana)["disabled"])
        // null means no error was shown, so the reactivated account can sign in again.
        assertNull(signInError("ana@example.com", "segredo1"))

        // The successful sign-in above left Ana signed in, so the admin signs back in before
        // deleting.
        StartSupport.signIn("admin@example.com", "segredo123")
        tapRow(activity, 1, 5) // "Excluir conta", then confirm
        confirm()
        waitFor { !user(ana).exists() }
        assertFalse(user(ana).exists())
        // After deletion, sign-in fails with the same error.
        assertEquals("Usuário não encontrado.", signInError("ana@example.com", "segredo1"))
    }

    @Test
    fun nonAdminIsTurnedAway() {
        // With role user, the screen shows a toast and finishes.
        val activity = open("user")
        assertEquals("Acesso negado", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
