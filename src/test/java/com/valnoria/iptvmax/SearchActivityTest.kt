/*
 * Drives SearchActivity under Robolectric with a signed-in account and a catalogue whose URL is
 * stored in Firestore. It covers server search results, the type and genre filters, pick mode
 * returning a mention through the activity result, fetching more results on scroll, the recents
 * list and its clear dialog, and the guest path. setUp resets Firestore and Auth, clears
 * ContentCache.contents, writes the catalogue URL and signs in, so every test starts from the same
 * catalogue and user. The open and search helpers pump the main looper with StartSupport.run after
 * each step, because results only show once the looper has been idled.
 */
package com.valnoria.iptvmax

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.chat.ContentCache
import com.google.firebase.auth.FirebaseAuth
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
import standin.Blobs

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Before
    fun setUp() {
        StartSupport.reset()
        // Cleared so that a catalogue cached by an earlier test can't answer in place of the one
        // seeded next.
        ContentCache.contents = null
        StartSupport.seedCatalogue()
        // If sign-in fails, signIn creates the account and its users document, so the same
        // credentials work against each freshly reset store.
        StartSupport.signIn("ana@example.com", "segredo1")
    }

    /**
     * Builds and sets up a new SearchActivity for the given intent, a plain one by default. It
     * then runs the looper for 3000 ms of clock time, which is 30 steps of 100 ms, so the first
     * load has landed before anything is asserted.
     */
    private fun open(intent: Intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)): SearchActivity {
        val screen = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        StartSupport.run(3000)
        return screen
    }

    /**
     * Types the query, taps search, waits 3000 ms and returns the results list. Callers read rows
     * only after this wait.
     */
    private fun search(screen: SearchActivity, query: String): RecyclerView {
        screen.findViewById<EditText>(R.id.search_input).setText(query)
        screen.findViewById<Button>(R.id.search_button).performClick()
        StartSupport.run(3000)
        return screen.findViewById(R.id.rv)
    }

    @Test
    fun searchOpensTheTitleRemembersItAndOffersARequest() {
        val screen = open()
        val results = search(screen, "mare")
        // StartSupport.texts yields each visible text depth first, so one row gives its title,
        // type and genres in that order. The lower-case, unaccented query "mare" matched an
        // accented, capitalised title.
        assertEquals(listOf("A Última Maré", "movie", "Drama, Mistério"), StartSupport.texts(results))
        results.getChildAt(0).performClick()
        assertEquals(DetalhesFilmeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // A second instance lists the clicked title in recentList, so the pick outlives the first
        // activity.
        val again = open()
        assertEquals(listOf("A Última Maré", "movie", "Drama, Mistério"), StartSupport.texts(again.binding.recentList))
        // For a signed-in user userActionText leads to MyOrdersActivity. The guest test below
        // expects LoginActivity from the same view.
        again.binding.userActionText.performClick()
        assertEquals(MyOrdersActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun typeAndGenreFiltersNarrowTheServerSearch() {
        val screen = open()
        val type = screen.findViewById<Spinner>(R.id.search_type_spinner)
        val genre = screen.findViewById<Spinner>(R.id.search_sort_spinner)
        // Position 2 of the type spinner leaves only Estação Aurora for "a", the title that pick
        // mode reports with type series.
        type.setSelection(2)
        assertEquals(listOf("Estação Aurora"), titles(search(screen, "a")))
        type.setSelection(0)
        // The genre entry is found by its adapter label rather than by a fixed index.
        genre.setSelection((0 until genre.adapter.count).first { genre.adapter.getItem(it) == "Mistério" })
        assertEquals(listOf("A Última Maré", "O Relojoeiro de Vila Alta"), titles(search(screen, "a")))
    }

    @Test
    fun pickModeReturnsTheChosenTitleAsAMention() {
        // With select_mode true, tapping a result finishes with RESULT_OK and a mention in the
        // result intent, instead of opening details.
        val screen = open(Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("select_mode", true))
        search(screen, "aurora").getChildAt(0).performClick()
        // A short wait so that the result intent is set before it is read.
        StartSupport.run(500)
        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("series", result.getStringExtra("mentionType"))
        assertEquals("900101", result.getStringExtra("mentionId"))
        assertEquals("Estação Aurora", result.getStringExtra("mentionTitle"))
        assertEquals("https://image.tmdb.org/t/p/w500/p900101.png", result.getStringExtra("mentionPosterUrl"))
    }

    @Test
    fun scrollingToTheEndFetchesTheNextPageOfServerResults() {
        // Builds 21 extra movies with ids t1 to t21, tmdbIds 800001 to 800021 and titles padded to
        // two digits, from Título 01 to Título 21.
        val extra = (1..21).joinToString(",") { """{"id":"t$it","tmdbId":${800000 + it},"title":"Título ${"%02d".format(it)}","type":"movie","genres":["Documentário"]}""" }
        // Reads the seeded catalogue and drops its closing bracket so the extra objects can be
        // appended inside the same array. trim runs first because trailing whitespace would stop
        // removeSuffix from matching.
        val originals = java.net.URL("https://cdn.example/catalog/contents.json").readText().trim().removeSuffix("]")
        Blobs.BY_PATH["busca.json"] = "$originals,$extra]".toByteArray()
        // The catalogue URL is switched through AdminContentsConfigActivity, so this test signs in
        // with the admin role.
        StartSupport.signInWithRole("admin")
        val admin = Robolectric.buildActivity(AdminContentsConfigActivity::class.java).setup().get()
        StartSupport.run(500)
        admin.etUrl.setText(Blobs.BASE_URL + "busca.json")
        admin.btnSave.performClick()
        // Polls up to 100 times at 100 ms each until the admin screen is finishing, which this
        // test takes as the save being done.
        for (i in 0 until 100) if (!admin.isFinishing) StartSupport.run(100)
        // The unaccented query "titulo" matches the 21 added titles and, as the final assertion
        // shows, none of the original ones.
        val results = search(open(), "titulo")
        // Scrolling to the last laid-out row is what makes the screen fetch further results.
        results.scrollToPosition(results.childCount - 1)
        StartSupport.run(3000)
        assertEquals((1..21).map { "Título %02d".format(it) }, titles(results))
    }

    @Test
    fun recentsMoveThePickedTitleUpReturnAMentionAndClearThroughTheDialog() {
        val screen = open()
        val results = search(screen, "a")
        // The rows are clicked in the order 0, 3, 0. The recents then hold two titles with Maré
        // first, so a repeated pick moves to the top instead of being added twice.
        listOf(0, 3, 0).forEach { results.getChildAt(it).performClick() }
        // A blank query empties the results list, while the recents stay.
        search(screen, " ")
        assertEquals(0, results.childCount)
        assertEquals(listOf("A Última Maré", "O Relojoeiro de Vila Alta"), titles(screen.binding.recentList))
        val picker = open(Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("select_mode", true))
        // Row 1 is the older pick. In pick mode, tapping a recent returns it as a mention, and the
        // next open shows it moved to the top.
        picker.binding.recentList.getChildAt(1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("900004", shadowOf(picker).resultIntent.getStringExtra("mentionId"))
        val again = open()
        assertEquals("O Relojoeiro de Vila Alta", titles(again.binding.recentList).first())
        // recentTitle opens a confirm dialog. Its positive button empties loadRecents and hides
        // the list.
        again.binding.recentTitle.performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        StartSupport.run(300)
        assertEquals(android.view.View.GONE, again.binding.recentList.visibility)
        assertTrue(again.loadRecents().isEmpty())
    }

    @Test
    fun aGuestAskingForATitleIsSentToSignIn() {
        // Signing out after setUp makes this screen open for a guest.
        FirebaseAuth.getInstance().signOut()
        val screen = open()
        screen.binding.userActionText.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /**
     * Takes the first visible text of each attached row, which is the title. Rows that are not
     * laid out as children are not read.
     */
    private fun titles(list: RecyclerView) = (0 until list.childCount).map {
        (list.getChildAt(it) as android.view.ViewGroup).let { row -> StartSupport.texts(row).first() }
    }
}
