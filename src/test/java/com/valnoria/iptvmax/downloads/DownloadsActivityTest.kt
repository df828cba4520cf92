/*
 * Robolectric tests that drive the downloads screens end to end: either a VideoDownloadWorker is
 * enqueued through WorkManager or entries are written straight into DownloadStore, then
 * DownloadsActivity and DownloadsSeriesDetailActivity are opened and their rows, menus, dialogs
 * and started intents are checked. DownloadStore is the state the worker, the screens and the test
 * share, and setUp reloads it so each test sees only what it saved. Background work moves only
 * while StartSupport.run or the main looper is pumped, so each asynchronous result is awaited in a
 * bounded polling loop. A RecyclerView has no view holders until it is measured and laid out, so
 * openList and the tests redo that pass after each change.
 */
package com.valnoria.iptvmax.downloads

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.StatFs
import android.view.View
import android.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadsActivityTest {
    @Before
    fun setUp() {
        StartSupport.reset()
        // The store keeps its list in memory across tests; read it again from this test's prefs.
        DownloadStore.refresh(RuntimeEnvironment.getApplication())
    }

    /** Opens the downloads screen and lays out its list. */
    private fun openList(): Pair<DownloadsActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(DownloadsActivity::class.java).setup().get()
        StartSupport.run(500)
        val list = activity.findViewById<RecyclerView>(R.id.content_list)
        // Robolectric does not lay views out on its own, and findViewHolderForAdapterPosition
        // returns null until a layout pass has bound the rows.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return activity to list
    }

    /** A signed link to the sample movie, as the details screen gets it. */
    private fun signedMovieUrl(): String {
        var signed: String? = null
        // The link comes back through the success callback, which may run later, so the loop below
        // keeps running queued work until it has been set.
        TokenManager.getInstance(RuntimeEnvironment.getApplication()).getSignedDownloadUrl("/movie/900001.mp4", { signed = it }, {})
        while (signed == null) StartSupport.run(200)
        return signed!!
    }

    @Test
    fun workerStoresSignedVideoThenListPlaysAndDeletes() {
        val app = RuntimeEnvironment.getApplication()
        val signed = signedMovieUrl()

        // Enqueued the way the details screen does.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.Builder(VideoDownloadWorker::class.java)
            .setInputData(workDataOf("id" to "m900001", "title" to "A Última Maré", "posterPath" to "/p.jpg",
                "type" to "movie", "tmdbId" to 900001, "url" to signed))
            .addTag("m900001").build())
        var tries = 0
        // Waits up to 100 rounds for a single entry marked success; singleOrNull stays null while
        // the store holds no entry or more than one.
        while (DownloadStore.load(app).singleOrNull()?.status != "success" && tries++ < 100) StartSupport.run(200)
        val item = DownloadStore.load(app).single()
        assertEquals("success", item.status)
        assertEquals(100, item.progress)
        val file = File(Uri.parse(item.localUri).path!!)
        // The file is named after the title: in the expected name, the space together with 'Ú'
        // becomes one underscore and 'é' becomes another.
        assertEquals("A_ltima_Mar_.mp4", file.name)
        // Equal lengths show that the whole body of the sample video was written.
        assertEquals(File(System.getProperty("user.dir"), "stubs/standin/data/video.mp4").length(), file.length())
        // The finished download posts notification 2001 on the "downloads" channel.
        val note = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(2001)
        assertNotNull(note)
        assertEquals("downloads", note.channelId)

        // The downloads list shows it; play opens the player on the local file.
        val (activity, list) = openList()
        // Position 0 is the single stored entry.
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("A Última Maré", row.findViewById<TextView>(R.id.item_title).text.toString())
        val play = row.findViewById<Button>(R.id.item_action_button)
        assertEquals(View.VISIBLE, play.visibility)
        play.performClick()
        // nextStartedActivity takes the intent the click recorded, and the player must get the
        // entry's local URI as videoUrl.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerExoActivity::class.java.name, started.component!!.className)
        assertEquals(item.localUri, started.getStringExtra("videoUrl"))

        // Overflow menu → "Excluir" removes the entry and the file.
        row.findViewById<View>(R.id.item_menu_button).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calling the popup's listener with item 3 stands for tapping that entry.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(3))
        assertTrue(DownloadStore.load(app).isEmpty())
        assertFalse(file.exists())
    }

    @Test
    fun unsignedVideoFailsAndLeavesNoFile() {
        val app = RuntimeEnvironment.getApplication()
        // Unlike the result of signedMovieUrl, this link carries no query with a signature.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.Builder(VideoDownloadWorker::class.java)
            .setInputData(workDataOf("id" to "m900002", "title" to "Codigo", "type" to "movie",
                "url" to "https://dl.media-host.example/download/movie/900002.mp4"))
            .addTag("m900002").build())
        var tries = 0
        // Polls while there is no single entry yet (null) or it is still running, for at most 100
        // rounds.
        while (DownloadStore.load(app).singleOrNull()?.status in setOf(null, "running") && tries++ < 100) StartSupport.run(200)
        assertEquals("failed", DownloadStore.load(app).single().status)
        // No partial file may stay behind under the name the title gives.
        assertFalse(File(app.getExternalFilesDir(null), "downloads/Codigo.mp4").exists())
    }

    @Test
    fun seriesRowOpensEpisodesBySeasonChip() {
        val app = RuntimeEnvironment.getApplication()
        // Two episodes of season 1 and one of season 2 give the row its "2 temp • 3 eps" summary.
        for ((s, e) in listOf(1 to 1, 1 to 2, 2 to 1)) {
            DownloadStore.save(app, DownloadItem(id = "e$s$e", type = "episode", title = "Estação Aurora", posterPath = "/p.jpg",
                tmdbId = 900101, season = s, episode = e, status = "success",
                progress = 100, localUri = "file:///tmp/e$s$e.mp4"))
        }
        val (downloads, list) = openList()
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(StartSupport.texts(row).contains("2 temp • 3 eps"))
        row.performClick()
        val open = shadowOf(downloads).nextStartedActivity
        // Tapping the series row opens its episode screen with the series' TMDB id.
        assertEquals(900101, open.getIntExtra("tmdbId", 0))

        // The episode screen is started with the very intent the list produced.
        val detail = Robolectric.buildActivity(DownloadsSeriesDetailActivity::class.java, open).setup().get()
        StartSupport.run(2000)
        val chips = detail.findViewById<ChipGroup>(R.id.chipGroupSeasons)
        // One chip for each stored season.
        assertEquals(listOf("T01", "T02"), (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text.toString() })
        val episodes = detail.findViewById<RecyclerView>(R.id.recyclerEpisodes)
        // Episode rows are the texts that start with "S0", and take(6) cuts off the episode name.
        fun shown() = StartSupport.texts(episodes).filter { it.startsWith("S0") }
        assertEquals(listOf("S01E01", "S01E02"), shown().map { it.take(6) })
        chips.getChildAt(1).performClick()
        StartSupport.run(2000)
        // Episode names come from the season's TMDB data.
        assertEquals(listOf("S02E01 • Degelo"), shown())

        // Deleting the season's only episode takes its chip away and shows the first season.
        menuChoice(episodes.findViewHolderForAdapterPosition(0)!!.itemView, 2, R.id.play_button)
        StartSupport.run(2000)
        assertEquals(listOf("T01"), (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text.toString() })
        assertEquals(listOf("S01E01", "S01E02"), shown().map { it.take(6) })
    }

    /** A finished movie whose file lies in the downloads folder, shown in a fresh downloads screen. */
    private fun screenWithMovie(file: File?): Pair<DownloadsActivity, View> {
        val app = RuntimeEnvironment.getApplication()
        DownloadStore.save(app, DownloadItem(id = "m900001", title = "A Última Maré", posterPath = "/p.jpg", tmdbId = 900001,
            status = "success", progress = 100, localUri = file?.let { Uri.fromFile(it).toString() }))
        val (activity, list) = openList()
        return activity to list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /**
     * Opens a row's popup menu through its button, then picks the item with the given id by
     * calling the popup's listener; rows in the episode list pass play_button.
     */
    private fun menuChoice(row: View, id: Int, button: Int = R.id.item_menu_button) {
        row.findViewById<View>(button).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
    }

    private fun videoFile(): File {
        val dir = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "downloads").apply { mkdirs() }
        // Copies the sample video into the downloads folder under the name the worker gives this
        // title, overwriting any earlier copy.
        return File(System.getProperty("user.dir"), "stubs/standin/data/video.mp4").copyTo(File(dir, "A_ltima_Mar_.mp4"), true)
    }

    @Test
    fun overflowSavesToGalleryAndSharesFileOrSignedLink() {
        val file = videoFile()
        val (activity, row) = screenWithMovie(file)
        // "Salvar na galeria": a progress dialog while the file is copied into MediaStore's videos.
        val resolver = shadowOf(activity.contentResolver)
        // Collects whatever the screen writes to the gallery entry so that its bytes can be
        // compared.
        val gallery = ByteArrayOutputStream()
        // With no media provider, the first insert answers row 1 of the table.
        resolver.registerOutputStream(Uri.parse("content://media/external/video/media/1"), gallery)
        // Item 1 is "Salvar na galeria".
        menuChoice(row, 1)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        var tries = 0
        // The copy runs in the background, so the loop waits up to 50 rounds for the success
        // toast.
        while (ShadowToast.getTextOfLatestToast() != "Salvo na galeria" && tries++ < 50) StartSupport.run(100)
        assertEquals("Salvo na galeria", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        // Exactly one MediaStore row is inserted, named like the file and typed video/mp4.
        val insert = resolver.insertStatements.single()
        assertEquals("A_ltima_Mar_.mp4", insert.contentValues.getAsString("_display_name"))
        assertEquals("video/mp4", insert.contentValues.getAsString("mime_type"))
        assertTrue(file.readBytes().contentEquals(gallery.toByteArray()))

        // "Compartilhar" sends the local file through the app's FileProvider.
        menuChoice(row, 2)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("video/mp4", send.type)
        // The authority is the package name plus ".fileprovider", and the file sits in the app's
        // external files folder under downloads, so the URI ends in external_files/downloads/
        // followed by the file name.
        assertEquals("content://${activity.packageName}.fileprovider/external_files/downloads/A_ltima_Mar_.mp4",
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())

        // With the file gone, the share falls back to a signed link of the title's video.
        file.delete()
        menuChoice(row, 2)
        tries = 0
        var link: Intent? = null
        // Getting the signed link is asynchronous, so each round runs queued work and then checks
        // for a started chooser, for up to 50 rounds.
        while (link == null && tries++ < 50) { StartSupport.run(100); link = shadowOf(activity).nextStartedActivity }
        val text = link!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared link keeps the movie's download path and adds a query, unlike the bare link
        // that fails in unsignedVideoFailsAndLeavesNoFile.
        assertTrue(text, text.startsWith("https://dl.media-host.example/download/movie/900001.mp4?"))
    }

    @Test
    fun storagePanelCountsDownloadedFilesAgainstTheVolume() {
        val file = videoFile()
        // A volume of 100 blocks of 4 KB with 50 free.
        ShadowStatFs.registerStats(file.parentFile!!, 100, 50, 50)
        val (activity, _) = screenWithMovie(file)
        // The sample file is 16152 bytes, and 16152 / 1024 = 15.77, shown as 15.8 KB.
        assertEquals("Usado pelo app: 15.8 KB", activity.findViewById<TextView>(R.id.usedText).text.toString())
        // 50 available blocks × 4096 bytes = 204800 bytes, which is 200.0 KB.
        assertEquals("Disponível: 200.0 KB", activity.findViewById<TextView>(R.id.availableText).text.toString())
        // 16152 of 409600 bytes.
        assertEquals(4, activity.findViewById<ProgressBar>(R.id.progressBar).progress)
    }

    @Test
    fun runningWorkerShowsItsProgressInTheList() {
        val app = RuntimeEnvironment.getApplication()
        val signed = signedMovieUrl()
        // The screen is created before the work is enqueued so that it is there to receive the
        // worker's progress broadcasts.
        val activity = Robolectric.buildActivity(DownloadsActivity::class.java).setup().get()
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.Builder(VideoDownloadWorker::class.java)
            .setInputData(workDataOf("id" to "m900001", "title" to "A Última Maré", "type" to "movie", "url" to signed))
            .addTag("m900001").build())
        // The worker runs to its end while the screen's looper holds its broadcasts, which are then
        // delivered one at a time.
        val work = WorkManager.getInstance(app).getWorkInfosByTag("m900001").last()
        var tries = 0
        // The worker runs off the main thread, so this waits with real sleeps of 10 ms, up to 2000
        // of them, instead of running the looper.
        while (!work.state.isFinished && tries++ < 2000) Thread.sleep(10)
        assertTrue(work.state.isFinished)
        val looper = shadowOf(Looper.getMainLooper())
        // Delivers the held main-looper tasks one by one and stops at the first that leaves the
        // entry running; tries carries on from the count above.
        while (DownloadStore.load(app).single().status != "running" && tries++ < 3000) looper.runOneTask()
        val item = DownloadStore.load(app).single()
        assertTrue(item.progress in 1..99)
        assertEquals(16152L, item.totalBytes)
        // Progress is downloaded bytes × 100 / 16152, cut down to a whole number, so 8076 bytes
        // give 50.
        assertEquals(item.downloadedBytes * 100 / 16152, item.progress.toLong())
        val list = activity.findViewById<RecyclerView>(R.id.content_list)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(StartSupport.texts(row).contains("Baixando ${item.progress}%"))
        val bar = row.findViewById<ProgressBar>(R.id.item_progress)
        assertEquals(View.VISIBLE, bar.visibility)
        // A known total gives a determinate bar that shows the same percentage.
        assertFalse(bar.isIndeterminate)
        assertEquals(item.progress, bar.progress)
        // The last broadcast leaves the entry finished.
        StartSupport.run(500)
        // The list is laid out again so that its rows show the entry's new state.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals("success", DownloadStore.load(app).single().status)
        assertTrue(StartSupport.texts(list).contains("Concluído"))
    }

    @Test
    fun seriesCardLongPressRenamesOrDeletesTheSeries() {
        val app = RuntimeEnvironment.getApplication()
        val dir = File(app.getExternalFilesDir(null), "downloads").apply { mkdirs() }
        // Two tiny files, one for each episode, let the series delete be checked on disk.
        val files = (1..2).map { File(dir, "Esta_o_Aurora.S01.E0$it.mp4").apply { writeText("v") } }
        // The series details screen stores each episode under the series' title.
        for (e in 1..2) DownloadStore.save(app, DownloadItem(id = "e1$e", type = "episode", title = "Estação Aurora", posterPath = "/p.jpg",
            tmdbId = 900101, season = 1, episode = e, status = "success", localUri = Uri.fromFile(files[e - 1]).toString()))
        val (downloads, list) = openList()
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Estação Aurora", card.findViewById<TextView>(R.id.item_title).text.toString())

        // A long press opens the series dialog, and its neutral button leads to the rename prompt.
        card.performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        // Lets the rename prompt appear before it is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        // The prompt's view is an EditText filled in with the current title.
        val input = shadowOf(ask).view as EditText
        assertEquals("Estação Aurora", input.text.toString())
        input.setText("Aurora Boreal")
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StartSupport.run(500)
        // Every episode of the series takes the new title.
        assertEquals(listOf("Aurora Boreal", "Aurora Boreal"), DownloadStore.load(app).map { it.title })
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val renamed = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Aurora Boreal", renamed.findViewById<TextView>(R.id.item_title).text.toString())

        // "Excluir" removes every episode of the series with its file.
        renamed.performLongClick()
        // In the same dialog, the positive button deletes the series.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StartSupport.run(200)
        assertEquals("Episódios da série excluídos", ShadowToast.getTextOfLatestToast())
        assertTrue(DownloadStore.load(app).isEmpty())
        assertTrue(files.none { it.exists() })
        assertEquals(0, list.adapter!!.itemCount)
    }
}
