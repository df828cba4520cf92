/*
 * Checks the referral screen. Each test seeds a referral code owned by another uid and signs a
 * user in, then opens ReferralActivity through open, which waits until the user's own code is
 * shown. The tests click share, claim, refresh and help, and check the stored daily_logins,
 * referrals, referral_claims and users documents, the share intent, the invitees list and the
 * texts of answer dialogs. Claims go through claim, which types a code, waits for a new dialog and
 * returns its texts; the refresh test reads claims and watch_daily records written straight into
 * the database.
 */
package com.valnoria.iptvmax

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ReferralActivityTest {
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        StartSupport.reset()
        // The code document maps the code to its owner's uid, and the owner's referrals document
        // points back to the code, so claims of this code resolve to that inviter.
        StartSupport.await(db.document("referral_codes/CAIO22").set(mapOf("uid" to "caio", "createdAt" to 1L)))
        StartSupport.await(db.document("referrals/caio").set(mapOf("code" to "CAIO22")))
        StartSupport.signIn("bia@example.com", "segredo1", "Bia")
    }

    private fun doc(path: String) = StartSupport.await(db.document(path).get())

    private fun open(): ReferralActivity {
        val screen = Robolectric.buildActivity(ReferralActivity::class.java).setup().get()
        val codeView = screen.findViewById<TextView>(R.id.referralCodeText)
        // Waits until the code view has at least four characters, taken as the user's own code
        // having loaded, then pumps 500 ms more for the rest of the screen.
        for (i in 0 until 50) if (codeView.text.length < 4) StartSupport.run(200)
        StartSupport.run(500)
        return screen
    }

    /** Types [code], presses claim and returns the texts of the answer dialog (then closes it). */
    private fun claim(screen: ReferralActivity, code: String): List<String> {
        // The dialog shown before the click is kept so the loop can tell when a new one appears;
        // it compares identity, not contents.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        screen.findViewById<EditText>(R.id.referralClaimInput).setText(code)
        screen.findViewById<android.view.View>(R.id.referralClaimButton).performClick()
        for (i in 0 until 50) if (ShadowAlertDialog.getLatestAlertDialog() === before) StartSupport.run(200)
        StartSupport.run(500)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Texts are read before the dialog is dismissed, and dismissing it leaves the next claim
        // call free to detect its own new dialog.
        return StartSupport.texts(dialog.window!!.decorView).also { dialog.dismiss() }
    }

    @Test
    fun dailyLoginCodeShareAndClaim() {
        val screen = open()
        val codeView = screen.findViewById<TextView>(R.id.referralCodeText)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Opening the screen records a daily login and creates the user's own code in referrals.
        assertTrue(doc("daily_logins/$uid").exists())
        val code = doc("referrals/$uid").getString("code")!!
        assertEquals(code, codeView.text.toString())

        screen.findViewById<android.view.View>(R.id.referralShareButton).performClick()
        val share = shadowOf(screen).nextStartedActivity
        // The share may be wrapped in a chooser; the inner intent is read when there is one,
        // otherwise the started intent itself.
        val sent = (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: share).getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(sent, sent.contains(code))

        // The code is typed in lower case, and the claim still resolves to its inviter, so letter
        // case does not matter.
        screen.findViewById<EditText>(R.id.referralClaimInput).setText("caio22")
        screen.findViewById<android.view.View>(R.id.referralClaimButton).performClick()
        // Waits for the claim document to exist, up to 50 rounds of 200 ms.
        for (i in 0 until 50) if (!doc("referral_claims/$uid").exists()) StartSupport.run(200)
        StartSupport.run(500)
        val claim = doc("referral_claims/$uid")
        // A new claim stays pending, and the inviter's uid is also stored as referredBy in the
        // user's data.
        assertEquals(listOf("caio", "pending"), listOf(claim.getString("inviterUid"), claim.getString("status")))
        assertEquals("caio", (doc("users/$uid").get("data") as Map<*, *>)["referredBy"])

        // Help page: opened from the header, closed by its button.
        screen.findViewById<android.view.View>(R.id.backHeader).performClick()
        // The help screen is built from the intent the referral screen started, and closing it
        // must finish that activity.
        val help = Robolectric.buildActivity(ReferralHelpActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        help.findViewById<android.view.View>(R.id.btnClose).performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun refreshShowsInvitesAndOwnBonusProgress() {
        val screen = open()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val card = screen.findViewById<android.view.View>(R.id.referralInviteesCard)
        // With no claims naming this user as inviter, the invitees card stays hidden.
        assertEquals(android.view.View.GONE, card.visibility)
        // Two friends used Bia's code; Bia herself used Caio's and watched 25 min today.
        val now = System.currentTimeMillis()
        // 3 * 86_400_000L is three days in milliseconds, the deadline of the user's own claim.
        val deadline = now + 3 * 86_400_000L
        StartSupport.await(db.document("users/duda").set(mapOf("data" to mapOf("nome" to "Duda"))))
        // Two claims name the user as inviter, one activated and one denied with a reason; the
        // next claim is the user's own pending one with its deadline.
        StartSupport.await(db.document("referral_claims/duda").set(mapOf("inviterUid" to uid, "status" to "activated", "createdAt" to now)))
        StartSupport.await(db.document("referral_claims/edu").set(mapOf("inviterUid" to uid, "status" to "denied", "reason" to "expired")))
        StartSupport.await(db.document("referral_claims/$uid").set(mapOf("inviterUid" to "caio", "status" to "pending", "createdAt" to now, "deadlineAt" to deadline)))
        // Watch records are keyed by uid and the UTC date, so this record is for today under that
        // key.
        val today = LocalDate.now(ZoneOffset.UTC).toString()
        StartSupport.await(db.document("watch_daily/${uid}_$today").set(mapOf("uid" to uid, "day" to today, "minutes" to 25.0)))

        screen.findViewById<android.view.View>(R.id.referralRefreshButton).performClick()
        val list = screen.findViewById<android.view.View>(R.id.referralInviteesRecycler)
        // Waits until the invitee that has a users document shows with its name.
        for (i in 0 until 50) if (!StartSupport.texts(list).contains("Indicado: Duda")) StartSupport.run(200)
        // The first invitee shows the name from its users document; the second has none, so its
        // uid shows, and the denial shows its reason in brackets.
        assertEquals(listOf("Indicado: Duda", "Status: Ativado", "Indicado: edu", "Status: Negado (expired)"), StartSupport.texts(list))
        val progress = screen.findViewById<TextView>(R.id.referralInviteesList).text.toString()
        // The deadline is formatted as day/month/year in the default locale so it matches the
        // progress text.
        val due = SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault()).format(Date(deadline))
        // 25 minutes passes the daily goal of 20, so the progress counts one of three days.
        assertTrue(progress, progress.startsWith("Progresso do bônus: 1/3 dias"))
        assertTrue(progress, progress.contains("Meta diária de 20 min atingida hoje!") && progress.endsWith("Prazo: $due."))
        assertEquals(android.view.View.VISIBLE, card.visibility)
        // Once the user has a claim of their own, the claim input is hidden.
        assertEquals(android.view.View.GONE, screen.findViewById<android.view.View>(R.id.referralClaimInput).visibility)
    }

    @Test
    fun claimErrorsShowTheServerAnswer() {
        val screen = open()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val own = screen.findViewById<TextView>(R.id.referralCodeText).text.toString()
        // An unknown code is refused as invalid, and the user's own code, even in lower case, is
        // refused as self use.
        assertTrue(claim(screen, "zz9999").contains("Código inválido."))
        assertTrue(claim(screen, own.lowercase()).contains("Você não pode usar seu próprio código."))
        // Claimed meanwhile on another device: the server refuses, and the refresh hides the form.
        StartSupport.await(db.document("referral_claims/$uid").set(mapOf("inviterUid" to "caio", "status" to "pending")))
        assertTrue(claim(screen, "CAIO22").contains("Você já utilizou um código de indicação."))
        val input = screen.findViewById<android.view.View>(R.id.referralClaimInput)
        // Waits for the refresh that follows the refusal to hide the input.
        for (i in 0 until 50) if (input.visibility != android.view.View.GONE) StartSupport.run(200)
        assertEquals(android.view.View.GONE, input.visibility)
    }
}
