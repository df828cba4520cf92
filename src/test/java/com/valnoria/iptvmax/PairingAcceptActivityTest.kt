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
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class PairingAcceptActivityTest {
    private val pairings get() = FirebaseFirestore.getInstance().collection("pairings")

    @Before
    fun reset() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        StandInServer.start()
        StartSupport.signIn("tv@example.com", "segredo123")
    }

    private fun waitFinish(a: Activity) {
        var left = 150
        while (!a.isFinishing && left-- > 0) StartSupport.run(100)
    }

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun codeFromTheLinkConnectsTheTv() {
        StartSupport.await(pairings.document("ABCD1234")
            .set(mapOf("status" to "pending", "expiresAt" to System.currentTimeMillis() + 600_000)))
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/pair?code=ABCD1234"))
        val activity = Robolectric.buildActivity(PairingAcceptActivity::class.java, intent).setup().get()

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
        items.performItemClick(items, 1, 1)
        StartSupport.run(200)
        find<EditText>(dialog()).setText("ZZZZ9999")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFinish(typed)
        assertEquals("Falha ao conectar TV", ShadowToast.getTextOfLatestToast())
        assertTrue(typed.isFinishing)
        assertFalse(StartSupport.await(pairings.document("ZZZZ9999").get()).exists())

        ShadowToast.reset()
        val scan = Robolectric.buildActivity(PairingAcceptActivity::class.java).setup().get()
        val list = find<ListView>(dialog())
        list.performItemClick(list, 0, 0)
        val started = shadowOf(scan).nextStartedActivityForResult
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", started.intent.component!!.className)
        shadowOf(scan).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        StartSupport.run(200)
        assertEquals("Falha ao conectar TV", ShadowToast.getTextOfLatestToast())
        assertTrue(scan.isFinishing)
    }

    private inline fun <reified T : View> find(d: AlertDialog): T = all(d.window!!.decorView).filterIsInstance<T>().first()

    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
}
