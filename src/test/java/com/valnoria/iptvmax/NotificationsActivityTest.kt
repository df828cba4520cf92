/*
 * Tests for the admin screen that sends push notifications. Each test seeds users/{id} documents
 * with premium flags and fcm_token values, opens the activity under a role, fills the form and
 * reads the outcome from the latest toast. FirebaseMessaging.DELIVERED records each message that
 * reached this device. The helpers build on each other: open signs in and lets startup run,
 * compose also seeds the catalogue and waits for it to load, and sendAndWait clicks send and polls
 * until a result toast appears. The tests cover the content, link and home targets, the audience
 * filters, duplicate tokens, role denial and a catalogue that cannot be read.
 */
package com.valnoria.iptvmax

import android.view.View
import android.widget.RadioButton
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
import com.google.firebase.messaging.FirebaseMessaging

@RunWith(RobolectricTestRunner::class)
class NotificationsActivityTest {
    /**
     * A getter, so each use fetches the Firestore instance again after the per-test reset.
     */
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun reset() {
        StartSupport.reset()
        // Clears the static catalogue cache, so contents loaded in one test cannot carry over into
        // the next.
        app.chat.ContentCache.contents = null
    }

    private fun open(role: String): NotificationsActivity {
        StartSupport.signInWithRole(role)
        val activity = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        StartSupport.run(500)
        return activity
    }

