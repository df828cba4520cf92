/*
 * Tests for the screen that confirms a TV pairing code from the phone. A code can come from a
 * link's code query parameter, from the typed-code entry, or from a barcode scan. The activity
 * asks through AlertDialogs, which the tests reach with ShadowAlertDialog and a walk of the
 * dialog's view tree. A pending, unexpired pairings/{code} document becomes "confirmed" with the
 * user's uid, and the activity finishes with a success toast. Unknown, expired or cancelled codes
 * finish with a failure toast and leave Firestore unchanged. A signed-out user is offered sign-in
 * instead.
 */
package com.valnoria.iptvmax

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PairingAcceptActivityTest {
    /**
     * A getter, so each use reads the Firestore instance current after reset.
     */
    private val pairings get() = FirebaseFirestore.getInstance().collection("pairings")

    @Before
    fun reset() {
        StartSupport.reset()
        // Every test starts signed in. The signed-out test signs out on its own.
        StartSupport.signIn("tv@example.com", "segredo123")
    }

    private fun waitFinish(a: Activity) {
        var left = 150
        // Advances up to 150 steps of 100 ms (15 s of simulated time), stopping early once the
        // activity finishes. It never fails by itself; the assertions after it do.
        while (!a.isFinishing && left-- > 0) StartSupport.run(100)
    }

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun codeFromTheLinkConnectsTheTv() {
        StartSupport.await(pairings.document("ABCD1234")
            .set(mapOf("status" to "pending", "expiresAt" to System.currentTimeMillis() + 600_000)))
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/pair?code=ABCD1234"))
        val activity = Robolectric.buildActivity(PairingAcceptActivity::class.java, intent).setup().get()

        // The positive button confirms the code read from the link.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFinish(activity)

        assertEquals("TV conectada!", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        val doc = StartSupport.await(pairings.document("ABCD1234").get())
        assertEquals("confirmed", doc.getString("status"))
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, doc.getString("uid"))
    }

    @Test
    fun aTypedUnknownCodeAndACancelledScanFail() {
        val typed = Robolectric.buildActivity(PairingAcceptActivity::class.java).setup().get()
        val items = find<ListView>(dialog())
        // Position 1 of the chooser is the typed-code entry. Position 0 starts the scanner, as the
        // later tests show.
        items.performItemClick(items, 1, 1)
        StartSupport.run(200)
        // The chooser is replaced by an input dialog, so the latest dialog is fetched again before
        // finding the EditText.
        find<EditText>(dialog()).setText("ZZZZ9999")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFinish(typed)
        assertEquals("Falha ao conectar TV", ShadowToast.getTextOfLatestToast())
        assertTrue(typed.isFinishing)
        // A failed code does not create its pairing document.
        assertFalse(StartSupport.await(pairings.document("ZZZZ9999").get()).exists())

        ShadowToast.reset()
        val scan = Robolectric.buildActivity(PairingAcceptActivity::class.java).setup().get()
        val list = find<ListView>(dialog())
        list.performItemClick(list, 0, 0)
        val started = shadowOf(scan).nextStartedActivityForResult
        // The scan option launches the zxing-android-embedded capture screen for a result.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", started.intent.component!!.className)
        // A cancelled scan returns no code and ends as a failed connection.
        shadowOf(scan).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        StartSupport.run(200)
        assertEquals("Falha ao conectar TV", ShadowToast.getTextOfLatestToast())
        assertTrue(scan.isFinishing)
    }

    @Test
    fun aScannedCodeConnectsAndAnExpiredOneFails() {
        // expiresAt of 1 ms after the epoch, so this code is long expired.
        StartSupport.await(pairings.document("OLDC0001").set(mapOf("status" to "pending", "expiresAt" to 1L)))
        StartSupport.await(pairings.document("QRCD5678")
            .set(mapOf("status" to "pending", "expiresAt" to System.currentTimeMillis() + 600_000)))
        fun scan(code: String): Activity {
            val a = Robolectric.buildActivity(PairingAcceptActivity::class.java).setup().get()
            val list = find<ListView>(dialog())
            list.performItemClick(list, 0, 0)
            val started = shadowOf(a).nextStartedActivityForResult
            // The scanned code comes back in the SCAN_RESULT extra.
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
            waitFinish(a)
            return a
        }
        assertTrue(scan("OLDC0001").isFinishing)
        assertEquals("Falha ao conectar TV", ShadowToast.getTextOfLatestToast())
        // An expired code fails and its document keeps status "pending".
        assertEquals("pending", StartSupport.await(pairings.document("OLDC0001").get()).getString("status"))

        assertTrue(scan("QRCD5678").isFinishing)
        assertEquals("TV conectada!", ShadowToast.getTextOfLatestToast())
        val doc = StartSupport.await(pairings.document("QRCD5678").get())
        assertEquals(listOf("confirmed", FirebaseAuth.getInstance().currentUser!!.uid), listOf(doc.getString("status"), doc.getString("uid")))
    }

    @Test
    fun signedOutPairingAsksToSignInFirst() {
        StartSupport.await(pairings.document("ABCD1234")
            .set(mapOf("status" to "pending", "expiresAt" to System.currentTimeMillis() + 600_000)))
        FirebaseAuth.getInstance().signOut()
        val linked = Robolectric.buildActivity(PairingAcceptActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/pair?code=ABCD1234"))).setup().get()
        // Signed out, the positive button reads "Entrar" and leads to sign-in.
        assertEquals("Entrar", dialog().getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartSupport.run(200)
        assertEquals(LoginActivity::class.java.name, shadowOf(linked).nextStartedActivity.component!!.className)
        // The activity stays open and the pairing stays pending.
        assertFalse(linked.isFinishing)
        assertEquals("pending", StartSupport.await(pairings.document("ABCD1234").get()).getString("status"))

        val plain = Robolectric.buildActivity(PairingAcceptActivity::class.java).setup().get()
        // Signed out with no link, the dialog shows no list of options with items.
        assertEquals(0, all(dialog().window!!.decorView).filterIsInstance<ListView>().count { it.adapter?.count ?: 0 > 0 })
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        StartSupport.run(200)
        assertTrue(plain.isFinishing)
        // Cancelling finishes the activity without starting any screen.
        assertEquals(null, shadowOf(plain).nextStartedActivity)
    }

    /**
     * first() throws if the dialog holds no view of type T.
     */
    private inline fun <reified T : View> find(d: AlertDialog): T = all(d.window!!.decorView).filterIsInstance<T>().first()

    /**
     * Depth-first walk that lists a view before its descendants.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
}
