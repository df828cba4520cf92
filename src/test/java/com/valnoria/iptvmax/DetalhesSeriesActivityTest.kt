package com.valnoria.iptvmax

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.model.ContentItem
import app.downloads.ui.DownloadStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class DetalhesSeriesActivityTest {
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        StandInServer.start()
        DownloadStore.refresh(RuntimeEnvironment.getApplication())
        StartSupport.signIn("ana@example.com", "segredo1")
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
        StartSupport.run(4000)
        val texts = StartSupport.texts(screen.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Estação Aurora", "Temporada 1", "Temporada 2", "E1 - Último Voo", "E3 - Gelo Fino")))

        screen.findViewById<View>(R.id.favoriteView).performClick()
        StartSupport.run(1000)
        val data = StartSupport.await(db.collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid).get()).get("data") as Map<*, *>
        assertTrue(data.toString(), (data["favoritos"] as List<*>).any { (it as Map<*, *>)["tmdbId"].toString().startsWith("900101") })

        val chips = screen.findViewById<ChipGroup>(R.id.season_chip_group)
        (0 until chips.childCount).map { chips.getChildAt(it) as Chip }.single { it.text == "Temporada 2" }.performClick()
        StartSupport.run(3000)
        val episodes = screen.findViewById<RecyclerView>(R.id.recyclerEpisodes)
        val rows = StartSupport.texts(episodes)
        assertTrue(rows.toString(), rows.contains("E2 - Aurora") && !rows.contains("E3 - Gelo Fino"))

        find(episodes.getChildAt(1), "Assistir")!!.performClick()
        val player = nextStarted(screen)
        assertEquals(PlayerExoActivity::class.java.name, player.component!!.className)
        assertTrue(player.getStringExtra("videoUrl")!!.contains("/tv/900101/2/2.mp4"))
        assertEquals(2, player.getIntExtra("season", -1))
        assertEquals(2, player.getIntExtra("episode", -1))

        // A premium user's episode download goes straight to the store (no ad offer).
        find(episodes.getChildAt(0), "Baixar")!!.performClick()
        StartSupport.run(3000)
        val stored = DownloadStore.getAll(screen).single { it.type == "episode" }
        assertEquals(listOf(900101, 2, 1), listOf(stored.tmdbId, stored.season, stored.episode))
        assertTrue(stored.videoUrl!!.contains("/tv/900101/2/1.mp4"))
    }
}
