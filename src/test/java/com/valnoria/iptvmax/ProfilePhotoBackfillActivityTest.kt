package com.valnoria.iptvmax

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
import standin.Blobs

@RunWith(RobolectricTestRunner::class)
class ProfilePhotoBackfillActivityTest {
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun reset() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        standin.StandInServer.start()
    }

    private fun until(cond: () -> Boolean) {
        for (i in 0 until 100) if (!cond()) StartSupport.run(100)
    }

    private fun photoOf(uid: String) =
        (StartSupport.await(db.collection("users").document(uid).get()).get("data") as Map<*, *>)["profilePhotoUrl"]

    @Test
    fun dryRunOnlyReportsThenRunWritesThePhotoUrls() {
        for (uid in listOf("ua", "ub")) StartSupport.await(db.collection("users").document(uid)
            .set(mapOf("data" to mapOf("nome" to uid))))
        Blobs.BY_PATH["content/profile_pics/ua.jpg"] = byteArrayOf(1, 2, 3)
        StartSupport.signIn("admin@example.com", "segredo123")
        val me = FirebaseAuth.getInstance().currentUser!!.uid
        StartSupport.await(db.collection("users").document(me).set(mapOf("data" to mapOf("role" to "admin"))))
        val activity = Robolectric.buildActivity(ProfilePhotoBackfillActivity::class.java).setup().get()
        StartSupport.run(500)

        activity.inputUids.setText("ua\n ub \n")
        activity.checkDryRun.isChecked = true
        activity.buttonRun.performClick()
        until { activity.tvOutput.text.contains("Concluído") }
        val out = activity.tvOutput.text.toString()
        assertTrue(out, out.contains("[OK] ua -> https://cdn.photos.example/file/mediabucket/content/profile_pics/ua.jpg"))
        assertTrue(out, out.contains("Encontrados=1, Ausentes=1"))
        assertNull(photoOf("ua"))

        activity.checkDryRun.isChecked = false
        activity.buttonRun.performClick()
        until { photoOf("ua") != null && activity.buttonRun.isEnabled }
        assertEquals("https://cdn.photos.example/file/mediabucket/content/profile_pics/ua.jpg", photoOf("ua"))
        assertNull(photoOf("ub"))
        assertTrue(activity.buttonRun.isEnabled)
    }
}
