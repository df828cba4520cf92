package app.media

import android.app.Activity
import android.content.Context
import android.util.Log

/** The same step under the name other files cast it to. */
typealias TokenManager2 = RewardFlagHandler

/**
 * The "proceed" step of TokenManager.ensureTokens, called with the remote flag
 * requireFirstRewardedForTokens. When the flag is on and the first reward was never earned, a
 * rewarded ad must be watched first: earning it records first_reward_done and fetches the tokens,
 * closing it without the reward reports onFailed. Otherwise the tokens are fetched at once.
 */
class RewardFlagHandler(
    val requiresRewarded: Boolean,
    val tokenManager: TokenManager,
    val fetchTokens: () -> Any?,
    val activity: Activity,
    val onFailed: () -> Any?
) : (Boolean) -> Unit {
    override fun invoke(flag: Boolean) {
        val prefs = tokenManager.context.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE)
        if (!flag || prefs.getBoolean("first_reward_done", false)) {
            Log.d("TokenManager", "proceed: flag=$flag -> fetch tokens")
            fetchTokens()
            return
        }
        Log.d("TokenManager", "proceed: first rewarded required -> show rewarded")
        var earned = false
        ContinueWatchingRepository.getRewardedManager(activity).showRewarded(
            activity,
            onEarned = {
                earned = true
                Log.d("TokenManager", "Reward earned -> proceed fetch tokens")
                prefs.edit().putBoolean("first_reward_done", true).apply()
                fetchTokens()
            },
            onClosed = {
                if (!earned) {
                    Log.d("TokenManager", "Rewarded closed without reward -> failed")
                    onFailed()
                }
            }
        )
    }
}
