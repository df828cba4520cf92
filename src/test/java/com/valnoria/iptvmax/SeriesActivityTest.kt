/*
 * Checks SeriesActivity's grid, which is built from a catalogue JSON served by Blobs and
 * referenced from app_config/contents in Firestore. Each test serves its own JSON, opens the
 * screen, then works the genre, sort and year chips, the load-more footer and pull to refresh. The
 * grid is read through StartSupport.texts or the adapter's items. The footer, labelled Carregar
 * mais, follows the content items, so its adapter position equals items.size. Entries of type
 * movie are left out of the grid, as the first test shows.
 */
package com.valnoria.iptvmax

import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.chat.ContentCache
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.model.ContentItem
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.Blobs

@RunWith(RobolectricTestRunner::class)
class SeriesActivityTest {
    @Before
    fun setUp() {
        StartSupport.reset()
        ContentCache.contents = null
        StartSupport.signIn("ana@example.com", "segredo1")
    }

    /**
     * Stores the JSON under series.json and points url1 of the contents config at it. The write is
     * awaited so that the screen opened next reads this URL.
     */
    private fun serveCatalogue(json: String) {
        Blobs.BY_PATH["series.json"] = json.toByteArray()
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("contents")
            .set(mapOf("data" to mapOf("url1" to Blobs.BASE_URL + "series.json"))))
    }

    private fun open(): SeriesActivity {
        val screen = Robolectric.buildActivity(SeriesActivity::class.java).setup().get()
        StartSupport.run(3000)
        return screen
    }

    /**
     * Finds a chip by its exact label, which for genres includes the count in parentheses, clicks
     * it, and gives the grid 300 ms to rebuild.
     */
    private fun click(group: ChipGroup, label: String) {
        (0 until group.childCount).map { group.getChildAt(it) as Chip }.first { it.text == label }.performClick()
        StartSupport.run(300)
    }

    /**
     * Scrolling to the footer's position gets it laid out, since only attached children can be
     * clicked. The child is then matched by adapter position, not by child index, because indexes
     * shift with scrolling.
     */
    private fun loadMore(screen: SeriesActivity) {
        val grid = screen.binding.recyclerView
        val footer = screen.adapter.items.size
        grid.scrollToPosition(footer)
        StartSupport.run(100)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { grid.getChildAdapterPosition(it) == footer }.performClick()
        StartSupport.run(300)
    }

    @Test
    fun genreAndSortChipsFilterTheGridAndACellOpensDetails() {
        serveCatalogue("""[
            {"id":"s1","tmdbId":700001,"title":"Faróis do Norte","type":"tv","genres":["Drama"],"ano":"2024"},
            {"id":"s2","tmdbId":700002,"title":"Rio Subterrâneo","type":"tv","genres":["Crime","Drama"],"ano":"2022"},
            {"id":"s3","tmdbId":700003,"title":"Cidade de Papel","type":"tv","genres":["Comédia"],"ano":"2019"},
            {"id":"m1","tmdbId":700004,"title":"Um Filme","type":"movie","genres":["Drama"],"ano":"2023"}]""")
        val screen = open()
        val grid = screen.binding.recyclerView
        // The default order is newest year first: 2024, 2022, 2019. Um Filme has type movie and
        // does not appear.
        assertEquals(listOf("Faróis do Norte", "Rio Subterrâneo", "Cidade de Papel", "Carregar mais"), StartSupport.texts(grid))
        // Drama (2) counts the two tv entries tagged Drama; the movie tagged Drama is not counted.
        click(screen.binding.chipGroup, "Drama (2)")
        // The ascending year sort puts 2022 before 2024 within the Drama filter.
        click(screen.binding.chipGroupSort, "Ano (↑)")
        assertEquals(listOf("Rio Subterrâneo", "Faróis do Norte", "Carregar mais"), StartSupport.texts(grid))
        // The year chip narrows the grid further while the genre chip stays selected.
        click(screen.binding.chipGroupYear, "2024")
        assertEquals(listOf("Faróis do Norte", "Carregar mais"), StartSupport.texts(grid))
        grid.getChildAt(0).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(DetalhesSeriesActivity::class.java.name, next.component!!.className)
        assertEquals("series", next.getStringExtra("content_type"))
        // The extra carries the whole ContentItem, read back as Serializable.
        assertEquals(700001, (next.getSerializableExtra("content_item") as ContentItem).tmdbId)
    }

    @Test
    fun additionSortsFollowTheDateAdded() {
        // For s1 and s2, the addedAt values run opposite to ano. The default order Antiga Recente,
        // Meio, Nova Antiga therefore follows addedAt, newest first, and not the year.
        serveCatalogue("""[
            {"id":"s1","tmdbId":730001,"title":"Antiga Recente","type":"tv","ano":"1999","addedAt":"2026-11-20T00:00:00Z"},
            {"id":"s2","tmdbId":730002,"title":"Nova Antiga","type":"tv","ano":"2025","addedAt":"2026-01-05T00:00:00Z"},
            {"id":"s3","tmdbId":730003,"title":"Meio","type":"tv","ano":"2010","addedAt":"2026-06-10T00:00:00Z"}]""")
        val screen = open()
        val grid = screen.binding.recyclerView
        assertEquals(listOf("Antiga Recente", "Meio", "Nova Antiga", "Carregar mais"), StartSupport.texts(grid))
        // The ascending addition sort reverses that order.
        click(screen.binding.chipGroupSort, "Adição (↑)")
        assertEquals(listOf("Nova Antiga", "Meio", "Antiga Recente", "Carregar mais"), StartSupport.texts(grid))
    }

    @Test
    fun yearChipsGroupOlderYearsInRangesAndTheGridPagesByTwenty() {
        // years[it % 6] for it from 1 to 22 gives 2024 three times, 2022 four, 2019 four, 2015
        // four, 2010 four and 1995 three, for a total of 22.
        val years = listOf("2024", "2022", "2019", "2015", "2010", "1995")
        serveCatalogue((1..22).joinToString(",", "[", "]") {
            """{"id":"s$it","tmdbId":${710000 + it},"title":"Série $it","type":"tv","ano":"${years[it % 6]}"}"""
        })
        val screen = open()
        val chips = screen.binding.chipGroupYear
        assertEquals(listOf("Todos", "2024", "2022", "2019", "2018 a 2009", "1998 a 1995"),
            (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text.toString() })
        // The first page holds 20 items, and one loadMore adds the remaining 2.
        assertEquals(20, screen.adapter.items.filterIsInstance<ContentItem>().size)
        loadMore(screen)
        assertEquals(22, screen.adapter.items.filterIsInstance<ContentItem>().size)
        // The range chip keeps the 2015 and 2010 entries, which is 4 + 4 = 8.
        click(chips, "2018 a 2009")
        assertEquals(setOf("2015", "2010"), screen.adapter.items.filterIsInstance<ContentItem>().map { it.ano }.toSet())
        assertEquals(8, screen.adapter.items.filterIsInstance<ContentItem>().size)
    }

    @Test
    fun pullToRefreshGoesBackToTheFirstPage() {
        // 25 series, so one loadMore brings the count from 20 to 25.
        serveCatalogue((1..25).joinToString(",", "[", "]") { """{"id":"s$it","tmdbId":${720000 + it},"title":"Série $it","type":"tv"}""" })
        val screen = open()
        loadMore(screen)
        assertEquals(25, screen.adapter.items.filterIsInstance<ContentItem>().size)
        val swipe = screen.binding.swipeRefresh as SwipeRefreshLayout
        // A down event and an up event 1000 px lower, fed straight to the SwipeRefreshLayout, act
        // as a pull-down gesture.
        swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 0f, 0))
        swipe.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, 1000f, 0))
        StartSupport.run(300)
        // The refresh goes back to the first page of 20 and stops the spinner.
        assertEquals(20, screen.adapter.items.filterIsInstance<ContentItem>().size)
        assertEquals(false, swipe.isRefreshing)
    }
}
