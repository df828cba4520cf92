/*
 * Tests DetalhesFilmeActivity for movie 900001: header texts, favourite toggling, play, the report
 * dialog, downloads and bottom navigation. open() launches the screen with content_type and
 * tmdbId, or with a whole ContentItem in place of tmdbId, then waits; nextStarted polls for the
 * intent the screen starts, and userData reads the signed-in user's data map. Results are checked
 * in Firestore (data.favoritos, reports/all), in DownloadStore and in the player intent's extras,
 * so setUp refreshes the store and signs a user in before each test.
 */
package com.valnoria.iptvmax

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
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
import org.robolectric.shadows.ShadowToast
import com.google.firebase.firestore.SetOptions
import app.downloads.ui.DownloadStore
import android.widget.Button
import app.downloads.ui.DownloadItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valnoria.iptvmax.downloads.DownloadsActivity
import com.valnoria.iptvmax.model.ContentItem
import org.junit.Assert.assertFalse

@RunWith(RobolectricTestRunner::class)
class DetalhesFilmeActivityTest {
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        StartSupport.reset()
        // Refreshes DownloadStore from the application context before any test saves to it or
        // reads from it.
        DownloadStore.refresh(RuntimeEnvironment.getApplication())
        StartSupport.signIn("ana@example.com", "segredo1")
    }

    /** Opened as the movies grid opens it: content_type and tmdbId only. */
    private fun open(item: ContentItem? = null): DetalhesFilmeActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetalhesFilmeActivity::class.java)
            .putExtra("content_type", "movie").putExtra("tmdbId", 900001)
        // With an item the tmdbId extra is removed, so the screen must take the movie from
        // content_item alone.
        if (item != null) intent.apply { removeExtra("tmdbId") }.putExtra("content_item", item)
        val screen = Robolectric.buildActivity(DetalhesFilmeActivity::class.java, intent).setup().get()
        // Waits 3000 after setup before the caller reads the screen.
        StartSupport.run(3000)
        return screen
    }

    private fun nextStarted(activity: Activity): Intent {
        repeat(100) {
            // Each call consumes the intent it returns, so successive calls see successive starts.
            shadowOf(activity).nextStartedActivity?.let { return it }
            StartSupport.run(200)
        }
        throw AssertionError("nothing started")
    }

    /**
     * Casts straight to Map, so it throws if the user document has no data map.
     */
    private fun userData(): Map<*, *> = StartSupport.await(
        db.collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid).get()).get("data") as Map<*, *>

    @Test
    fun detailsFavouriteAndSignedPlay() {
        // An expired premium leaves a null premium_expiry in the user's data.
        StartSupport.await(db.collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid)
            .update("data.premium_expiry", null))
        // The user's data now has a null premium_expiry; the screen must still open and play.
        val screen = open()
        val texts = StartSupport.texts(screen.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("A Última Maré", "Marta Albuquerque", "Tomás Vilela")))
        assertEquals("2021", screen.findViewById<TextView>(R.id.sub_title).text.toString())
        // Formats 7.4 with one decimal in the default locale, so the expected text follows that
        // locale's decimal separator.
        assertEquals(String.format("%.1f", 7.4), screen.findViewById<TextView>(R.id.ratingView).text.toString())

        // The first click adds a favourite; the second below removes it again, leaving favoritos
        // empty.
        screen.findViewById<View>(R.id.favoriteView).performClick()
        StartSupport.run(1000)
        val favourites = userData()["favoritos"] as List<*>
        // startsWith accepts tmdbId read back as 900001 or in a form such as 900001.0, whichever
        // way it was stored.
        assertTrue(favourites.toString(), favourites.any { (it as Map<*, *>)["tmdbId"].toString().startsWith("900001") })
        screen.findViewById<View>(R.id.favoriteView).performClick()
        StartSupport.run(1000)
        assertTrue((userData()["favoritos"] as List<*>).isEmpty())

        // Play: the signed URL from the functions stand-in, the ad gate falls through with no fill.
        screen.findViewById<View>(2131362029).performClick()
        val player = nextStarted(screen)
        assertEquals(PlayerExoActivity::class.java.name, player.component!!.className)
        val url = player.getStringExtra("videoUrl")!!
        // The URL must contain the movie path and a sig= parameter, that is, a signed URL.
        assertTrue(url, url.contains("/movie/900001.mp4") && url.contains("sig="))
        // tmdbId is passed as an Int extra; the default -1 would mean it was missing.
        assertEquals(900001, player.getIntExtra("tmdbId", -1))
    }

    @Test
    fun reportAndDownload() {
        val screen = open()
        // "Reportar problema": a reason is needed, then the report joins reports/all.
        screen.findViewById<View>(R.id.play_button).performClick()
        val report = ShadowDialog.getLatestDialog()
        // Sending with no box ticked and no text is refused with a toast and stores nothing.
        report.findViewById<View>(R.id.btn_send_revisao).performClick()
        assertEquals("Selecione uma opção ou escreva uma descrição", ShadowToast.getTextOfLatestToast())
        report.findViewById<View>(R.id.cb_link_error).performClick()
        report.findViewById<View>(R.id.btn_send_revisao).performClick()
        StartSupport.run(1000)
        val reports = StartSupport.await(db.document("reports/all").get()).get("data") as List<*>
        // The only report carries contentId 900001; Firestore returns whole numbers as Long, hence
        // the cast through Number.
        assertEquals(900001, ((reports.single() as Map<*, *>)["contentId"] as Number).toInt())

        // Download: without a storagePath on the profile the user is sent to support; with one the
        // signed URL is stored as a pending download and the worker is enqueued.
        screen.findViewById<View>(R.id.download_button).performClick()
        // With no storagePath on the user document the download is refused with the support
        // message.
        StartSupport.run(1000)
        assertEquals("Conteúdo ausente no seu perfil. Contate o suporte.", ShadowToast.getTextOfLatestToast())
        // "Preparando..." ends with the answer: the play button works again.
        assertTrue(screen.findViewById<Button>(2131362029).isEnabled)
        val user = db.collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid)
        // storagePath is merged at the top level of the user document, not under data.
        StartSupport.await(user.set(mapOf("storagePath" to "movie/123.mp4"), SetOptions.merge()))
        screen.findViewById<View>(R.id.download_button).performClick()
        StartSupport.run(2000)
        // A storagePath for a different movie ends in the URL failure toast and no download.
        assertEquals("Falha ao obter URL do vídeo.", ShadowToast.getTextOfLatestToast())
        StartSupport.await(user.set(mapOf("storagePath" to "movie/900001.mp4"), SetOptions.merge()))
        screen.findViewById<View>(R.id.download_button).performClick()
        StartSupport.run(3000)
        // With the matching path the download starts and an entry is stored.
        assertEquals("Download iniciado. Veja em Downloads.", ShadowToast.getTextOfLatestToast())
        // single with type movie: exactly one movie entry is stored.
        val stored = DownloadStore.getAll(screen).single { it.type == "movie" }
        assertEquals("movie", stored.type)
        assertEquals(900001, stored.tmdbId)
        assertTrue(stored.videoUrl, stored.videoUrl!!.contains("/movie/900001.mp4") && stored.videoUrl!!.contains("sig="))
    }

    /**
     * Opens the report dialog, ticks the given boxes in order, types the text, sends, and returns
     * the newest entry of reports/all; it also asserts that the dialog closed with the thanks
     * toast.
     */
    private fun report(screen: Activity, vararg boxes: Int, text: String = ""): Map<*, *> {
        screen.findViewById<View>(R.id.play_button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        boxes.forEach { dialog.findViewById<View>(it).performClick() }
        dialog.findViewById<TextView>(R.id.input_other_error).text = text
        dialog.findViewById<View>(R.id.btn_send_revisao).performClick()
        StartSupport.run(1000)
        assertFalse(dialog.isShowing)
        assertEquals("Problema reportado. Obrigado!", ShadowToast.getTextOfLatestToast())
        return (StartSupport.await(db.document("reports/all").get()).get("data") as List<*>).last() as Map<*, *>
    }

    @Test
    fun reportReasonsAndDescription() {
        val screen = open()
        val both = report(screen, R.id.cb_audio_error, R.id.cb_other_error, text = "  sem som  ")
        // Two boxes give their labels joined with ", ", and the description is trimmed of its
        // spaces.
        assertEquals("O player não funciona, O conteúdo está incorreto", both["tipo"])
        assertEquals("sem som", both["descricao"])
        assertEquals("movie", both["mediaType"])
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, both["reporterId"])
        val textOnly = report(screen, text = "legenda fora de sincronia")
        // Text with no box ticked gives tipo "outro".
        assertEquals("outro", textOnly["tipo"])
        // Cancel closes the dialog and stores nothing.
        screen.findViewById<View>(R.id.play_button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_cancel_revisao).performClick()
        assertFalse(dialog.isShowing)
        // Two reports are stored: the cancelled dialog added none.
        assertEquals(2, (StartSupport.await(db.document("reports/all").get()).get("data") as List<*>).size)
    }

    @Test
    fun runningDownloadShowsOnEitherOpening() {
        val item = ContentItem(id = "c1", tmdbId = 900001, title = "A Última Maré", type = "movie",
            viewingLink = "https://cdn.media-host.example/movie/900001.mp4")
        // As the home rails open it (the whole item) and as the grid and links open it (tmdbId only).
        for (screen in listOf(open(item), open())) {
            // Saves a running download of 900001 at 40%; the button must reflect it without the
            // screen being reopened.
            DownloadStore.save(screen, DownloadItem(id = "d1", type = "movie", tmdbId = 900001, status = "running", progress = 40, totalBytes = 1000L))
            StartSupport.run(1500)
            val button = screen.findViewById<Button>(R.id.download_button)
            // Running at 40% shows "Baixando 40%" and disables the button; once the entry is
            // deleted the button reads "Baixar" again.
            assertEquals("Baixando 40%", button.text.toString())
            assertFalse(button.isEnabled)
            DownloadStore.delete(screen, "d1")
            StartSupport.run(1500)
            assertEquals("Baixar", button.text.toString())
            screen.findViewById<View>(2131362029).performClick()
            // Play still starts the movie in both ways of opening after the download entry is
            // gone.
            assertTrue(nextStarted(screen).getStringExtra("videoUrl")!!.contains("/movie/900001.mp4"))
        }
    }

    @Test
    fun downloadedMovieOpensDownloads() {
        // A success entry for 900001 saved before opening makes the button read "Baixado", and its
        // click opens DownloadsActivity.
        DownloadStore.save(RuntimeEnvironment.getApplication(), DownloadItem(id = "d1", type = "movie", tmdbId = 900001,
            status = "success", localUri = "file:///sdcard/900001.mp4"))
        val screen = open()
        val button = screen.findViewById<Button>(R.id.download_button)
        assertEquals("Baixado", button.text.toString())
        button.performClick()
        assertEquals(DownloadsActivity::class.java.name, nextStarted(screen).component!!.className)
    }

    @Test
    fun signedOutUser() {
        FirebaseAuth.getInstance().signOut()
        val screen = open()
        // Signed out: the favourite icon is hidden and the ad view is shown.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.favoriteView).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.adView).visibility)
        screen.findViewById<View>(R.id.download_button).performClick()
        StartSupport.run(3000)
        // A signed-out download starts without any storagePath, unlike the signed-in case in
        // reportAndDownload.
        assertEquals("Download iniciado. Veja em Downloads.", ShadowToast.getTextOfLatestToast())
        // single: the store holds exactly this one entry.
        assertEquals(900001, DownloadStore.getAll(screen).single().tmdbId)
        assertEquals("Assistir", screen.findViewById<Button>(2131362029).text.toString())
        assertTrue(screen.findViewById<Button>(2131362029).isEnabled)
        screen.findViewById<View>(2131362029).performClick()
        val player = nextStarted(screen)
        assertEquals(PlayerExoActivity::class.java.name, player.component!!.className)
    }

    @Test
    fun bottomNavigationOpensEachSection() {
        val screen = open()
        val nav = screen.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Maps each bottom navigation id to the activity it must start; nextStarted consumes each
        // start before the next click.
        mapOf(R.id.it_home to InicioActivity::class.java, R.id.it_movies to FilmesActivity::class.java,
            R.id.it_series to SeriesActivity::class.java, R.id.it_channels to CanaisActivity::class.java,
            R.id.it_feed to FeedActivity::class.java).forEach { (id, target) ->
            nav.findViewById<View>(id).performClick()
            assertEquals(target.name, nextStarted(screen).component!!.className)
        }
    }
}
