package app.media

import com.google.ads.mediation.AbstractAdViewAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.zzf
import com.google.android.gms.ads.formats.zzg
import com.google.android.gms.ads.formats.zzi
import com.google.android.gms.ads.mediation.MediationNativeListener
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.internal.ads.zzbhk
import kotlin.jvm.internal.Ref

/**
 * One listener with two roles, chosen by the constructor. kind 0 drives NativeAdPool refills with
 * an IntRef count. kind 1 forwards events to a MediationNativeListener for the adapter. target and
 * listener are stored as Any and cast per kind.
 */
internal class NativeAdListener : AdListener, zzi, zzg, zzf {
    private fun release() {}
    private val kind: Int
    private val target: Any
    private val listener: Any
    constructor(target: Ref.IntRef, listener: NativeAdPool) {
        this.kind = 0
        this.target = target
        this.listener = listener
    }
    constructor(target: AbstractAdViewAdapter, listener: MediationNativeListener) {
        this.kind = 1
        this.target = target
        this.listener = listener
    }

    override fun onAdClicked() {
        when (kind) {
            1 -> (listener as MediationNativeListener).onAdClicked(target as AbstractAdViewAdapter)
            else -> {
                super.onAdClicked()
            }
        }
    }

    override fun onAdClosed() {
        when (kind) {
            1 -> (listener as MediationNativeListener).onAdClosed(target as AbstractAdViewAdapter)
            else -> {
                super.onAdClosed()
            }
        }
    }

    /**
     * For kind 0, a failed load still uses up one of the remaining attempts. fillPool then moves
     * on and stops at zero instead of retrying the same slot forever.
     */
    override fun onAdFailedToLoad(error: LoadAdError) {
        when (kind) {
            0 -> {
                android.util.Log.w("NativeAdManager", "Falha ao carregar NativeAd: ${error.message}")
                val t = target as Ref.IntRef
                t.element -= 1
                NativeAdPool.fillPool(t, listener as NativeAdPool)
            }
            else -> {
                (listener as MediationNativeListener).onAdFailedToLoad(target as AbstractAdViewAdapter, error)
            }
        }
    }

    override fun onAdImpression() {
        when (kind) {
            1 -> (listener as MediationNativeListener).onAdImpression(target as AbstractAdViewAdapter)
            else -> {
                super.onAdImpression()
            }
        }
    }

    /**
     * For kind 1 this does nothing. The listener's onAdLoaded is called from zza with the filled
     * mapper.
     */
    override fun onAdLoaded() {
        when (kind) {
            1 -> {
            }
            else -> {
                super.onAdLoaded()
            }
        }
    }

    override fun onAdOpened() {
        when (kind) {
            1 -> (listener as MediationNativeListener).onAdOpened(target as AbstractAdViewAdapter)
            else -> {
                super.onAdOpened()
            }
        }
    }

    /**
     * Each field of the loaded ad is copied into the mapper. Both override flags are set true
     * before the mapper is passed to listener.onAdLoaded.
     */
    override fun zza(ad: UnifiedNativeAd) {
        val mapper: UnifiedNativeAdMapper = com.google.ads.mediation.a_2()
        mapper.setHeadline(ad.zzh())
        mapper.setImages(ad.zzk())
        mapper.setBody(ad.zzf())
        mapper.setIcon(ad.zzb())
        mapper.setCallToAction(ad.zzg())
        mapper.setAdvertiser(ad.zze())
        mapper.setStarRating(ad.zzc())
        mapper.setStore(ad.zzj())
        mapper.setPrice(ad.zzi())
        mapper.zzd(ad.zzd())
        mapper.setOverrideImpressionRecording(true)
        mapper.setOverrideClickHandling(true)
        mapper.zze(ad.zza())
        (listener as MediationNativeListener).onAdLoaded(target as AbstractAdViewAdapter, mapper)
    }

    override fun zzb(ad: zzbhk, s: String?) {
        (listener as MediationNativeListener).zze(target as AbstractAdViewAdapter, ad, s)
    }

    override fun zzc(ad: zzbhk) {
        (listener as MediationNativeListener).zzd(target as AbstractAdViewAdapter, ad)
    }
}
