package com.valnoria.iptvmax

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.chat.ContentCache
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Before
    fun setUp() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        StandInServer.start()
        ContentCache.contents = null
        StartSupport.seedCatalogue()
        StartSupport.signIn("ana@example.com", "segredo1")
    }

    private fun open(intent: Intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)): SearchActivity {
        val screen = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        StartSupport.run(3000)
        return screen
    }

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
        assertEquals(listOf("A Última Maré", "movie", "Drama, Mistério"), StartSupport.texts(results))
        results.getChildAt(0).performClick()
        assertEquals(DetalhesFilmeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        val again = open()
        assertEquals(listOf("A Última Maré", "movie", "Drama, Mistério"), StartSupport.texts(again.binding.recentList))
        again.binding.userActionText.performClick()
        assertEquals(MyOrdersActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun typeAndGenreFiltersNarrowTheServerSearch() {
        val screen = open()
        val type = screen.findViewById<Spinner>(R.id.search_type_spinner)
        val genre = screen.findViewById<Spinner>(R.id.search_sort_spinner)
        type.setSelection(2)
        assertEquals(listOf("Estação Aurora"), titles(search(screen, "a")))
        type.setSelection(0)
        genre.setSelection((0 until genre.adapter.count).first { genre.adapter.getItem(it) == "Mistério" })
        assertEquals(listOf("A Última Maré", "O Relojoeiro de Vila Alta"), titles(search(screen, "a")))
    }

    @Test
    fun pickModeReturnsTheChosenTitleAsAMention() {
        val screen = open(Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("select_mode", true))
        search(screen, "aurora").getChildAt(0).performClick()
        StartSupport.run(500)
        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("series", result.getStringExtra("mentionType"))
        assertEquals("900101", result.getStringExtra("mentionId"))
        assertEquals("Estação Aurora", result.getStringExtra("mentionTitle"))
        assertEquals("https://image.tmdb.org/t/p/w500/p900101.png", result.getStringExtra("mentionPosterUrl"))
    }

    private fun titles(list: RecyclerView) = (0 until list.childCount).map {
        (list.getChildAt(it) as android.view.ViewGroup).let { row -> StartSupport.texts(row).first() }
    }
}
