/*
 * Handles an interstitial shown before playback. After dismissal it resets the interaction counter
 * and preloads the next ad. It lets playback proceed only if the ad stayed on screen for at least
 * 1500 ms; a shorter view, or a failure to show, falls back to a rewarded ad from the shared
 * rewarded gate. showStartTime is shared with the caller: it is set in onAdShowedFullScreenContent
 * and read on dismissal.
 */
package app.media

import android.app.Activity
import android.util.Log
import android.widget.Toast
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import kotlin.jvm.internal.Ref

class InterstitialPlayCallback(

private val showStartTime: Ref.LongRef,
private val manager: InterstitialAdGate,
private val commonCount: Int,
private val commonSinceRewarded: Int,
private val onProceed: () -> Unit,
private val activity: Activity

) :
    FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        manager.interstitialAd = null

        manager.prefs.edit().putInt("ad_interaction_counter", 0).apply()

        manager.loadAd()

        // Validación de tiempo empírico
        val duration = if (showStartTime.element > 0) System.currentTimeMillis() - showStartTime.element else 0L
        Log.d("AdsGate", "gatePlay: interstitial dismissed after $duration ms")

        if (duration >= 1500L) {
            Log.d("AdsGate", "gatePlay: interstitial duration ok -> proceed")

            // Incrementar contador después de éxito
            if (commonCount > 0) {
                // commonSinceRewarded is the value captured when this callback was built, so the
                // code writes that value plus one (2 becomes 3) without re-reading preferences.
                val newCommons = commonSinceRewarded + 1
                manager.prefs.edit().putInt("common_since_rewarded", newCommons).apply()
                Log.d("AdsGate", "gatePlay: increment common counter -> $newCommons")
            }

            onProceed()
        } else {
            Log.d("AdsGate", "gatePlay: interstitial duration too short ($duration ms) -> try rewarded")
            // onProceed runs only from onEarned. onClosed only shows a toast, so playback does not
            // start on that path.
            ContinueWatchingRepository.getRewardedManager(manager.context).showRewarded(activity,
                onEarned = {
                    // Reiniciar contador tras ver el rewarded
                    if (commonCount > 0) {
                        // Earning the reward resets the common counter to 0, but only when
                        // commonCount is positive.
                        manager.prefs.edit().putInt("common_since_rewarded", 0).apply()
                    }
                    onProceed()
                },
                onClosed = {
                    // Mostrar feedback al usuario
                    Toast.makeText(activity, "No se pudo completar el video. Intenta más tarde.", Toast.LENGTH_SHORT).show()
                }
            )
        }
    }

    /**
     * A failed show goes straight to the rewarded fallback. Unlike dismissal, it does not reset
     * the interaction counter.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        manager.interstitialAd = null
        manager.loadAd()
        Log.d("AdsGate", "gatePlay: interstitial failed code=${adError.code} -> try rewarded")
        ContinueWatchingRepository.getRewardedManager(manager.context).showRewarded(
            activity,
            onEarned = {
                // Reiniciar contador tras ver el rewarded
                if (commonCount > 0) {
                    manager.prefs.edit().putInt("common_since_rewarded", 0).apply()
                }
                onProceed()
            },
            onClosed = {
                // Mostrar feedback al usuario
                Toast.makeText(activity, "No se pudo completar el video. Intenta más tarde.", Toast.LENGTH_SHORT).show()
            }
        )
    }

    override fun onAdShowedFullScreenContent() {
        // Marcar tiempo de presentación exitosa
        showStartTime.element = System.currentTimeMillis()
        Log.d("AdsGate", "gatePlay: interstitial showed at ${showStartTime.element}")
    }
}