    private fun sendAndWait(activity: NotificationsActivity): String {
        // Clears earlier toasts first, so a validation toast from a previous step cannot end the
        // wait.
        ShadowToast.reset()
        activity.binding.btnSend.performClick()
        // Advances up to 100 steps of 100 ms (10 s of simulated time) while the button is still
        // disabled or no toast has appeared. Once both conditions clear, the remaining iterations
        // do nothing.
        for (i in 0 until 100) if (!activity.binding.btnSend.isEnabled || ShadowToast.getTextOfLatestToast() == null) StartSupport.run(100)
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Stores the flag and token under a nested "data" map. A null token models a user with no
     * registered device.
     */
    private fun user(id: String, premium: Boolean, token: String?) = StartSupport.await(db.collection("users").document(id)
        .set(mapOf("data" to mapOf("premium" to premium, "fcm_token" to token))))

    /** The admin's send screen with the catalogue loaded and a title and message typed. */
    private fun compose(title: String, message: String): NotificationsActivity {
        StartSupport.seedCatalogue()
        val activity = open("admin")
        // Waits up to 5 s for the catalogue to fill contents, so the later title search has
        // entries to match.
        for (i in 0 until 50) if (activity.contents.isEmpty()) StartSupport.run(100)
        activity.binding.titleInput.setText(title)
        activity.binding.messageInput.setText(message)
        return activity
    }

    @Test
    fun aTitlePickedFromTheCatalogueReachesTheDeviceWithItsIdAndType() {
        val activity = compose("Novo episódio", "Já disponível")
        activity.findViewById<RadioButton>(R.id.radioTargetContent).performClick()
        assertEquals(View.VISIBLE, activity.binding.contentSection.visibility)
        activity.binding.contentIdField.setText("12") // a typed TMDB id; nobody has a token yet
        // The typed id passes validation. With no tokens stored yet, the send stops at the token
        // lookup.
        assertEquals("Nenhum FCM token encontrado nos usuários", sendAndWait(activity))
        user("u1", false, StartSupport.await(FirebaseMessaging.getInstance().token))

        activity.binding.contentSearch.setText("Inexistente")
        activity.binding.btnSearch.performClick()
        assertEquals("Conteúdo não encontrado", ShadowToast.getTextOfLatestToast())
        activity.binding.contentSearch.setText("aurora")
        activity.binding.btnSearch.performClick()
        // A match fills the id field with the entry's id. "aurora" finds "Estação Aurora", so the
        // lookup ignores case.
        assertEquals("900101", activity.binding.contentIdField.text.toString())
        FirebaseMessaging.DELIVERED.clear()
        assertEquals("Notificação enviada: 1 entregue(s), 0 falha(s) de 1 token(s)", sendAndWait(activity))
        val sent = FirebaseMessaging.DELIVERED.single()
        assertEquals("Novo episódio", sent["title"])
        // The data payload holds string values only: the picked entry's media type, id and title.
        assertEquals(mapOf("mediaType" to "tv", "contentId" to "900101", "title" to "Estação Aurora"), sent["data"])

        activity.binding.btnClearMedia.performClick()
        activity.binding.btnSend.performClick()
        // Clearing the media empties the id. A content target with no id is then rejected before
        // any send.
        assertEquals("Escolha um conteúdo ou informe o TMDB id", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theAudienceSwitchesPickTheTokensAndALinkTargetCarriesItsUrl() {
        val mine = StartSupport.await(FirebaseMessaging.getInstance().token)
        user("p1", true, "tok-p")
        user("f1", false, mine)
        // Surrounding spaces are trimmed, so f1 and f2 resolve to one token and it is counted
        // once.
        user("f2", false, " $mine ") // the same device twice is sent once
        user("f3", false, null)
        val activity = compose("Promo", "Veja")
        activity.findViewById<RadioButton>(R.id.radioTargetLink).performClick()
        activity.binding.editField.setText("www.site.example")
        activity.binding.btnSend.performClick()
        // A link without an http(s) scheme is refused before any token lookup.
        assertEquals("Informe um link válido", ShadowToast.getTextOfLatestToast())

        activity.binding.editField.setText("https://site.example/promo")
        activity.binding.switchOnlyPremium.isChecked = true
        activity.switchOnlyNonPremium.isChecked = true
        // Turning on the non-premium switch unchecks the premium one.
        assertFalse(activity.binding.switchOnlyPremium.isChecked) // the two filters exclude each other
        FirebaseMessaging.DELIVERED.clear()
        // Non-premium only: f1 and f2 share one token, and f3 has none, so there is 1 token and it
        // is delivered.
        assertEquals("Notificação enviada: 1 entregue(s), 0 falha(s) de 1 token(s)", sendAndWait(activity))
        assertEquals(mapOf("action" to "OPEN_LINK", "url" to "https://site.example/promo"), FirebaseMessaging.DELIVERED.single()["data"])

        activity.switchOnlyNonPremium.isChecked = false
        activity.findViewById<RadioButton>(R.id.radioTargetHome).performClick()
        FirebaseMessaging.DELIVERED.clear()
        // With no filter, the audience is tok-p plus this device's token, giving 2 tokens. tok-p
        // is not this device's token and is counted as the failure.
        assertEquals("Notificação enviada: 1 entregue(s), 1 falha(s) de 2 token(s)", sendAndWait(activity))
        // The home target carries an empty data map.
        assertEquals(emptyMap<String, String>(), FirebaseMessaging.DELIVERED.single()["data"])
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
        // Same polling as sendAndWait, without resetting toasts first.
        for (i in 0 until 100) if (!activity.binding.btnSend.isEnabled || ShadowToast.getTextOfLatestToast() == null) StartSupport.run(100)

        val shown = ShadowToast.getTextOfLatestToast()
        // Only p1 is premium, and its " tok-p " is trimmed, so exactly 1 token is targeted. The
        // number delivered is not checked.
        assertTrue(shown, shown.startsWith("Notificação enviada:") && shown.endsWith("de 1 token(s)"))
    }

    @Test
    fun nonAdminIsTurnedAwayAndAnUnreachableCatalogueOrEmptyTitleIsReported() {
        // Points the catalogue at a URL that cannot be fetched, so the loader fails.
        StartSupport.await(db.collection("app_config").document("contents")
            .set(mapOf("data" to mapOf("url1" to "https://cdn.example/catalog/missing.json"))))
        val denied = open("user")
        assertEquals("Acesso negado", ShadowToast.getTextOfLatestToast())
        // A "user" role gets the denial toast and the activity finishes.
        assertTrue(denied.isFinishing)

        val activity = open("admin")
        // The loader answers null when the catalogue cannot be read: a message, not a crash.
        for (i in 0 until 50) if (ShadowToast.getTextOfLatestToast() == "Acesso negado") StartSupport.run(100)
        assertEquals("Não foi possível carregar os conteúdos.", ShadowToast.getTextOfLatestToast())
        activity.binding.messageInput.setText("Sem título")
        activity.binding.btnSend.performClick()
        assertEquals("Preencha título e mensagem", ShadowToast.getTextOfLatestToast())
        // A validation failure leaves the send button enabled for another try.
        assertTrue(activity.binding.btnSend.isEnabled)
    }
}
