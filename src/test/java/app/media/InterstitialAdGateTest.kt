/*
 * Runs the ad gates with no ad ever filled and checks that each caller takes its fallback path.
 * The first test calls the interstitial gate, the rewarded gate and the native pool directly and
 * records which callbacks fire, in order. The others seed config and a catalogue through
 * StartSupport and Firestore, open real screens, and check what is drawn, toasted or started.
 */
package app.media

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import app.chat.ContentCache
import app.ui2.AdMarker
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.CanaisActivityTest
import com.valnoria.iptvmax.DetalhesCanaisActivity
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.StartSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Blobs

@RunWith(RobolectricTestRunner::class)
class InterstitialAdGateTest {
    @Test
    fun withNoFillEveryGateFallsThroughToItsNoAdPath() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val played = mutableListOf<String>()

        val interstitial = InterstitialAdGate.getInstance(activity)
        interstitial.loadAd()
        StartSupport.run(300)
        // With no ad loaded, both the plain gate and the premium gate run the action at once; the
        // final list shows each ran exactly once, in call order.
        interstitial.gatePlay(activity, false) { played += "play" }
        interstitial.gatePlay(activity, true) { played += "premium play" }

        val rewarded = RewardedAdGate.getInstance(activity)
        rewarded.loadAd()
        StartSupport.run(300)
        // Only the second callback fires: no ad is shown, so no reward is granted and the closed
        // path runs instead.
        rewarded.showRewarded(activity, { played += "reward" }, { played += "closed" })

        val pool = NativeAdPool.getInstance(activity)
        pool.prefetch(2)
        StartSupport.run(300)
        assertNull(pool.take())

        assertEquals(listOf("play", "premium play", "closed"), played)
    }

    @Test
    fun signedOutMoviesGridLeavesItsAdRowEmptyWithNoFill() {
        StartSupport.reset()
        // Cleared so the grid is built from the catalogue seeded just below.
        ContentCache.contents = null
        val movies = (1..12).joinToString(",") {
            """{"id":"m$it","tmdbId":${800000 + it},"title":"Filme $it","type":"movie","addedAt":"2026-01-${"%02d".format(it)}T00:00:00Z","ano":"2020"}"""
        }
        Blobs.BY_PATH["catalogo.json"] = "[$movies]".toByteArray()
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("contents")
            .set(mapOf("data" to mapOf("url1" to Blobs.BASE_URL + "catalogo.json"))))
        val screen = Robolectric.buildActivity(FilmesActivity::class.java).setup().get()
        StartSupport.run(3000)

        // An ad row follows the tenth film; the pool got no ad, so the row is bound blank.
        assertSame(AdMarker, screen.adapter.items[10])
        // Twelve films plus one ad row: films fill positions 0 to 9 and 11 to 12, the marker sits
        // at 10, giving 13 items in all.
        assertEquals(13, screen.adapter.items.size)
        val grid = screen.binding.recyclerFilmes
        grid.scrollToPosition(12)
        // Scrolling only requests a layout; idling the main looper lets the grid lay out the rows
        // near the end, so position 10 has a child view to inspect.
        shadowOf(Looper.getMainLooper()).idle()
        val row = (0 until grid.childCount).map { grid.getChildAt(it) }.first { grid.getChildAdapterPosition(it) == 10 }
        // INVISIBLE rather than GONE, so the blank ad row still takes up its place in the grid.
        assertEquals(View.INVISIBLE, row.visibility)
        assertNull(NativeAdPool.getInstance(screen).take())
    }

    @Test
    fun firstRewardedForTokensWithNoFillKeepsChannelAndMovieClosed() {
        StartSupport.reset()
        StartSupport.signIn("ana@example.com", "segredo1")
        CanaisActivityTest.seedChannels()
        // The admin asks for a rewarded ad before the first tokens; no ad fills.
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("update")
            .set(mapOf("data" to mapOf("requireFirstRewardedForTokens" to true))))
        val intent = Intent(RuntimeEnvironment.getApplication(), DetalhesCanaisActivity::class.java)
            .putExtra("id", "c2").putExtra("title", "Bola Viva").putExtra("type", "channel")
        val screen = Robolectric.buildActivity(DetalhesCanaisActivity::class.java, intent).setup().get()
        StartSupport.run(1500)

        screen.findViewById<View>(R.id.button).performClick()
        StartSupport.run(2000)
        // The channel's button is refused with a toast and no activity starts, because the
        // required rewarded ad never fills.
        assertEquals("Anúncio indisponível. Tente novamente.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).nextStartedActivity)

        val movie = Robolectric.buildActivity(DetalhesFilmeActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            DetalhesFilmeActivity::class.java).putExtra("content_type", "movie").putExtra("tmdbId", 900001)).setup().get()
        StartSupport.run(3000)
        // Cleared so the next assertion sees a toast raised by the movie screen, not the one left
        // over from the channel screen.
        ShadowToast.reset()
        movie.findViewById<View>(2131362029).performClick()
        StartSupport.run(3000)
        assertEquals("Anúncio indisponível. Tente novamente.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(movie).nextStartedActivity)
    }
}
