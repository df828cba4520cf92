/*
 * Completes a RewardedAdGate load: success stores the ad, failure clears it, and both reset
 * isLoading so that a later loadAd is not skipped.
 */
package app.media

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class RewardedLoadCallback : RewardedAdLoadCallback {
    private val gate: RewardedAdGate
    constructor(gate: RewardedAdGate) {
        this.gate = gate
    }
    override fun onAdFailedToLoad(adError: LoadAdError) {
        gate.rewardedAd = null
        gate.isLoading = false
    }

    override fun onAdLoaded(ad: RewardedAd) {
        gate.rewardedAd = ad
        gate.isLoading = false
    }
}
