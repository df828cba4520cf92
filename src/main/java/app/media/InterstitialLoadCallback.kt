/*
 * Receives interstitial load results for an InterstitialAdGate. On success it stores the ad and on
 * failure it clears it. Both paths reset isLoading, which lets the gate start another load.
 */
package app.media

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialLoadCallback(
    private val manager: InterstitialAdGate

) : InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        manager.interstitialAd = null
        manager.isLoading = false
        Log.d("AdsGate", "loadAd: interstitial failed code=${error.code} msg=${error.message}")
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        manager.interstitialAd = ad
        manager.isLoading = false
        Log.d("AdsGate", "loadAd: interstitial loaded")
    }
}
