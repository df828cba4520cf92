package com.valnoria.iptvmax

import android.view.MotionEvent
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.widget.TextView
import app.chat.ContentCache
import app.media.CatalogItem
import app.media.ContinueWatchingRepository
import com.google.firebase.Timestamp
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
import standin.Blobs
import standin.StandInServer
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class InicioActivityTest {
    @Before
    fun setUp() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        StandInServer.start()
        ContentCache.contents = null
        StartSupport.seedCatalogue()
        StartSupport.signIn("ana@example.com", "segredo1")
    }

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
        ContinueWatchingRepository.upsert(RuntimeEnvironment.getApplication(), CatalogItem("", "movie", 900003, "Jardim de Vidro",
            "/p900003.png", "https://cdn.media-host.example/movie/900003.mp4", null, null, null, 60_000, 600_000, 1L))
        val screen = open()
        val b = screen.binding
        assertEquals("O Relojoeiro de Vila Alta", screen.findViewById<TextView>(R.id.post).text.toString())
        assertTrue(StartSupport.texts(b.filmesRecycler).containsAll(listOf("Código Âmbar", "A Última Maré")))
        assertEquals(listOf("Estação Aurora"), StartSupport.texts(b.seriesRecycler))
        assertEquals(View.VISIBLE, b.continueRecycler.visibility)
        assertEquals(listOf("Jardim de Vidro"), StartSupport.texts(b.continueRecycler))
        assertEquals(View.VISIBLE, b.premiumCard.visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.adView).visibility)
        b.bottomNavigation.selectedItemId = R.id.nav_series
        assertEquals(SeriesActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun premiumHidesThePremiumCardAndBannerUntilItExpires() {
        userData(mapOf("nome" to "Ana", "premium" to true, "premium_expiry" to Timestamp(Date(System.currentTimeMillis() + 86_400_000))))
        val premium = open()
        assertEquals(View.GONE, premium.binding.premiumCard.visibility)
        assertEquals(View.GONE, premium.findViewById<View>(R.id.adView).visibility)

        userData(mapOf("nome" to "Ana", "premium" to true, "premium_expiry" to Timestamp(Date(System.currentTimeMillis() - 86_400_000))))
        assertEquals(View.VISIBLE, open().binding.premiumCard.visibility)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val doc = StartSupport.await(FirebaseFirestore.getInstance().collection("users").document(uid).get())
        assertEquals(false, (doc.get("data") as Map<*, *>)["premium"])
    }

    @Test
    fun pullToRefreshDownloadsTheCatalogueAgain() {
        val screen = open()
        Blobs.BY_PATH["novo.json"] = """[{"id":"m9","tmdbId":955555,"title":"Farol Novo","type":"movie","addedAt":"2026-12-10T00:00:00Z"}]""".toByteArray()
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("contents")
            .set(mapOf("data" to mapOf("url1" to Blobs.BASE_URL + "novo.json"))))
        val swipe = screen.binding.swipeRefresh as SwipeRefreshLayout
        swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 0f, 0))
        swipe.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, 1000f, 0))
        StartSupport.run(3000)
        assertEquals(listOf("Farol Novo"), StartSupport.texts(screen.binding.recentesRecycler))
        assertEquals(false, swipe.isRefreshing)
    }
}
