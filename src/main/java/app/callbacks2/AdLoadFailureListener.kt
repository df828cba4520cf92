/*
 * On a failed task, makes the ad view visible (0 is View.VISIBLE) and loads a fresh ad request;
 * the mode value does not change this behaviour.
 */
package app.callbacks2

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnFailureListener

class AdLoadFailureListener(
    private val adView: AdView,
    private val mode: Int
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (mode) {
            0 -> {
                adView.visibility = 0
                adView.loadAd(AdRequest.Builder().build())
            }
            else -> {
                adView.visibility = 0
                adView.loadAd(AdRequest.Builder().build())
            }
        }
    }
}
