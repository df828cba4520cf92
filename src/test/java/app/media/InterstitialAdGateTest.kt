package app.media

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.valnoria.iptvmax.StartSupport

@RunWith(RobolectricTestRunner::class)
class InterstitialAdGateTest {
    @Test
    fun withNoFillEveryGateFallsThroughToItsNoAdPath() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val played = mutableListOf<String>()

        val interstitial = InterstitialAdGate.getInstance(activity)
        interstitial.loadAd()
        StartSupport.run(300)
        interstitial.gatePlay(activity, false) { played += "play" }
        interstitial.gatePlay(activity, true) { played += "premium play" }

        val rewarded = RewardedAdGate.getInstance(activity)
        rewarded.loadAd()
        StartSupport.run(300)
        rewarded.showRewarded(activity, { played += "reward" }, { played += "closed" })

        val pool = NativeAdPool.getInstance(activity)
        pool.prefetch(2)
        StartSupport.run(300)
        assertNull(pool.take())

        assertEquals(listOf("play", "premium play", "closed"), played)
    }
}
