/*
 * Robolectric tests for the movie grid screen, checked against the seeded catalogue or one written
 * by the test. setUp resets state, clears ContentCache so each screen reads the catalogue again,
 * and signs in. The tests cover newest-first order, genre chip filtering, the year sort button,
 * opening details, paging twenty at a time behind a "Carregar mais" footer, and an ad banner that
 * only non-premium users see.
 */
package com.valnoria.iptvmax

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chat.ContentCache
import com.google.android.material.chip.Chip
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.model.ContentItem
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.Blobs

@RunWith(RobolectricTestRunner::class)
class FilmesActivityTest {
    @Before
    fun setUp() {
        StartSupport.reset()
        ContentCache.contents = null
        StartSupport.signIn("ana@example.com", "segredo1")
    }

    private fun open(): FilmesActivity {
        val screen = Robolectric.buildActivity(FilmesActivity::class.java).setup().get()
        // Runs 3000 after setup so the catalogue download and grid fill finish before anything is
        // asserted.
        StartSupport.run(3000)
        return screen
    }

    @Test
    fun gridShowsNewestMoviesFiltersByGenreSortsByYearAndOpensDetails() {
        StartSupport.seedCatalogue()
        val screen = open()
        val grid = screen.binding.recyclerFilmes
        // Titles come newest first, and the footer row comes last.
        assertEquals(listOf("O Relojoeiro de Vila Alta", "Código Âmbar", "A Última Maré", "Jardim de Vidro", "Carregar mais"),
            StartSupport.texts(grid))
        val genres = screen.binding.genreChips
        (0 until genres.childCount).map { genres.getChildAt(it) as Chip }.first { it.text == "Mistério (2)" }.performClick()
        screen.binding.btnVerFilmesPorAno.performClick()
        // The button is pressed twice, and the order asserted below is the result of both presses.
        screen.binding.btnVerFilmesPorAno.performClick()
        StartSupport.run(300)
        assertEquals(listOf("A Última Maré", "O Relojoeiro de Vila Alta", "Carregar mais"), StartSupport.texts(grid))
        grid.getChildAt(0).performClick()
        val next = shadowOf(screen).nextStartedActivity
        // Tapping a movie opens the details screen with the ContentItem passed as "content_item".
        assertEquals(DetalhesFilmeActivity::class.java.name, next.component!!.className)
        assertEquals("https://cdn.media-host.example/movie/900001.mp4",
            (next.getSerializableExtra("content_item") as ContentItem).viewingLink)
    }

    @Test
    fun catalogueIsShownTwentyAtATimeAndTheFooterLoadsTheRest() {
        // Builds 25 movies, m1 to m25; addedAt rises with the index through the zero-padded day,
        // so "Filme 25" is the newest.
        val movies = (1..25).joinToString(",") {
            """{"id":"m$it","tmdbId":${800000 + it},"title":"Filme $it","type":"movie","addedAt":"2026-01-${"%02d".format(it)}T00:00:00Z","ano":"2020"}"""
        }
        // The JSON is placed in Blobs, and app_config/contents is pointed at it, so the screen
        // downloads this catalogue.
        Blobs.BY_PATH["catalogo.json"] = "[$movies]".toByteArray()
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("contents")
            .set(mapOf("data" to mapOf("url1" to Blobs.BASE_URL + "catalogo.json"))))
        val screen = open()
        val grid = screen.binding.recyclerFilmes
        // Only the first page of 20 is loaded, starting with the newest movie.
        assertEquals(20, screen.adapter.items.size)
        assertEquals("Filme 25", (screen.adapter.items[0] as ContentItem).title)
        // Scrolling to position 20 and idling the main looper lays out the footer row that sits
        // after the 20 items.
        grid.scrollToPosition(20)
        shadowOf(Looper.getMainLooper()).idle()
        footer(grid).performClick()
        StartSupport.run(300)
        // After the footer tap the remaining 5 are appended, so the oldest, "Filme 1", ends at
        // index 24.
        assertEquals(25, screen.adapter.items.size)
        assertEquals("Filme 1", (screen.adapter.items[24] as ContentItem).title)
    }

    /**
     * Returns the laid-out child at adapter position 20, which is the footer. first throws if it
     * is off screen.
     */
    private fun footer(grid: RecyclerView) =
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { grid.getChildAdapterPosition(it) == 20 }

    @Test
    fun bannerShowsForAMemberAndNotForAPremiumUser() {
        // Opens a new screen on each call so the premium flag is read again.
        val banner = { open().findViewById<View>(R.id.filmesAdView).visibility }
        assertEquals(View.VISIBLE, banner())
        StartSupport.await(FirebaseFirestore.getInstance().collection("users")
            .document(FirebaseAuth.getInstance().currentUser!!.uid).update(mapOf("data.premium" to true)))
        assertEquals(View.GONE, banner())
    }
}
