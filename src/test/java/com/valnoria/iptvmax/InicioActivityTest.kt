/*
 * Robolectric tests for the home screen against a seeded catalogue. setUp resets state, clears
 * ContentCache, seeds the catalogue and signs in; open builds the screen and runs 4000 so its rows
 * fill. The tests cover the featured title, trending and series rows, the continue-watching row,
 * the premium card and banner, which depend on premium and its expiry, and pull to refresh. They
 * also check behaviour when the catalogue link fails, playback intents with signed URLs,
 * navigation from icons and menu, and a confirmation before back leaves.
 */
package com.valnoria.iptvmax

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.widget.TextView
import app.chat.ContentCache
import app.media.CatalogItem
import app.media.ContinueWatchingRepository
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.downloads.DownloadsActivity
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
import standin.Blobs
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class InicioActivityTest {
    @Before
    fun setUp() {
        StartSupport.reset()
        ContentCache.contents = null
        StartSupport.seedCatalogue()
        StartSupport.signIn("ana@example.com", "segredo1")
    }

    /**
     * A set without merge replaces the whole user document, so each call defines the entire data
     * map.
     */
    private fun userData(data: Map<String, Any?>) {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        StartSupport.await(FirebaseFirestore.getInstance().collection("users").document(uid).set(mapOf("data" to data)))
    }

    private fun open(): InicioActivity {
        val screen = Robolectric.buildActivity(InicioActivity::class.java).setup().get()
        StartSupport.run(4000)
        return screen
    }

    @Test
    fun homeShowsFeaturedTrendingAndContinueRowsAndNavigates() {
        // Storing a movie in the continue-watching repository before the screen opens makes the
        // continue row visible with that title.
        ContinueWatchingRepository.upsert(RuntimeEnvironment.getApplication(), CatalogItem("", "movie", 900003, "Jardim de Vidro",
            "/p900003.png", "https://cdn.media-host.example/movie/900003.mp4", null, null, null, 60_000, 600_000, 1L))
        val screen = open()
        val b = screen.binding
        // The view with id post holds the featured title; for the seeded catalogue this is the
        // newest movie.
        assertEquals("O Relojoeiro de Vila Alta", screen.findViewById<TextView>(R.id.post).text.toString())
        assertTrue(StartSupport.texts(b.filmesRecycler).containsAll(listOf("Código Âmbar", "A Última Maré")))
        assertEquals(listOf("Estação Aurora"), StartSupport.texts(b.seriesRecycler))
        assertEquals(View.VISIBLE, b.continueRecycler.visibility)
        assertEquals(listOf("Jardim de Vidro"), StartSupport.texts(b.continueRecycler))
        // Without premium, both the premium card and the ad banner are shown.
        assertEquals(View.VISIBLE, b.premiumCard.visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.adView).visibility)
        // Selecting the series tab starts SeriesActivity.
        b.bottomNavigation.selectedItemId = R.id.nav_series
        assertEquals(SeriesActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun premiumHidesThePremiumCardAndBannerUntilItExpires() {
        // Premium with an expiry 86,400,000 ms (one day) ahead hides the card and the banner.
        userData(mapOf("nome" to "Ana", "premium" to true, "premium_expiry" to Timestamp(Date(System.currentTimeMillis() + 86_400_000))))
        val premium = open()
        assertEquals(View.GONE, premium.binding.premiumCard.visibility)
        assertEquals(View.GONE, premium.findViewById<View>(R.id.adView).visibility)

        // With the expiry one day in the past, the card returns and the screen writes premium
        // false back to the user document.
        userData(mapOf("nome" to "Ana", "premium" to true, "premium_expiry" to Timestamp(Date(System.currentTimeMillis() - 86_400_000))))
        assertEquals(View.VISIBLE, open().binding.premiumCard.visibility)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val doc = StartSupport.await(FirebaseFirestore.getInstance().collection("users").document(uid).get())
        assertEquals(false, (doc.get("data") as Map<*, *>)["premium"])
    }

    @Test
    fun pullToRefreshDownloadsTheCatalogueAgain() {
        val screen = open()
        // A one-title catalogue is placed in Blobs, and the catalogue link is pointed at it after
        // the screen has loaded.
        Blobs.BY_PATH["novo.json"] = """[{"id":"m9","tmdbId":955555,"title":"Farol Novo","type":"movie","addedAt":"2026-12-10T00:00:00Z"}]""".toByteArray()
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("contents")
            .set(mapOf("data" to mapOf("url1" to Blobs.BASE_URL + "novo.json"))))
        val swipe = screen.binding.swipeRefresh as SwipeRefreshLayout
        // A synthetic drag from y 0 to y 1000 pulls far enough to fire the refresh listener.
        swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 0f, 0))
        swipe.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, 1000f, 0))
        StartSupport.run(3000)
        // After the refresh, the recent row holds only the newly downloaded title, and the spinner
        // is off.
        assertEquals(listOf("Farol Novo"), StartSupport.texts(screen.binding.recentesRecycler))
        assertEquals(false, swipe.isRefreshing)
    }

    @Test
    fun unreachableCatalogueKillsNoThreadAndAnUnknownNewestSeriesIsFeatured() {
        // Swaps the default uncaught-exception handler to record any crash on a background thread;
        // the finally block puts the previous one back.
        val died = mutableListOf<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> died.add(e) }
        try {
            val catalogue = FirebaseFirestore.getInstance().collection("app_config").document("contents")
            // The catalogue link points at a path this test never stores, so the download fails
            // and the recent row stays empty.
            StartSupport.await(catalogue.set(mapOf("data" to mapOf("url1" to Blobs.BASE_URL + "sumiu.json"))))
            assertEquals(emptyList<String>(), StartSupport.texts(open().binding.recentesRecycler))
            // The newest title is a series the movie database does not know: no overview, no rating.
            Blobs.BY_PATH["fantasma.json"] = """[{"id":"m1","tmdbId":900001,"title":"A Última Maré","type":"movie","addedAt":"2026-10-02T10:00:00Z"},
                {"id":"s9","tmdbId":966666,"title":"Série Fantasma","overview":"Ninguém a conhece.","type":"tv","addedAt":"2026-12-01T00:00:00Z"}]""".toByteArray()
            StartSupport.await(catalogue.set(mapOf("data" to mapOf("url1" to Blobs.BASE_URL + "fantasma.json"))))
            val screen = open()
            // A tv entry with the newest addedAt becomes featured, with its overview taken from
            // the catalogue entry.
            assertEquals("Série Fantasma", screen.findViewById<TextView>(R.id.post).text.toString())
            assertEquals("Ninguém a conhece.", screen.findViewById<TextView>(R.id.postd).text.toString())
            assertEquals("95%", screen.findViewById<TextView>(R.id.Rate).text.toString())
            // A pull to refresh that cannot fetch keeps the cached titles on screen.
            val shown = StartSupport.texts(screen.binding.recentesRecycler)
            // Points the link at the missing path again before refreshing, so this refresh fails.
            StartSupport.await(catalogue.set(mapOf("data" to mapOf("url1" to Blobs.BASE_URL + "sumiu.json"))))
            val swipe = screen.binding.swipeRefresh as SwipeRefreshLayout
            swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 0f, 0))
            swipe.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, 1000f, 0))
            StartSupport.run(3000)
            // The failed refresh keeps the same titles on screen, and no thread died at any point.
            assertEquals(shown, StartSupport.texts(screen.binding.recentesRecycler))
            assertEquals(emptyList<Throwable>(), died)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }

    /**
     * Polls up to 50 times. An intent with a component is returned from started through the inline
     * repeat; one without a component is dropped, and if none is waiting, run(200) is called.
     * Throws if nothing arrives.
     */
    private fun started(screen: Activity): Intent {
        // The notification permission request (no component) is skipped.
        repeat(50) { shadowOf(screen).nextStartedActivity?.let { if (it.component != null) return it } ?: StartSupport.run(200) }
        throw AssertionError("nothing started")
    }

    @Test
    fun continueWatchingTapPlaysMovieAndEpisodeThroughSignedUrls() {
        val app = RuntimeEnvironment.getApplication()
        // Stores a movie and an episode (season 1, episode 2), so both appear in the continue row.
        ContinueWatchingRepository.upsert(app, CatalogItem("m", "movie", 900003, "Jardim de Vidro", "/p900003.png",
            "https://cdn.media-host.example/movie/900003.mp4", null, null, null, 60_000, 600_000, 1L))
        ContinueWatchingRepository.upsert(app, CatalogItem("e", "episode", 900101, "Estação Aurora", "/p900101.png",
            "https://cdn.media-host.example/tv/900101/1/2.mp4", 1, 2, "https://cdn.media-host.example/tv/900101", 60_000, 600_000, 2L))
        val screen = open()
        val rows = screen.binding.continueRecycler
        fun tap(title: String): Intent {
            (0 until rows.childCount).map { rows.getChildAt(it) }.first { title in StartSupport.texts(it) }.performClick()
            return started(screen)
        }
        val movie = tap("Jardim de Vidro")
        assertEquals(PlayerExoActivity::class.java.name, movie.component!!.className)
        val signed = movie.getStringExtra("videoUrl")!!
        // The URL is the failure message. The player must get the movie path with a query that
        // carries a sig parameter, not the stored plain URL.
        assertTrue(signed, signed.contains("/movie/900003.mp4?") && signed.contains("sig="))
        assertEquals("movie", movie.getStringExtra("content_type"))
        assertEquals(900003, movie.getIntExtra("tmdbId", 0))
        // The episode row's label adds season and episode to the series title: season 1, episode 2
        // gives "T1EP2".
        val episode = tap("Estação Aurora T1EP2")
        assertTrue(episode.getStringExtra("videoUrl")!!, episode.getStringExtra("videoUrl")!!.contains("/tv/900101/1/2.mp4?"))
        assertEquals("episode", episode.getStringExtra("content_type"))
        assertEquals("Estação Aurora", episode.getStringExtra("seriesTitle"))
        assertEquals(listOf(1, 2), listOf(episode.getIntExtra("season", 0), episode.getIntExtra("episode", 0)))
    }

    @Test
    fun topIconsAndToolbarMenuOpenTheirScreens() {
        val screen = open()
        val b = screen.binding
        // Each pair is a view to tap and the screen it must start; the premium card opens the same
        // screen as the premium icon.
        val clicks = listOf(b.premiumIcon to PremiumActivity::class.java, b.headerIcon to ChatListActivity::class.java,
            b.premiumCard to PremiumActivity::class.java, b.featuredIcon to ProfileActivity::class.java,
            b.sideIcon to SearchActivity::class.java, b.shortcutIcon to DownloadsActivity::class.java)
        for ((view, target) in clicks) {
            view.performClick()
            assertEquals(target.name, started(screen).component!!.className)
        }
        // Each icon shows a placeholder and its description names the screen it opens.
        val described = listOf(b.premiumIcon to "Premium", b.headerIcon to "Chats", b.featuredIcon to "Perfil",
            b.sideIcon to "Buscar", b.shortcutIcon to "Downloads")
        // The icon's content description must equal the screen word, and a drawable must be set.
        for ((icon, word) in described) assertTrue(word, icon.contentDescription == word && icon.drawable != null)
        val menu = listOf(R.id.action_search to SearchActivity::class.java, R.id.action_premium to PremiumActivity::class.java,
            R.id.action_chat_list to ChatListActivity::class.java)
        for ((id, target) in menu) {
            // clickMenuItem returns true only when the options menu handled the item.
            assertTrue(shadowOf(screen).clickMenuItem(id))
            assertEquals(target.name, started(screen).component!!.className)
        }
        // Once signed out, the profile icon sends the user to the login screen instead.
        FirebaseAuth.getInstance().signOut()
        b.featuredIcon.performClick()
        assertEquals(LoginActivity::class.java.name, started(screen).component!!.className)
    }

    @Test
    fun backAsksBeforeLeavingTheApp() {
        val screen = open()
        // The first back press shows a confirmation; the negative button closes it and keeps the
        // activity open.
        screen.onBackPressedDispatcher.onBackPressed()
        val first = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(first.isShowing)
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        StartSupport.run(100)
        assertFalse(first.isShowing)
        assertFalse(screen.isFinishing)
        screen.onBackPressedDispatcher.onBackPressed()
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        // On the second back press, the positive button closes the dialog and finishes the
        // activity.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartSupport.run(100)
        assertFalse(second.isShowing)
        assertTrue(screen.isFinishing)
    }
}
