/*
 * Logs the completion of Mobile Ads SDK initialization, but only for the listener built with case
 * 5; any other case index receives the status and does nothing.
 */
package app.callbacks2

import android.util.Log
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class AdsInitListener(
    private val caseIndex: Int,
) : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
        // Only the home screen's listener logs; the others ignore the status
        when (caseIndex) {
            5 -> {
                Log.d("NativeAds", "MobileAds inicializado")
            }
            else -> {
            }
        }
        
    }
}
