/*
 * Robolectric tests for the live-channel player. Each test builds PlayerChannelActivity from an
 * intent carrying STREAM_URLS and, in some tests, channelName, index or USAR_EXOPLAYER. It then
 * advances the main looper and inspects the player's current media item, the views and Firestore.
 * A channel token in TokenManager's store is appended to the URL as a token query parameter. The
 * URL's extension picks the HLS or DASH MIME type. The tests cover server switching, the daily
 * watch cap for referred users, picture-in-picture queuing, the on-screen controls, casting,
 * failover and the web route closing the player.
 */
package com.valnoria.iptvmax

import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SeekBar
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import androidx.media3.ui.AspectRatioFrameLayout
import app.callbacks2.CastHelper
import java.time.LocalDate
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class PlayerChannelActivityTest {
    @Before
    fun setUp() {
        StartSupport.reset()
        // commit() writes synchronously, so no token remains when the next activity starts.
        TokenManager.getInstance(RuntimeEnvironment.getApplication()).tokenStore.edit().remove("channel_token").commit()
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
        // 3 s of simulated time lets the Firestore reads and player preparation finish.
        StartSupport.run(3000)

        val exo = activity.player!!
        val item = exo.currentMediaItem!!.localConfiguration!!
        // The URL has no query, so the token is added with "?".
        assertEquals("https://cdn.example/live/one.m3u8?token=tok9", item.uri.toString())
        // .m3u8 maps to HLS. Lower-casing makes the check independent of the MIME string's case.
        assertEquals("application/x-mpegurl", item.mimeType!!.lowercase())
        assertTrue(exo.playWhenReady)
        assertEquals("Canal Um", activity.playerView.findViewById<TextView>(R.id.player_title).text.toString())

        // Servers: automatic + one per URL; choosing "Servidor 2" plays the second URL.
        val spinner = activity.findViewById<Spinner>(R.id.server_spinner)
        // One automatic entry plus one per URL gives 1 + 2 = 3.
        assertEquals(3, spinner.adapter.count)
        spinner.setSelection(2)
        StartSupport.run(300)
        val second = activity.player!!.currentMediaItem!!.localConfiguration!!
        // This URL already has a query, so the token is joined with "&".
        assertEquals("https://cdn.example/live/two.mpd?q=1&token=tok9", second.uri.toString())
        // .mpd maps to DASH even with a query string after the extension.
        assertEquals("application/dash+xml", second.mimeType!!.lowercase())

        activity.playerView.findViewById<ImageButton>(R.id.player_pause_button).performClick()
        assertFalse(activity.player!!.playWhenReady)

        // The watch summary put the referred user over the daily cap.
        assertTrue(activity.limitWatchTime)
        assertEquals(25.0, activity.baselineMinutes, 0.0)
        // The next test shows that 20 watched minutes leave 1 more, so the cap is 21. At 25
        // minutes the viewer is already capped.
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
        // Stopping the activity is what posts the watched minutes.
        controller.pause().stop()
        // Polls up to 5 s until the stored minutes move off 20.
        for (i in 0 until 50) if ((StartSupport.await(daily.get()).get("minutes") as Number).toDouble() == 20.0) StartSupport.run(100)
        // 20 + min(2.5, 21 − 20) = 21.
        assertEquals(21.0, (StartSupport.await(daily.get()).get("minutes") as Number).toDouble(), 0.0)
    }

    @Test
    fun channelPickedWhileInPictureInPictureWaitsForTheExit() {
        val app = RuntimeEnvironment.getApplication()
        // Without this feature flag, leaving the app would not enter picture-in-picture.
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
        // In picture-in-picture the new channel is held, and the old one keeps playing.
        assertEquals("https://cdn.example/live/one.m3u8", activity.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())

        // Back to full screen, the queued channel plays.
        activity.onPictureInPictureModeChanged(false)
        StartSupport.run(200)
        assertFalse(activity.isFinishing)
        // On leaving picture-in-picture, the held channel plays and the activity stays open.
        assertEquals("https://cdn.example/live/other.m3u8", activity.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    private fun channel(vararg urls: String) = Intent(RuntimeEnvironment.getApplication(), PlayerChannelActivity::class.java)
        .putStringArrayListExtra("STREAM_URLS", arrayListOf(*urls))

    /**
     * The URI of the item the player is currently on.
     */
    private fun playing(activity: PlayerChannelActivity) = activity.player!!.currentMediaItem!!.localConfiguration!!.uri.toString()

    private fun dialogTexts() = StartSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /**
     * Collects every ListView under v, depth-first.
     */
    private fun lists(v: View): List<ListView> = when (v) {
        is ListView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * One DPAD_RIGHT press moves a SeekBar by one key step.
     */
    private fun dpadRight(bar: SeekBar) = bar.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))

    @Test
    fun lockCropVolumeAndBrightnessControlsActOnThePlayerAndWindow() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(PlayerChannelActivity::class.java, channel("https://cdn.example/live/one.m3u8")).setup().get()
        StartSupport.run(300)

        // Lock: the button stays reachable; taps show and hide the lock overlay.
        val lock = activity.playerView.findViewById<ImageButton>(R.id.player_lock_button)
        val overlay = activity.playerView.findViewById<View>(R.id.player_lock_container)
        assertTrue(lock.isShown)
        lock.performClick()
        assertTrue(overlay.isShown)
        // While locked, the lock button is fully opaque.
        assertEquals(255, lock.imageAlpha)
        lock.performClick()
        assertFalse(overlay.isShown)
        assertTrue(lock.isShown)

        // Crop cycles the resize mode from the default fill: zoom, fit, fill.
        val crop = activity.findViewById<ImageButton>(R.id.btn_crop)
        // Three clicks, recording the resize mode after each one.
        val modes = (1..3).map { crop.performClick(); activity.playerView.resizeMode }
        assertEquals(listOf(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL), modes)
        assertEquals("Mudar para modo Preencher (Fill)", crop.contentDescription)

        // A step on the volume bar sets the music volume; on the brightness bar, the window's brightness.
        val audio = app.getSystemService(AudioManager::class.java)
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        dpadRight(activity.findViewById(R.id.volume_seek))
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        val brightness = activity.findViewById<SeekBar>(R.id.brightness_seek)
        // The brightness bar starts at 128 of 255.
        assertEquals(128, brightness.progress)
        dpadRight(brightness)
        // The window's brightness is progress/255.
        assertEquals(brightness.progress / 255f, activity.window.attributes.screenBrightness, 0.001f)
        assertTrue(brightness.progress > 128)
    }

    @Test
    fun settingsDialogSwitchesServerAndBackClosesThePlayer() {
        val activity = Robolectric.buildActivity(PlayerChannelActivity::class.java,
            channel("https://cdn.example/live/one.m3u8", "https://cdn.example/live/two.m3u8")).setup().get()
        StartSupport.run(300)
        val settings = activity.findViewById<ImageButton>(R.id.settings_button)
        settings.performClick()
        // The dialog lists a heading, then each server, with the current one marked "(atual)".
        assertEquals(listOf("Servidores", "Servidor 1 (atual)", "Servidor 2"), dialogTexts())
        val rows = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        rows.getChildAt(1).performClick()
        StartSupport.run(200)
        assertEquals("https://cdn.example/live/two.m3u8", playing(activity))
        settings.performClick()
        assertEquals(listOf("Servidores", "Servidor 1", "Servidor 2 (atual)"), dialogTexts())
        ShadowDialog.getLatestDialog().dismiss()

        // The spinner can go back to the first server.
        activity.findViewById<Spinner>(R.id.server_spinner).setSelection(1)
        StartSupport.run(200)
        // Spinner position 1 is Servidor 1, because position 0 is the automatic entry.
        assertEquals("https://cdn.example/live/one.m3u8", playing(activity))

        activity.findViewById<ImageButton>(R.id.btn_back).performClick()
        // The back button finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun castMenuWithNoDeviceKeepsTheStreamPendingAndOpensTheChooserOrSettings() {
        val activity = Robolectric.buildActivity(PlayerChannelActivity::class.java,
            channel("https://cdn.example/live/page.html", "https://cdn.example/live/two.m3u8")).setup().get()
        StartSupport.run(300)
        fun choose(which: Int) {
            activity.playerView.findViewById<ImageButton>(R.id.btn_send).performClick()
            val list = lists(ShadowDialog.getLatestDialog().window!!.decorView).single()
            assertEquals("Transmitir tela do dispositivo", list.adapter.getItem(1).toString())
            list.performItemClick(list, which, which.toLong())
            StartSupport.run(200)
        }
        // "Google Cast" with no session: the first castable stream waits and the device chooser opens.
        choose(0)
        // With no cast session, the first castable URL is kept pending until a device is chosen.
        assertEquals("https://cdn.example/live/two.m3u8", CastHelper.pendingUserUrl)
        assertTrue(dialogTexts().contains("Nenhum dispositivo encontrado"))
        // Local playback keeps running while the chooser is open.
        assertTrue(activity.player!!.playWhenReady)
        // The second entry opens the system cast settings.
        choose(1)
        // The second menu entry opens the system cast settings.
        assertEquals("android.settings.CAST_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aServerThatFailsToPlayGivesWayToTheNextThenTheChannelGivesUp() {
        // Neither server's stream can be opened.
        val activity = Robolectric.buildActivity(PlayerChannelActivity::class.java,
            channel("file:///nowhere/one.m3u8", "file:///nowhere/two.m3u8")).setup().get()
        StartSupport.run(1000)
        // After 1 s the first server is still the current one.
        assertEquals(0, activity.currentIndex)
        StartSupport.run(1000)
        // After its failure, playback moves to the second server.
        assertEquals(1, activity.currentIndex)
        assertEquals("file:///nowhere/two.m3u8", playing(activity))
        // Once the last server also fails, a toast reports that the channel cannot be played.
        assertEquals("Não foi possível reproduzir este canal.", ShadowToast.getTextOfLatestToast())
        StartSupport.run(2000)
        assertEquals("file:///nowhere/two.m3u8", playing(activity))
        // Giving up does not close the player. The player stays on the last server's item.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun newChannelOutsidePictureInPicturePlaysAtOnceAndTheWebRouteCloses() {
        val app = RuntimeEnvironment.getApplication()
        TokenManager.getInstance(app).tokenStore.edit().putString("channel_token", "t1").commit()
        val controller = Robolectric.buildActivity(PlayerChannelActivity::class.java, channel("https://cdn.example/live/one.m3u8")).setup()
        StartSupport.run(300)
        // The token changes before the new intent, so the new playback picks up t2.
        TokenManager.getInstance(app).tokenStore.edit().putString("channel_token", "t2").commit()
        // The index extra picks the second URL, b.
        controller.newIntent(channel("https://cdn.example/live/a.m3u8", "https://cdn.example/live/b.m3u8").putExtra("index", 1))
        StartSupport.run(200)
        assertEquals("https://cdn.example/live/b.m3u8?token=t2", playing(controller.get()))
        // currentIndex follows the index extra.
        assertEquals(1, controller.get().currentIndex)

        // USAR_EXOPLAYER=false finishes the activity and sets player to null.
        controller.newIntent(channel("https://cdn.example/live/page.html").putExtra("USAR_EXOPLAYER", false))
        assertTrue(controller.get().isFinishing)
        assertEquals(null, controller.get().player)
    }
}
