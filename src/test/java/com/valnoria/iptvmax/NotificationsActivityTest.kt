package com.valnoria.iptvmax

import android.widget.RadioButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationsActivityTest {
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun reset() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        standin.StandInServer.start()
        app.chat.ContentCache.contents = null
    }

    private fun open(role: String): NotificationsActivity {
        StartSupport.signInWithRole(role)
        val activity = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        StartSupport.run(500)
        return activity
    }

    @Test
    fun adminSendsAPremiumOfferToPremiumUsersOnly() {
        StartSupport.await(db.collection("users").document("p1")
            .set(mapOf("data" to mapOf("premium" to true, "fcm_token" to " tok-p "))))
        StartSupport.await(db.collection("users").document("f1")
            .set(mapOf("data" to mapOf("premium" to false, "fcm_token" to "tok-f"))))
        StartSupport.seedCatalogue()
        val activity = open("admin")
        activity.binding.titleInput.setText("Oferta")
        activity.binding.messageInput.setText("Premium com desconto")
        activity.findViewById<RadioButton>(R.id.radioTargetPremium).performClick()
        activity.binding.switchOnlyPremium.isChecked = true
        activity.binding.btnSend.performClick()
        for (i in 0 until 100) if (!activity.binding.btnSend.isEnabled || ShadowToast.getTextOfLatestToast() == null) StartSupport.run(100)

        val shown = ShadowToast.getTextOfLatestToast()
        assertTrue(shown, shown.startsWith("Notificação enviada:") && shown.endsWith("de 1 token(s)"))
    }

    @Test
    fun nonAdminIsTurnedAwayAndAnUnreachableCatalogueOrEmptyTitleIsReported() {
        StartSupport.await(db.collection("app_config").document("contents")
            .set(mapOf("data" to mapOf("url1" to "https://cdn.example/catalog/missing.json"))))
        val denied = open("user")
        assertEquals("Acesso negado", ShadowToast.getTextOfLatestToast())
        assertTrue(denied.isFinishing)

        val activity = open("admin")
        // The loader answers null when the catalogue cannot be read: a message, not a crash.
        for (i in 0 until 50) if (ShadowToast.getTextOfLatestToast() == "Acesso negado") StartSupport.run(100)
        assertEquals("Não foi possível carregar os conteúdos.", ShadowToast.getTextOfLatestToast())
        activity.binding.messageInput.setText("Sem título")
        activity.binding.btnSend.performClick()
        assertEquals("Preencha título e mensagem", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.binding.btnSend.isEnabled)
    }
}
