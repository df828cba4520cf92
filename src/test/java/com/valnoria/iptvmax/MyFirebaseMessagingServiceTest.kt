/*
 * Tests the push-messaging service and the notification router activity. The service is built with
 * Robolectric.setupService and is fed tokens and RemoteMessage bundles directly. shownAndOpened
 * takes the posted notification, pulls the intent saved in its content PendingIntent, and returns
 * the activity that NotificationRouterActivity starts from it. Other checks build the router from
 * hand-made intents to cover the premium, link and id-less routes.
 */
package com.valnoria.iptvmax

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import com.valnoria.iptvmax.model.ContentItem
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    @Before
    fun reset() {
        StartSupport.reset()
    }

    private fun manager() = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** The one notification shown, and the screen its tap opens through the router. */
    private fun shownAndOpened(): Pair<android.app.Notification, android.content.Intent> {
        // single() fails when zero or several notifications were posted, so each message test must
        // post exactly one.
        val shown = shadowOf(manager()).allNotifications.single()
        val tap = shadowOf(shown.contentIntent).savedIntent
        return shown to shadowOf(Robolectric.buildActivity(NotificationRouterActivity::class.java, tap).create().get()).nextStartedActivity
    }

    @Test
    fun tokenIsSavedAndATappedMessageOpensTheSeries() {
        StartSupport.signIn("push@example.com", "segredo123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)

        // A new token is expected to be saved under users/<uid> in the data map, together with the
        // signed-in user's email.
        service.onNewToken("fcm-token-1")
        StartSupport.run(300)
        val data = StartSupport.await(FirebaseFirestore.getInstance().collection("users").document(uid).get()).get("data") as Map<*, *>
        assertEquals("fcm-token-1", data["fcm_token"])
        assertEquals("push@example.com", data["email"])

        // The "gcm.notification." keys form a notification payload. The later test uses plain
        // title and body keys as a data-only message, and both are expected to show and route the
        // same way.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.notification.title", "Novo episódio")
            putString("gcm.notification.body", "Dark S01E02")
            putString("mediaType", "tv")
            putString("contentId", "1399")
        }))
        val (shown, details) = shownAndOpened()
        assertEquals("Novo episódio", shadowOf(shown).contentTitle.toString())
        assertEquals("Dark S01E02", shadowOf(shown).contentText.toString())
        assertEquals(DetalhesSeriesActivity::class.java.name, details.component!!.className)
        @Suppress("DEPRECATION")
        val item = details.getSerializableExtra("content_item") as ContentItem
        // The string contentId "1399" must become the integer tmdbId 1399, and mediaType "tv" must
        // become the item type "series". The notification title is reused as the item title.
        assertEquals(listOf(1399, "Novo episódio", "series"), listOf(item.tmdbId, item.title, item.type))
    }

    @Test
    fun premiumTapAndIdlessTapRoute() {
        val app = RuntimeEnvironment.getApplication()
        fun route(intent: android.content.Intent) = shadowOf(Robolectric.buildActivity(NotificationRouterActivity::class.java,
            intent).create().get()).nextStartedActivity.component!!.className
        assertEquals(PremiumActivity::class.java.name,
            route(android.content.Intent(app, NotificationRouterActivity::class.java).putExtra("action", "OPEN_PREMIUM")))
        // An intent with neither an action nor a content id is expected to open the home screen.
        assertEquals(InicioActivity::class.java.name, route(android.content.Intent(app, NotificationRouterActivity::class.java)))
    }

    @Test
    fun dataOnlyMessageShowsOnItsChannelAndMovieAndLinkTapsRoute() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("title", "Matrix")
            putString("body", "Já disponível")
            putString("mediaType", "movie")
            putString("contentId", "603")
        }))
        val (shown, details) = shownAndOpened()
        assertEquals(listOf("Matrix", "Já disponível"), listOf(shadowOf(shown).contentTitle.toString(), shadowOf(shown).contentText.toString()))
        assertEquals(MyFirebaseMessagingService.CHANNEL_ID, shown.channelId)
        // The notification must use the service's CHANNEL_ID, and that channel must exist with
        // IMPORTANCE_HIGH.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager().getNotificationChannel(shown.channelId).importance)
        assertEquals(DetalhesFilmeActivity::class.java.name, details.component!!.className)
        @Suppress("DEPRECATION")
        val item = details.getSerializableExtra("content_item") as ContentItem
        assertEquals(listOf(603, "Matrix", "movie"), listOf(item.tmdbId, item.title, item.type))

        // OPEN_LINK with a url extra is expected to start an ACTION_VIEW intent whose data is that
        // exact URL.
        val link = android.content.Intent(RuntimeEnvironment.getApplication(), NotificationRouterActivity::class.java)
            .putExtra("action", "OPEN_LINK").putExtra("url", "https://news.example/x")
        val browser = shadowOf(Robolectric.buildActivity(NotificationRouterActivity::class.java, link).create().get()).nextStartedActivity
        assertEquals(listOf(android.content.Intent.ACTION_VIEW, "https://news.example/x"), listOf(browser.action, browser.dataString))
    }
}
