package com.valnoria.iptvmax

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.media.ContinueWatchingRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayerExoActivityTest {
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    @Test
    fun resumesSeeksSetsSpeedAndSavesContinueWatching() {
        val app = RuntimeEnvironment.getApplication()
        val url = "https://cdn.example/content/movie/603.mp4?token=abc"
        // A position saved under an older token still counts (the key drops the query).
        app.getSharedPreferences("player_progress", Context.MODE_PRIVATE).edit()
            .putLong("progress_https://cdn.example/content/movie/603.mp4", 65_000L).apply()
        val intent = Intent(app, PlayerExoActivity::class.java)
            .putExtra("videoUrl", url).putExtra("content_type", "movie")
            .putExtra("tmdbId", 603).putExtra("title", "Matrix").putExtra("posterPath", "/m.jpg")
        val controller = Robolectric.buildActivity(PlayerExoActivity::class.java, intent).setup()
        val activity = controller.get()
        StartSupport.run(300)
        val exo = activity.player!!
        assertEquals(url, exo.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals("Matrix", activity.findViewById<TextView>(R.id.player_title).text.toString())

        // The resume prompt: "continue" seeks to the saved point and plays.
        val resume = ShadowDialog.getLatestDialog()
        val box = resume.window!!.decorView
        assertTrue(StartSupport.texts(box).contains("Continuar de 1:05?"))
        views(box).filterIsInstance<Button>().first { it.text == "Continuar de onde parou" }.performClick()
        assertTrue(exo.playWhenReady)
        exo.playWhenReady = false
        assertEquals(65_000L, exo.currentPosition)

        activity.findViewById<ImageButton>(R.id.btn_forward).performClick()
        assertEquals(75_000L, exo.currentPosition)
        activity.findViewById<ImageButton>(R.id.btn_rewind).performClick()
        activity.findViewById<ImageButton>(R.id.btn_rewind).performClick()
        assertEquals(55_000L, exo.currentPosition)

        // Speed picker: 1,5x.
        val speed = activity.findViewById<TextView>(R.id.txt_speed)
        speed.performClick()
        val list = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<ListView>().single()
        list.performItemClick(list, 4, 4)
        assertEquals(1.5f, exo.playbackParameters.speed)
        assertEquals("1,5x", speed.text.toString())

        // Leaving saves the point and the continue-watching entry.
        controller.pause()
        assertEquals(55_000L, app.getSharedPreferences("player_progress", Context.MODE_PRIVATE)
            .getLong("progress_https://cdn.example/content/movie/603.mp4", 0))
        val saved = ContinueWatchingRepository.list(app).single()
        assertEquals(603, saved.tmdbId)
        assertEquals(55_000L, saved.positionMs)
    }

    @Test
    fun watchTickerTopsUpToTheDailyCapThenStops() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        standin.StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        StartSupport.signIn("watcher@example.com", "secret123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val db = FirebaseFirestore.getInstance()
        val daily = db.collection("watch_daily").document(uid + "_" + LocalDate.now(ZoneOffset.UTC))
        // A referred user 0.2 min short of the 21-minute daily goal.
        StartSupport.await(db.collection("users").document(uid)
            .set(mapOf("data" to mapOf("referredBy" to "ABC123")), SetOptions.merge()))
        StartSupport.await(daily.set(mapOf("uid" to uid, "day" to LocalDate.now(ZoneOffset.UTC).toString(), "minutes" to 20.8)))

        val activity = Robolectric.buildActivity(PlayerExoActivity::class.java,
            Intent(app, PlayerExoActivity::class.java).putExtra("videoUrl", "https://cdn.example/content/movie/900001.mp4")
                .putExtra("title", "A Última Maré")).setup().get()
        StartSupport.run(31_000)
        var minutes = 0.0
        var tries = 0
        while (tries++ < 20) {
            minutes = (StartSupport.await(daily.get()).get("minutes") as Number).toDouble()
            if (minutes > 20.8) break
            StartSupport.run(200)
        }
        assertEquals(21.0, minutes, 1e-9)
        assertTrue(activity.watchCapped)
        StartSupport.run(31_000)
        assertEquals(21.0, (StartSupport.await(daily.get()).get("minutes") as Number).toDouble(), 1e-9)
    }
}
