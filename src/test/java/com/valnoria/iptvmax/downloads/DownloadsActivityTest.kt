package com.valnoria.iptvmax.downloads

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.downloads.ui.DownloadItem
import app.downloads.ui.DownloadStore
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import app.media.TokenManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.StartSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadsActivityTest {
    @Before
    fun setUp() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        standin.StandInServer.start()
    }

    @Test
    fun workerStoresSignedVideoThenListPlaysAndDeletes() {
        val app = RuntimeEnvironment.getApplication()
        var signed: String? = null
        TokenManager.getInstance(app).getSignedDownloadUrl("/movie/900001.mp4", { signed = it }, {})
        while (signed == null) StartSupport.run(200)

        // Enqueued the way the details screen does.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.Builder(VideoDownloadWorker::class.java)
            .setInputData(workDataOf("id" to "m900001", "title" to "A Última Maré", "posterPath" to "/p.jpg",
                "type" to "movie", "tmdbId" to 900001, "url" to signed))
            .addTag("m900001").build())
        var tries = 0
        while (DownloadStore.load(app).singleOrNull()?.status != "success" && tries++ < 100) StartSupport.run(200)
        val item = DownloadStore.load(app).single()
        assertEquals("success", item.status)
        assertEquals(100, item.progress)
        val file = File(Uri.parse(item.localUri).path!!)
        assertEquals("A_ltima_Mar_.mp4", file.name)
        assertEquals(File(System.getProperty("user.dir"), "stubs/standin/data/video.mp4").length(), file.length())
        val note = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(2001)
        assertNotNull(note)
        assertEquals("downloads", note.channelId)

        // The downloads list shows it; play opens the player on the local file.
        val activity = Robolectric.buildActivity(DownloadsActivity::class.java).setup().get()
        StartSupport.run(500)
        val list = activity.findViewById<RecyclerView>(R.id.content_list)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("A Última Maré", row.findViewById<TextView>(R.id.item_title).text.toString())
        val play = row.findViewById<Button>(R.id.item_action_button)
        assertEquals(View.VISIBLE, play.visibility)
        play.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerExoActivity::class.java.name, started.component!!.className)
        assertEquals(item.localUri, started.getStringExtra("videoUrl"))

        // Overflow menu → "Excluir" removes the entry and the file.
        row.findViewById<View>(R.id.item_menu_button).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(3))
        assertTrue(DownloadStore.load(app).isEmpty())
        assertFalse(file.exists())
    }

    @Test
    fun unsignedVideoFailsAndLeavesNoFile() {
        val app = RuntimeEnvironment.getApplication()
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.Builder(VideoDownloadWorker::class.java)
            .setInputData(workDataOf("id" to "m900002", "title" to "Codigo", "type" to "movie",
                "url" to "https://dl.media-host.example/download/movie/900002.mp4"))
            .addTag("m900002").build())
        var tries = 0
        while (DownloadStore.load(app).singleOrNull()?.status in setOf(null, "running") && tries++ < 100) StartSupport.run(200)
        assertEquals("failed", DownloadStore.load(app).single().status)
        assertFalse(File(app.getExternalFilesDir(null), "downloads/Codigo.mp4").exists())
    }

    @Test
    fun seriesRowOpensEpisodesBySeasonChip() {
        val app = RuntimeEnvironment.getApplication()
        for ((s, e) in listOf(1 to 1, 1 to 2, 2 to 1)) {
            DownloadStore.save(app, DownloadItem(id = "e$s$e", type = "episode", title = "Ep $s-$e", posterPath = "/p.jpg",
                tmdbId = 900101, season = s, episode = e, seriesTitle = "Estação Aurora", status = "success",
                progress = 100, localUri = "file:///tmp/e$s$e.mp4"))
        }
        val downloads = Robolectric.buildActivity(DownloadsActivity::class.java).setup().get()
        StartSupport.run(500)
        val list = downloads.findViewById<RecyclerView>(R.id.content_list)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(StartSupport.texts(row).contains("2 temp • 3 eps"))
        row.performClick()
        val open = shadowOf(downloads).nextStartedActivity
        assertEquals(900101, open.getIntExtra("tmdbId", 0))

        val detail = Robolectric.buildActivity(DownloadsSeriesDetailActivity::class.java, open).setup().get()
        StartSupport.run(2000)
        val chips = detail.findViewById<ChipGroup>(R.id.chipGroupSeasons)
        assertEquals(listOf("T01", "T02"), (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text.toString() })
        val episodes = detail.findViewById<RecyclerView>(R.id.recyclerEpisodes)
        fun shown() = StartSupport.texts(episodes).filter { it.startsWith("S0") }
        assertEquals(listOf("S01E01", "S01E02"), shown().map { it.take(6) })
        chips.getChildAt(1).performClick()
        StartSupport.run(2000)
        // Episode names come from the season's TMDB data.
        assertEquals(listOf("S02E01 • Degelo"), shown())
    }
}
