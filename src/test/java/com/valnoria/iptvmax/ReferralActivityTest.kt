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
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class ReferralActivityTest {
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        StandInServer.start()
        StartSupport.await(db.document("referral_codes/CAIO22").set(mapOf("uid" to "caio", "createdAt" to 1L)))
        StartSupport.await(db.document("referrals/caio").set(mapOf("code" to "CAIO22")))
        StartSupport.signIn("bia@example.com", "segredo1", "Bia")
    }

    private fun doc(path: String) = StartSupport.await(db.document(path).get())

    @Test
    fun dailyLoginCodeShareAndClaim() {
        val screen = Robolectric.buildActivity(ReferralActivity::class.java).setup().get()
        val codeView = screen.findViewById<TextView>(R.id.referralCodeText)
        for (i in 0 until 50) if (codeView.text.length < 4) StartSupport.run(200)
        StartSupport.run(500)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertTrue(doc("daily_logins/$uid").exists())
        val code = doc("referrals/$uid").getString("code")!!
        assertEquals(code, codeView.text.toString())

        screen.findViewById<android.view.View>(R.id.referralShareButton).performClick()
        val share = shadowOf(screen).nextStartedActivity
        val sent = (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: share).getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(sent, sent.contains(code))

        screen.findViewById<EditText>(R.id.referralClaimInput).setText("caio22")
        screen.findViewById<android.view.View>(R.id.referralClaimButton).performClick()
        for (i in 0 until 50) if (!doc("referral_claims/$uid").exists()) StartSupport.run(200)
        StartSupport.run(500)
        val claim = doc("referral_claims/$uid")
        assertEquals(listOf("caio", "pending"), listOf(claim.getString("inviterUid"), claim.getString("status")))
        assertEquals("caio", (doc("users/$uid").get("data") as Map<*, *>)["referredBy"])

        // Help page: opened from the header, closed by its button.
        screen.findViewById<android.view.View>(R.id.backHeader).performClick()
        val help = Robolectric.buildActivity(ReferralHelpActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        help.findViewById<android.view.View>(R.id.btnClose).performClick()
        assertTrue(help.isFinishing)
    }
}
