/*
 * Keeps one singleton rewarded ad loaded and shows it on demand. loadAd starts a load only when no
 * ad is held and none is pending, and RewardedLoadCallback stores the result and clears isLoading.
 * showRewarded shows the held ad and records when a reward is earned. After the ad closes or fails
 * to show, it drops the ad and loads the next one; with no ad held, it reloads and calls onClosed
 * at once.
 */
package app.media

import android.app.Activity
import android.content.Context
import androidx.core.content.edit
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd

class RewardedAdGate internal constructor(internal val context: Context) {

    var rewardedAd: RewardedAd? = null
    var isLoading = false

    private val prefs = context.getSharedPreferences("rewarded_ad_prefs", Context.MODE_PRIVATE)

    companion object {

        internal var instance: RewardedAdGate? = null

        fun getInstance(context: Context): RewardedAdGate =
            instance ?: synchronized(this) {
                instance ?: RewardedAdGate(context.applicationContext).also { instance = it }
            }
    }

    /** Same as loadAd: starts loading the ad ahead of its use. */
    fun preload() = loadAd()

    fun loadAd() {
        if (rewardedAd != null || isLoading) return

        isLoading = true
        val request = AdRequest.Builder().build()

        // unitId fixo do rewarded
        val unitId = "YOUR_REWARDED_AD_UNIT_ID"

        RewardedAd.load(context, unitId, request, RewardedLoadCallback(this))
    }

    fun showRewarded(
        activity: Activity,
        onEarned: () -> Unit,
        onClosed: () -> Unit
    ) {
        val ad = rewardedAd

        // regra: só mostra se já passou do intervalo
        if (ad != null) {
            val lastShown = prefs.getLong("last_earned_ts", 0L)
            val now = System.currentTimeMillis()
            // With intervalMinutes at 0 the threshold is 0 ms, so any held ad passes. A missing
            // last_earned_ts reads as 0, which makes the elapsed time the whole current clock
            // value.
            val intervalMinutes = 0L
            if ((now - lastShown) >= (intervalMinutes * 60L * 1000L)) {
                ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        onClosed()
                        rewardedAd = null
                        loadAd()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        onClosed()
                        rewardedAd = null
                        loadAd()
                    }
                }

                // The reward listener writes last_earned_ts before calling onEarned. Callers that
                // proceed only in onEarned do not proceed when the user closes the ad without
                // earning the reward.
                ad.show(activity) {
                    // UserEarnedRewardListener
                    prefs.edit { putLong("last_earned_ts", System.currentTimeMillis()) }
                    onEarned()
                }
                return
            }
        }

        // fallback: não mostrou -> tenta recarregar e chama onClosed
        if (rewardedAd == null) loadAd()
        // On this path onClosed runs synchronously and onEarned never runs.
        onClosed()
    }
}
