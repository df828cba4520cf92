/*
 * Tests DetalhesSeriesActivity for series 900101, with the user made premium in setUp unless a
 * test turns that off. It covers season chips, episode rows, favourites, play, downloads and the
 * download offer for a non-premium user. open() launches the screen with content_type and either
 * the aurora ContentItem or only a tmdbId, then waits; find locates a text inside an episode row,
 * and nextStarted polls for started intents. Rows are read by their child index in
 * recyclerEpisodes, and in these tests row n is episode n+1 of the season shown; results are
 * checked in the player extras, in DownloadStore and in the user's favoritos.
 */
package com.valnoria.iptvmax

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.model.ContentItem
import app.downloads.ui.DownloadItem
import app.downloads.ui.DownloadStore
import app.ui2.EpisodeViewHolder2
import com.valnoria.iptvmax.downloads.DownloadsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DetalhesSeriesActivityTest {
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        StartSupport.reset()
        DownloadStore.refresh(RuntimeEnvironment.getApplication())
        StartSupport.signIn("ana@example.com", "segredo1")
        // Premium is set for every test here; the non-premium test sets it back to false.
        StartSupport.await(db.collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid)
            .update(mapOf("data.premium" to true)))
    }

    private fun nextStarted(activity: Activity): Intent {
        repeat(100) {
            shadowOf(activity).nextStartedActivity?.let { return it }
            StartSupport.run(200)
        }
        throw AssertionError("nothing started")
    }

    /**
     * Unlike the chat list helper, this match ignores visibility; it returns the first TextView
     * with exactly that text, depth-first.
     */
    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun seasonsEpisodesFavouritePlayAndDownload() {
        // As the series catalogue opens it: the catalogue item and its type.
        val item = ContentItem("series-900101", 900101, "Estação Aurora", "", "/p900101.png", "/b900101.png", "series",
            "https://cdn.media-host.example/tv/900101")
        val intent = Intent(RuntimeEnvironment.getApplication(), DetalhesSeriesActivity::class.java)
            .putExtra("content_type", "series").putExtra("content_item", item)
        val screen = Robolectric.buildActivity(DetalhesSeriesActivity::class.java, intent).setup().get()
        // Waits 4000 after setup, the longest wait in these tests, before reading the screen.
        StartSupport.run(4000)
        val texts = StartSupport.texts(screen.window.decorView)
        // Season 1 is shown first, so its "E3 - Gelo Fino" is listed until season 2 is picked.
        assertTrue(texts.toString(), texts.containsAll(listOf("Estação Aurora", "Temporada 1", "Temporada 2", "E1 - Último Voo", "E3 - Gelo Fino")))

        screen.findViewById<View>(R.id.favoriteView).performClick()
        StartSupport.run(1000)
        val data = StartSupport.await(db.collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid).get()).get("data") as Map<*, *>
        // The favourite is stored in data.favoritos with a tmdbId that starts with 900101.
        assertTrue(data.toString(), (data["favoritos"] as List<*>).any { (it as Map<*, *>)["tmdbId"].toString().startsWith("900101") })

        val chips = screen.findViewById<ChipGroup>(R.id.season_chip_group)
        (0 until chips.childCount).map { chips.getChildAt(it) as Chip }.single { it.text == "Temporada 2" }.performClick()
        StartSupport.run(3000)
        val episodes = screen.findViewById<RecyclerView>(R.id.recyclerEpisodes)
        val rows = StartSupport.texts(episodes)
        // Season 2 lists "E2 - Aurora" and no longer shows the season 1 episode.
        assertTrue(rows.toString(), rows.contains("E2 - Aurora") && !rows.contains("E3 - Gelo Fino"))

        // Row 1 is episode 2, so the path ends in /2/2.mp4 and both the season and episode extras
        // are 2.
        find(episodes.getChildAt(1), "Assistir")!!.performClick()
        val player = nextStarted(screen)
        assertEquals(PlayerExoActivity::class.java.name, player.component!!.className)
        assertTrue(player.getStringExtra("videoUrl")!!.contains("/tv/900101/2/2.mp4"))
        assertEquals(2, player.getIntExtra("season", -1))
        assertEquals(2, player.getIntExtra("episode", -1))

        // A premium user's episode download goes straight to the store (no ad offer).
        find(episodes.getChildAt(0), "Baixar")!!.performClick()
        // Row 0 of season 2 is episode 1; for a premium user the download is stored at once as
        // tmdbId 900101, season 2, episode 1.
        StartSupport.run(3000)
        val stored = DownloadStore.getAll(screen).single { it.type == "episode" }
        assertEquals(listOf(900101, 2, 1), listOf(stored.tmdbId, stored.season, stored.episode))
        assertTrue(stored.videoUrl!!.contains("/tv/900101/2/1.mp4"))
    }

    /**
     * Defaults to aurora; passing null sends only tmdbId 900101, as a deep link does.
     */
    private fun open(item: ContentItem? = aurora): DetalhesSeriesActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetalhesSeriesActivity::class.java).putExtra("content_type", "series")
        if (item != null) intent.putExtra("content_item", item) else intent.putExtra("tmdbId", 900101)
        return Robolectric.buildActivity(DetalhesSeriesActivity::class.java, intent).setup().get().also { StartSupport.run(4000) }
    }

    /**
     * Declared after open() but set when the test object is built, before any test calls open().
     */
    private val aurora = ContentItem("series-900101", 900101, "Estação Aurora", "", "/p900101.png", "/b900101.png", "series",
        "https://cdn.media-host.example/tv/900101")

    @Test
    fun deepLinkedSeriesHeaderFromTheMovieDatabase() {
        // A deep link carries only the tmdbId: overview, year, rating, season count and cast come from TMDB.
        val texts = StartSupport.texts(open(null).window.decorView)
        // With no ContentItem the header must still show the year, rating, season count, cast and
        // first episode for 900101.
        assertTrue(texts.toString(), texts.containsAll(listOf("2022", "8.1", "2 temporadas", "Renata Faria", "Beatriz Quental", "E1 - Último Voo")))
        assertTrue(texts.toString(), texts.any { it.startsWith("A tripulação de uma estação de pesquisa") })
    }

    @Test
    fun favouriteTogglesOnAndOff() {
        val screen = open()
        val icon = screen.findViewById<ImageView>(R.id.favoriteView)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // orEmpty covers a user document that has no favoritos field yet.
        fun favourites() = ((StartSupport.await(db.collection("users").document(uid).get()).get("data") as Map<*, *>)["favoritos"] as List<*>?).orEmpty()
        // createdFromResId gives the drawable set on the icon: ic_favorite when not a favourite,
        // ic_remove after adding.
        assertEquals(R.drawable.ic_favorite, shadowOf(icon.drawable).createdFromResId)
        icon.performClick()
        StartSupport.run(1000)
        assertEquals(1, favourites().size)
        assertEquals(R.drawable.ic_remove, shadowOf(icon.drawable).createdFromResId)
        icon.performClick()
        StartSupport.run(1000)
        assertTrue(favourites().toString(), favourites().isEmpty())
        assertEquals(R.drawable.ic_favorite, shadowOf(icon.drawable).createdFromResId)
    }

    @Test
    fun episodeDownloadStateShownInItsRow() {
        val app = RuntimeEnvironment.getApplication()
        // A running download of season 1 episode 2 at 40%, 400 of 1000 bytes, saved before the
        // screen opens.
        DownloadStore.save(app, DownloadItem(id = "ep-1-2", type = "episode", title = "Estação Aurora", tmdbId = 900101, season = 1,
            episode = 2, status = "running", progress = 40, downloadedBytes = 400, totalBytes = 1000))
        val screen = open()
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerEpisodes)
        // The cast fails if the position has no bound holder.
        fun holder(i: Int) = rows.findViewHolderForAdapterPosition(i) as EpisodeViewHolder2
        assertEquals(View.VISIBLE, holder(1).progressIndicator!!.visibility)
        assertEquals(40, holder(1).progressIndicator!!.progress)
        // Only row 1's download button is disabled; row 0 stays idle with its progress bar hidden.
        assertTrue(!holder(1).downloadButton.isEnabled && holder(0).downloadButton.isEnabled)
        assertEquals(View.GONE, holder(0).progressIndicator!!.visibility)
        // Season 2's episode 2 is another episode: switching chips leaves its row idle, switching back shows the progress again.
        val chips = screen.findViewById<ChipGroup>(R.id.season_chip_group)
        // Chip n-1 is season n; each switch waits 2000 for the rows to rebind.
        fun season(n: Int) { (chips.getChildAt(n - 1) as Chip).performClick(); StartSupport.run(2000) }
        season(2)
        // Row 1 in season 2 is a different episode, so its progress is hidden; back in season 1
        // the progress shows again.
        assertEquals(View.GONE, holder(1).progressIndicator!!.visibility)
        season(1)
        assertEquals(View.VISIBLE, holder(1).progressIndicator!!.visibility)

        // The worker finishes: the row's poll shows it done, and its download button opens Downloads.
        DownloadStore.updateStatus(app, "ep-1-2", "success", localUri = "file:///tmp/ep-1-2.mp4")
        // After the item is marked success, the wait alone hides the bar, with no user action.
        StartSupport.run(1500)
        assertEquals(View.GONE, holder(1).progressIndicator!!.visibility)
        // The download button of a finished episode opens DownloadsActivity.
        holder(1).downloadButton.performClick()
        assertEquals(DownloadsActivity::class.java.name, nextStarted(screen).component!!.className)
    }

    @Test
    fun episodeOptionsDialogDownloadsUnderTheTypedName() {
        val screen = open()
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerEpisodes)
        // Row 2 is season 1 episode 3, opened through its "Opções" button.
        find(rows.getChildAt(2), "Opções")!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The typed name becomes the stored download's title.
        dialog.findViewById<EditText>(R.id.download_name_field).setText("Aurora S1E3")
        dialog.findViewById<View>(R.id.btn_download_confirm).performClick()
        StartSupport.run(3000)
        assertTrue(!dialog.isShowing)
        val stored = DownloadStore.getAll(screen).single { it.type == "episode" }
        assertEquals(listOf<Any?>("Aurora S1E3", 1, 3), listOf(stored.title, stored.season, stored.episode))
        assertTrue(stored.videoUrl!!.contains("/tv/900101/1/3.mp4"))
    }

    @Test
    fun nonPremiumViewerSeesAdsPlaysAndIsOfferedPremiumToDownload() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Turns premium off for this test only.
        StartSupport.await(db.collection("users").document(uid).update(mapOf("data.premium" to false)))
        val screen = open()
        // A non-premium user sees the ad view, yet play still starts the player directly.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.adView).visibility)
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerEpisodes)
        find(rows.getChildAt(1), "Assistir")!!.performClick()
        val player = nextStarted(screen)
        assertEquals(PlayerExoActivity::class.java.name, player.component!!.className)
        assertTrue(player.getStringExtra("videoUrl")!!.contains("/tv/900101/1/2.mp4"))

        // Download: a choice between a free download after an ad and the premium offer.
        find(rows.getChildAt(0), "Baixar")!!.performClick()
        StartSupport.run(3000)
        // The download opens a choice dialog; its negative button opens PremiumActivity.
        val choice = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(StartSupport.texts(choice.window!!.decorView).contains("Download gratuito com anúncio"))
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(PremiumActivity::class.java.name, nextStarted(screen).component!!.className)
        // Choosing premium stores no episode download.
        assertTrue(DownloadStore.getAll(screen).none { it.type == "episode" })
    }
}
