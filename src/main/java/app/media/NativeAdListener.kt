/*
 * Handles failed native ad loads for NativeAdPool. The only constructor sets kind to 0, so each
 * failure takes one off the remaining count and calls fillPool again. fillPool then either loads
 * the next ad or, once the count reaches zero, clears the pool's loading flag.
 */
package app.media

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import kotlin.jvm.internal.Ref

/**
 * Drives NativeAdPool refills with an IntRef count of the loads still to make.
 */
internal class NativeAdListener : AdListener {
    private val kind: Int
    private val target: Any
    private val listener: Any
    constructor(target: Ref.IntRef, listener: NativeAdPool) {
        this.kind = 0
        this.target = target
        this.listener = listener
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        when (kind) {
            0 -> {
                android.util.Log.w("NativeAdManager", "Falha ao carregar NativeAd: ${error.message}")
                val t = target as Ref.IntRef
                t.element -= 1
                NativeAdPool.fillPool(t, listener as NativeAdPool)
            }
        }
    }
}
