/*
 * Robolectric tests for the admin screen that edits the catalogue URL stored under data.url1 in
 * Firestore's app_config/contents document. Each test resets shared state through StartSupport,
 * signs in with a role, builds the activity and calls StartSupport.run so pending work can finish.
 * It then checks the stored document, the latest toast and whether the screen is finishing.
 */
package com.valnoria.iptvmax

import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdminContentsConfigActivityTest {
    /**
     * A getter rather than a stored field, so each use calls FirebaseFirestore.getInstance() again
     * after the reset.
     */
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun reset() {
        StartSupport.reset()
    }

    private fun signIn(role: String) {
        StartSupport.signInWithRole(role)
    }

    @Test
    fun adminSavesTheCatalogueUrlAndBuildsTheIndex() {
        // Seeds an existing URL so the test can check that the form is prefilled from data.url1.
        StartSupport.await(db.collection("app_config").document("contents")
            .set(mapOf("data" to mapOf("url1" to "https://old.example/contents.json"))))
        signIn("admin")
        val activity = Robolectric.buildActivity(AdminContentsConfigActivity::class.java).setup().get()
        StartSupport.run(500)
        assertEquals("https://old.example/contents.json", activity.etUrl.text.toString())

        // The spaces on both sides check that the saved URL is trimmed.
        activity.etUrl.setText("  https://cdn.example/catalog/contents.json ")
        activity.btnSave.performClick()
        // Building the index takes an unknown amount of work, so this polls up to 100 times in 100
        // ms steps and stops advancing once the activity finishes.
        for (i in 0 until 100) if (!activity.isFinishing) StartSupport.run(100)

        val saved = StartSupport.await(db.collection("app_config").document("contents").get())
        // Only url1 is written under data, replacing the seeded value.
        assertEquals(mapOf("url1" to "https://cdn.example/catalog/contents.json"), saved.get("data"))
        assertEquals("Índice gerado com sucesso", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun nonAdminIsTurnedAwayAndBlankUrlIsNotSaved() {
        signIn("user")
        val denied = Robolectric.buildActivity(AdminContentsConfigActivity::class.java).setup().get()
        StartSupport.run(500)
        assertEquals("Acesso negado", ShadowToast.getTextOfLatestToast())
        assertTrue(denied.isFinishing)

        signIn("admin")
        val activity = Robolectric.buildActivity(AdminContentsConfigActivity::class.java).setup().get()
        StartSupport.run(500)
        // A whitespace-only URL counts as blank.
        activity.etUrl.setText("   ")
        activity.btnSave.performClick()
        StartSupport.run(500)
        assertEquals("Informe a URL", ShadowToast.getTextOfLatestToast())
        // The document was never created, so the blank URL caused no write at all.
        assertFalse(StartSupport.await(db.collection("app_config").document("contents").get()).exists())
        assertFalse(activity.isFinishing)
    }
}
