/*
 * Drives PlayerExoActivity under Robolectric through resume, seek and speed controls, the daily
 * watch-minute ticker, next-episode probing and queuing, and subtitle search, download, offset and
 * mirroring. Each test builds the activity from an Intent whose extras (videoUrl, content_type,
 * tmdbId, title, season, episode, seriesTitle) pick the behaviour. It then steps time with
 * StartSupport.run and reads back the player, dialogs, toasts, SharedPreferences,
 * ContinueWatchingRepository, Firestore or standin.Blobs. The helpers share one pattern: views
 * flattens a view tree so dialog contents can be searched, pick clicks a row in the newest
 * dialog's list, and until polls a condition a bounded number of times before asserting it.
 */
package com.valnoria.iptvmax

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.media3.common.C
import androidx.recyclerview.widget.RecyclerView
import app.media.ContinueWatchingRepository
import app.media.PlayflixUrl
import app.media.TokenManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.valnoria.iptvmax.model.ContentItem
import java.time.LocalDate
import java.time.ZoneOffset
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerExoActivityTest {
    /**
     * Returns the view followed by all its descendants in depth-first order, so a dialog's decor
     * view can be searched with filterIsInstance or first without knowing its layout.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Opens an episode of series 900101 with the given season and episode. setup takes the
     * activity through create, start and resume, so the player already exists when the controller
     * is returned.
     */
    private fun episode(url: String, season: Int, episode: Int): ActivityController<PlayerExoActivity> =
        Robolectric.buildActivity(PlayerExoActivity::class.java, Intent(app, PlayerExoActivity::class.java)
            .putExtra("videoUrl", url).putExtra("content_type", "episode").putExtra("tmdbId", 900101)
            .putExtra("seriesTitle", "Estação Aurora").putExtra("season", season).putExtra("episode", episode)).setup()

    /** An episode link as the details screen hands it out: the media host's timestamp and hash. */
    private fun hashedUrl(path: String): String {
        val tokens = TokenManager.getInstance(app)
        // ensureTokens is handed a throwaway Activity and callbacks that return null. The loop
        // then steps time until the tokens are present, because PlayflixUrl.generate below signs
        // the path with them.
        tokens.ensureTokens(Robolectric.buildActivity(Activity::class.java).setup().get(), false, { null }, { null })
        while (!tokens.hasTokens()) StartSupport.run(200)
        return PlayflixUrl.generate(app, "https://cdn.media-host.example$path")
    }

    /** Clicks item [index] of the list in the dialog on top. */
    private fun pick(index: Int) {
        // single fails the test if the newest dialog holds no ListView or more than one.
        val list = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<ListView>().single()
        list.performItemClick(list, index, index.toLong())
    }

    /**
     * The URI of the one subtitle attached to the current media item. It is null when none or
     * several are attached, and each !! fails the test if the player has no item.
     */
    private fun subtitleUri(activity: PlayerExoActivity): Uri? =
        activity.player!!.currentMediaItem!!.localConfiguration!!.subtitleConfigurations.singleOrNull()?.uri

    /**
     * Polls check up to 100 times with 200 ms of StartSupport.run between tries, about 20 s of
     * simulated time, and then asserts it. A condition that never holds fails the test instead of
     * looping forever.
     */
    private fun until(check: () -> Boolean) {
        var tries = 0
        while (!check() && tries++ < 100) StartSupport.run(200)
        assertTrue(check())
    }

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
        // The media item plays the URL exactly as passed, token query included, even though the
        // progress key seeded above has the query stripped.
        assertEquals(url, exo.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals("Matrix", activity.findViewById<TextView>(R.id.player_title).text.toString())

        // The resume prompt: "continue" seeks to the saved point and plays.
        val resume = ShadowDialog.getLatestDialog()
        val box = resume.window!!.decorView
        // The saved 65_000 ms is shown as 1:05 in the prompt.
        assertTrue(StartSupport.texts(box).contains("Continuar de 1:05?"))
        views(box).filterIsInstance<Button>().first { it.text == "Continuar de onde parou" }.performClick()
        assertTrue(exo.playWhenReady)
        // Pausing freezes the position, so the asserts that follow see the exact seek results.
        exo.playWhenReady = false
        assertEquals(65_000L, exo.currentPosition)

        activity.findViewById<ImageButton>(R.id.btn_forward).performClick()
        // Forward and rewind each step 10 s: 65_000 + 10_000 = 75_000, and then two rewinds give
        // 55_000.
        assertEquals(75_000L, exo.currentPosition)
        activity.findViewById<ImageButton>(R.id.btn_rewind).performClick()
        activity.findViewById<ImageButton>(R.id.btn_rewind).performClick()
        assertEquals(55_000L, exo.currentPosition)

        // Speed picker: 1,5x.
        val speed = activity.findViewById<TextView>(R.id.txt_speed)
        speed.performClick()
        val list = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<ListView>().single()
        // Row 4 of the speed list is 1.5x, and the label writes it with a comma as the decimal
        // separator.
        list.performItemClick(list, 4, 4)
        assertEquals(1.5f, exo.playbackParameters.speed)
        assertEquals("1,5x", speed.text.toString())

        // Leaving saves the point and the continue-watching entry.
        controller.pause()
        // Pausing writes the position under the query-less key and adds exactly one
        // continue-watching entry, for tmdbId 603 at the same position.
        assertEquals(55_000L, app.getSharedPreferences("player_progress", Context.MODE_PRIVATE)
            .getLong("progress_https://cdn.example/content/movie/603.mp4", 0))
        val saved = ContinueWatchingRepository.list(app).single()
        assertEquals(603, saved.tmdbId)
        assertEquals(55_000L, saved.positionMs)
    }

    @Test
    fun watchTickerTopsUpToTheDailyCapThenStops() {
        StartSupport.reset()
        val app = RuntimeEnvironment.getApplication()
        StartSupport.signIn("watcher@example.com", "secret123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val db = FirebaseFirestore.getInstance()
        // The daily document id is the uid and today's UTC date joined by an underscore. The
        // activity's minute writes for this user and day must land here for the reads below to see
        // them.
        val daily = db.collection("watch_daily").document(uid + "_" + LocalDate.now(ZoneOffset.UTC))
        // A referred user 0.2 min short of the 21-minute daily goal.
        StartSupport.await(db.collection("users").document(uid)
            .set(mapOf("data" to mapOf("referredBy" to "ABC123")), SetOptions.merge()))
        StartSupport.await(daily.set(mapOf("uid" to uid, "day" to LocalDate.now(ZoneOffset.UTC).toString(), "minutes" to 20.8)))

        val activity = Robolectric.buildActivity(PlayerExoActivity::class.java,
            Intent(app, PlayerExoActivity::class.java).putExtra("videoUrl", "https://cdn.example/content/movie/900001.mp4")
                .putExtra("title", "A Última Maré")).setup().get()
        // 31 s of playback lets the ticker fire. 20.8 plus whatever it adds is held at the cap, so
        // the stored value ends at exactly 21.0.
        StartSupport.run(31_000)
        var minutes = 0.0
        var tries = 0
        // The Firestore write may land after the ticker fires, so the document is read again up to
        // 20 times, 200 ms apart, until minutes passes the seeded 20.8.
        while (tries++ < 20) {
            minutes = (StartSupport.await(daily.get()).get("minutes") as Number).toDouble()
            if (minutes > 20.8) break
            StartSupport.run(200)
        }
        assertEquals(21.0, minutes, 1e-9)
        // watchCapped records that the cap was reached. A further 31 s of playback must then leave
        // the stored 21.0 unchanged.
        assertTrue(activity.watchCapped)
        StartSupport.run(31_000)
        assertEquals(21.0, (StartSupport.await(daily.get()).get("minutes") as Number).toDouble(), 1e-9)
    }

    @Test
    fun nextEpisodeProbesTheNextSeasonOpensItAndQueuesIt() {
        // Starts standin.StandInServer before any episode link is generated or probed.
        standin.StandInServer.start()
        // S1E3 ends season 1: S1E4 does not answer, so the probe moves on to S2E1.
        val first = episode(hashedUrl("/tv/900101/1/3.mp4"), 1, 3)
        val next = first.get().findViewById<Button>(R.id.btn_next_episode)
        // The next-episode button turns visible only once the probe has found a next episode, so
        // it is polled rather than checked once.
        until { next.visibility == View.VISIBLE }
        next.performClick()
        // The click starts a new PlayerExoActivity instead of reloading this one. Its intent
        // carries S2E1, and the series title is passed on.
        val started = shadowOf(first.get()).nextStartedActivity
        assertTrue(started.getStringExtra("videoUrl")!!.contains("/tv/900101/2/1.mp4"))
        assertEquals(listOf(2, 1), listOf(started.getIntExtra("season", 0), started.getIntExtra("episode", 0)))
        assertEquals("Estação Aurora", started.getStringExtra("seriesTitle"))

        // At the end the next episode is queued in continue watching from its start.
        first.get().tryEnqueueNextEpisode()
        // The queued entry is the probed episode at position 0L, not this episode's progress.
        // single also shows that nothing else was queued.
        val queued = ContinueWatchingRepository.list(app).single()
        assertEquals(listOf<Any?>(900101, 2, 1, 0L), listOf(queued.tmdbId, queued.season, queued.episode, queued.positionMs))
        first.pause().stop().destroy()

        // The series' last episode (stopped at 0 so no progress is saved) has none: the end clears the series.
        val last = episode(hashedUrl("/tv/900101/2/2.mp4"), 2, 2).pause().stop()
        last.get().tryEnqueueNextEpisode()
        // This is polled rather than checked once. An empty list shows that the series' entry was
        // removed rather than replaced with a next episode.
        until { ContinueWatchingRepository.list(app).isEmpty() }
        // cachedNextUrl stays null because the probe after S2E2 found nothing, and the next button
        // stays hidden with it.
        assertNull(last.get().cachedNextUrl)
        assertTrue(last.get().findViewById<Button>(R.id.btn_next_episode).visibility != View.VISIBLE)
    }

    @Test
    fun anEpisodeFromSeriesDetailsOffersTheNextOneOnItsOwnSignedLink() {
        StartSupport.reset()
        StartSupport.signIn("ana@example.com", "segredo1")
        // The dotted field path updates data.premium alone and leaves the rest of the data map as
        // it was, per Firestore update semantics.
        StartSupport.await(FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid)
            .update(mapOf("data.premium" to true)))
        val item = ContentItem("series-900101", 900101, "Estação Aurora", "", "/p900101.png", "/b900101.png", "series",
            "https://cdn.media-host.example/tv/900101")
        val details = Robolectric.buildActivity(DetalhesSeriesActivity::class.java, Intent(app, DetalhesSeriesActivity::class.java)
            .putExtra("content_type", "series").putExtra("content_item", item)).setup().get()
        // Gives the details screen 4 s to load and build its episode rows before the first row is
        // clicked.
        StartSupport.run(4000)
        val rows = details.findViewById<RecyclerView>(R.id.recyclerEpisodes)
        views(rows.getChildAt(0)).first { it is TextView && it.text == "Assistir" }.performClick()
        var opened: Intent? = null
        // nextStartedActivity hands out each started intent only once. The first non-null result
        // is therefore kept with ?: instead of being read again.
        until { opened = opened ?: shadowOf(details).nextStartedActivity; opened != null }
        assertTrue(opened!!.getStringExtra("videoUrl")!!.contains("/tv/900101/1/1.mp4?exp="))

        // S1E1's link is signed for S1E1 alone: S1E2 is probed and played on a link signed for S1E2.
        val player = Robolectric.buildActivity(PlayerExoActivity::class.java, opened).setup().get()
        val next = player.findViewById<Button>(R.id.btn_next_episode)
        until { next.visibility == View.VISIBLE }
        next.performClick()
        val started = shadowOf(player).nextStartedActivity
        assertEquals(listOf(1, 2), listOf(started.getIntExtra("season", 0), started.getIntExtra("episode", 0)))
        val url = started.getStringExtra("videoUrl")!!
        // The S1E2 link is generated for its own path with a fresh exp query; S1E1's query is not
        // reused on a new path.
        assertTrue(url, url.startsWith("https://cdn.media-host.example/tv/900101/1/2.mp4?exp="))
        // A real GET on that link must return 200, which shows the server accepts the link made
        // for S1E2.
        assertEquals(200, OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.code })
    }

    @Test
    fun subtitlesAreFoundDownloadedAttachedAndShifted() {
        standin.StandInServer.start()
        // An unsigned cdn.example link is used, with series 900101 S1E2 given by the episode
        // helper's extras.
        val activity = episode("https://cdn.example/content/tv/900101/1/2.mp4", 1, 2).get()
        val exo = activity.player!!
        // Search by the series, season and episode; the pt-BR file of S1E2 is attached.
        activity.findViewById<ImageButton>(R.id.btn_subtitles).performClick()
        // Row 1 of the subtitle menu is the online search.
        pick(1)
        // Polls until the player has a selected text track, which shows the downloaded file was
        // attached to the media item and not just saved.
        until { exo.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.isSelected } }
        val srt = activity.subtitleFile!!
        assertEquals("9001011020.srt", srt.name)
        assertEquals(Uri.fromFile(srt), subtitleUri(activity))

        // Sync: one second earlier moves every cue (never below zero) and is remembered.
        activity.findViewById<ImageButton>(R.id.btn_subtitles).performClick()
        // Row 2 opens the sync dialog, whose text ends with the current offset.
        pick(2)
        assertTrue(StartSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.endsWith("Offset: 0s (original)") })
        // Row 3 shifts by -1 s. A cue at 00:00:00,500 --> 00:00:02,500 becomes -0,500, which is
        // clamped to 0, --> 1,500. A cue at 00:00:03,000 --> 00:00:05,000 becomes 2,000 --> 4,000.
        pick(3)
        assertEquals("Sincronia ajustada: -1.0s", ShadowToast.getTextOfLatestToast())
        // The shifted cues live in a separate file, and that file is attached in place of the
        // original, so the original is still there for reset.
        val shifted = java.io.File(subtitleUri(activity)!!.path!!)
        assertTrue(shifted.readText().contains("00:00:00,000 --> 00:00:01,500\nLegenda de exemplo."))
        assertTrue(shifted.readText().contains("00:00:02,000 --> 00:00:04,000"))
        // The offset is stored in the same prefs as playback progress. That is how the next test
        // seeds a saved offset.
        assertEquals(-1000L, activity.getPrefs().getLong("subtitle_offset_ms", 0))

        // Reset puts the original file back.
        activity.findViewById<ImageButton>(R.id.btn_subtitles).performClick()
        pick(2)
        assertTrue(StartSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.endsWith("Offset: -1.0s") })
        // Row 4 resets the offset: the original file is attached again and the stored offset
        // becomes 0. It is read with -1 as the default, so a missing key would fail.
        pick(4)
        assertEquals(Uri.fromFile(srt), subtitleUri(activity))
        assertEquals(0L, activity.getPrefs().getLong("subtitle_offset_ms", -1))
    }

    @Test
    fun aSavedSubtitleOffsetIsReappliedToTheNextDownload() {
        standin.StandInServer.start()
        // Seeds a +500 ms offset in player_progress before the activity is created and reads its
        // prefs.
        app.getSharedPreferences("player_progress", Context.MODE_PRIVATE).edit().putLong("subtitle_offset_ms", 500L).apply()
        val activity = episode("https://cdn.example/content/tv/900101/1/2.mp4", 1, 2).get()
        activity.findViewById<ImageButton>(R.id.btn_subtitles).performClick()
        pick(1)
        // Half a second later than the file, as chosen in an earlier session.
        until { subtitleUri(activity)?.path?.endsWith("subtitle_shifted.srt") == true }
        val shifted = java.io.File(subtitleUri(activity)!!.path!!)
        // With +500 ms, the cue that starts at 00:00:00,500 in the downloaded file moves to
        // 00:00:01,000, and its end moves from 2,500 to 3,000.
        assertTrue(shifted.readText().contains("00:00:01,000 --> 00:00:03,000"))
        assertEquals(500L, activity.subtitleOffsetMs)
    }

    @Test
    fun buscarLegendaOnlineLeavesTheMirroredCopyInStorage() {
        standin.StandInServer.start()
        // Local builder for a movie player. Id 0 with an empty title gives the case with nothing
        // to search by.
        fun movie(id: Int, title: String) = Robolectric.buildActivity(PlayerExoActivity::class.java, Intent(app, PlayerExoActivity::class.java)
            .putExtra("videoUrl", "https://cdn.example/content/movie/$id.mp4").putExtra("content_type", "movie")
            .putExtra("tmdbId", id).putExtra("title", title)).setup().get()
        fun searchOnline(activity: PlayerExoActivity) {
            activity.findViewById<ImageButton>(R.id.btn_subtitles).performClick()
            pick(1)
        }
        // Neither a title nor an id: nothing is searched, and the player carries on.
        val none = movie(0, "").also(::searchOnline)
        // The toast is already showing right after the click, and the player still has its media
        // item.
        assertTrue(ShadowToast.getTextOfLatestToast() == "Título indisponível para buscar legendas." && none.player!!.currentMediaItem != null)
        // A title the subtitle service doesn't know: nothing is attached and the player carries on.
        val unknown = movie(999999, "Sem Legenda").also(::searchOnline)
        // The miss shows only as a log line under the activity's logTag, so the log is polled.
        until { ShadowLog.getLogsForTag(unknown.logTag).any { it.msg == "[subs] Nenhuma SRT baixada" } }
        assertTrue(unknown.subtitleFile == null && unknown.player!!.currentMediaItem != null && !unknown.isFinishing)
        // A movie by its own id, an episode by the series' id with its season and episode.
        val film = movie(900001, "A Última Maré").also(::searchOnline)
        // Both the attached file and its copy in standin.Blobs under subtitles/<id>/pt-br.srt must
        // appear.
        until { film.subtitleFile != null && standin.Blobs.BY_PATH["subtitles/900001/pt-br.srt"] != null }
        // A movie opened by id alone (a shared link gives no title) is searched by that id.
        val byId = movie(900002, "").also(::searchOnline)
        until { byId.subtitleFile != null && standin.Blobs.BY_PATH["subtitles/900002/pt-br.srt"] != null }
        val ep = episode("https://cdn.example/content/tv/900101/1/2.mp4", 1, 2).get().also(::searchOnline)
        // Episodes are mirrored under subtitles/<series id>/s<season>e<episode>/, here s1e2 for
        // series 900101.
        until { ep.subtitleFile != null && standin.Blobs.BY_PATH["subtitles/900101/s1e2/pt-br.srt"] != null }
        assertTrue(String(standin.Blobs.BY_PATH["subtitles/900101/s1e2/pt-br.srt"]!!).contains("Legenda de exemplo."))
        // The unknown title left nothing under its id.
        assertTrue(standin.Blobs.BY_PATH.keys.none { it.startsWith("subtitles/999999/") })
    }
}
