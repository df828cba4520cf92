package com.valnoria.iptvmax

import android.content.Intent
import android.content.pm.PackageManager
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import app.media.TokenManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class PlayerChannelActivityTest {
    @Before
    fun setUp() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        standin.StandInServer.start()
    }

    /** Signs in a referred user who already watched [minutes] today; returns today's watch_daily doc. */
    private fun referredViewerWhoWatched(minutes: Double): DocumentReference {
        StartSupport.signIn("viewer@example.com", "secret123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val db = FirebaseFirestore.getInstance()
        StartSupport.await(db.collection("users").document(uid)
            .set(mapOf("data" to mapOf("referredBy" to "ABC123")), SetOptions.merge()))
        val daily = db.collection("watch_daily").document(uid + "_" + LocalDate.now(ZoneOffset.UTC))
        StartSupport.await(daily.set(mapOf("uid" to uid, "day" to LocalDate.now(ZoneOffset.UTC).toString(), "minutes" to minutes)))
        return daily
    }

    @Test
    fun playsChannelWithTokenSwitchesServerAndReadsDailyCap() {
        val app = RuntimeEnvironment.getApplication()
        referredViewerWhoWatched(25.0)
        TokenManager.getInstance(app).tokenStore.edit().putString("channel_token", "tok9").commit()

        val intent = Intent(app, PlayerChannelActivity::class.java)
            .putStringArrayListExtra("STREAM_URLS", arrayListOf(
                "https://cdn.example/live/one.m3u8", "https://cdn.example/live/two.mpd?q=1"))
            .putExtra("channelName", "Canal Um")
        val activity = Robolectric.buildActivity(PlayerChannelActivity::class.java, intent).setup().get()
        StartSupport.run(3000)

        val exo = activity.player!!
        val item = exo.currentMediaItem!!.localConfiguration!!
        assertEquals("https://cdn.example/live/one.m3u8?token=tok9", item.uri.toString())
        assertEquals("application/x-mpegurl", item.mimeType!!.lowercase())
        assertTrue(exo.playWhenReady)
        assertEquals("Canal Um", activity.playerView.findViewById<TextView>(R.id.player_title).text.toString())

        // Servers: automatic + one per URL; choosing "Servidor 2" plays the second URL.
        val spinner = activity.findViewById<Spinner>(R.id.server_spinner)
        assertEquals(3, spinner.adapter.count)
        spinner.setSelection(2)
        StartSupport.run(300)
        val second = activity.player!!.currentMediaItem!!.localConfiguration!!
        assertEquals("https://cdn.example/live/two.mpd?q=1&token=tok9", second.uri.toString())
        assertEquals("application/dash+xml", second.mimeType!!.lowercase())

        activity.playerView.findViewById<ImageButton>(R.id.player_pause_button).performClick()
        assertFalse(activity.player!!.playWhenReady)

        // The watch summary put the referred user over the daily cap.
        assertTrue(activity.limitWatchTime)
        assertEquals(25.0, activity.baselineMinutes, 0.0)
        assertTrue(activity.watchCapped)
    }

    @Test
    fun watchedMinutesArePostedOnStopUpToTheDailyCap() {
        val app = RuntimeEnvironment.getApplication()
        val daily = referredViewerWhoWatched(20.0)
        val intent = Intent(app, PlayerChannelActivity::class.java)
            .putStringArrayListExtra("STREAM_URLS", arrayListOf("https://cdn.example/live/one.m3u8"))
        val controller = Robolectric.buildActivity(PlayerChannelActivity::class.java, intent).setup()
        StartSupport.run(3000)
        assertTrue(controller.get().limitWatchTime)

        // Two and a half minutes of playback; the cap leaves one minute for today.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(150))
        controller.pause().stop()
        for (i in 0 until 50) if ((StartSupport.await(daily.get()).get("minutes") as Number).toDouble() == 20.0) StartSupport.run(100)
        assertEquals(21.0, (StartSupport.await(daily.get()).get("minutes") as Number).toDouble(), 0.0)
    }

    @Test
    fun channelPickedWhileInPictureInPictureWaitsForTheExit() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        TokenManager.getInstance(app).tokenStore.edit().remove("channel_token").commit()
        fun channel(vararg urls: String) = Intent(app, PlayerChannelActivity::class.java)
            .putStringArrayListExtra("STREAM_URLS", arrayListOf(*urls))
        val controller = Robolectric.buildActivity(PlayerChannelActivity::class.java, channel("https://cdn.example/live/one.m3u8")).setup()
        val activity = controller.get()
        StartSupport.run(500)

        // Leaving the app while playing goes to picture-in-picture.
        controller.userLeaving()
        assertTrue(activity.isInPictureInPictureMode)
        controller.newIntent(channel("https://cdn.example/live/other.m3u8"))
        StartSupport.run(200)
        assertEquals("https://cdn.example/live/one.m3u8", activity.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())

        // Back to full screen, the queued channel plays.
        activity.onPictureInPictureModeChanged(false)
        StartSupport.run(200)
        assertFalse(activity.isFinishing)
        assertEquals("https://cdn.example/live/other.m3u8", activity.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
    }
}
