/*
 * Handles full-screen ad events for both gates, chosen by kind. With kind 0, owner is cast to
 * InterstitialAdGate and target to a no-argument action. With kind 1, they are cast to
 * RewardedAdGate and an optional action. Any other kind does nothing on dismissal and defers to
 * the base class on the other events.
 */
package app.media

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class GateAdCallback(
    private val owner: Any?,
    private val target: Any?,
    private val kind: Int = 2
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // Kind 0 clears the ad, resets the interaction counter, preloads another ad and then runs
        // target. Kind 1 only clears and reloads, without running target.
        when (kind) {
            0 -> {
                (owner as InterstitialAdGate).interstitialAd = null
                owner.prefs.edit().putInt("ad_interaction_counter", 0).apply()
                owner.loadAd(); Log.d("AdsGate", "showAdIfAvailable: dismissed -> proceed")
                (target as () -> Unit)()
            }
            1 -> {
                (owner as RewardedAdGate).rewardedAd = null
                owner.loadAd()
            }
        }
    }

    override fun onAdFailedToShowFullScreenContent(e: AdError) {
        when (kind) {
            0 -> {
                (owner as InterstitialAdGate).interstitialAd = null
                owner.loadAd(); Log.d("AdsGate", "showAdIfAvailable: failedToShow code=${e.code} -> proceed")
                (target as () -> Unit)()
            }
            1 -> {
                (owner as RewardedAdGate).rewardedAd = null
                // When a rewarded ad fails to show, target still runs if it is not null.
                owner.loadAd()
                (target as (() -> Unit)?)?.invoke()
            }
            else -> super.onAdFailedToShowFullScreenContent(e)
        }
    }

    override fun onAdShowedFullScreenContent() {
        when (kind) {
            else -> super.onAdShowedFullScreenContent()
        }
    }
}
