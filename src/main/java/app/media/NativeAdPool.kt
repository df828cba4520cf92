/*
 * Keeps a singleton queue of up to three preloaded native ads and refills it in the background.
 * take hands out the oldest ad and, when fewer than two remain, calls prefetch, which sets loading
 * and starts fillPool. fillPool loads one ad at a time. The loaded listener or NativeAdListener
 * (on failure) starts the next load, and fillPool clears loading when the count runs out or the
 * queue is full. The loading flag is what keeps a second chain from starting.
 */
package app.media

import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import java.util.ArrayDeque
import java.util.LinkedHashSet
import kotlin.jvm.internal.Ref

class NativeAdPool private constructor(private val context: Context) {

    val ads = ArrayDeque<NativeAd>()
    private var loading = false
    private val capacity = 3
    val enabled = true

    val pendingLoads = LinkedHashSet<() -> Unit>()

    private val adUnitId = "YOUR_NATIVE_AD_UNIT_ID"

    /**
     * Drains the queue and destroys each ad; errors from poll or destroy are swallowed so draining
     * continues.
     */
    fun releaseAll() {
        while (ads.isNotEmpty()) {
            val ad = try { ads.poll() } catch (_: Exception) { null }
            try {
                ad?.destroy()
            } catch (_: Exception) { }
        }
    }

    fun take(): NativeAd? {
        if (!enabled) return null
        // Example: with three queued, polling leaves two and no refill starts. With two queued,
        // polling leaves one, so prefetch(3 - 1) asks for two more. An empty queue gives null.
        val ad = ads.poll()
        // Prefetch quando consumir
        if (ads.size < 2 && !loading) prefetch(capacity - ads.size)
        return ad
    }

    fun prefetch(n: Int) {
        if (!enabled) return
        if (loading) return
        if (ads.size >= capacity) return
        loading = true
        fillPool(Ref.IntRef().apply { element = n }, this)
    }

    companion object {
        @Volatile private var instance: NativeAdPool? = null
        fun getInstance(context: Context): NativeAdPool = instance ?: synchronized(this) {
            instance ?: NativeAdPool(context.applicationContext).also { instance = it }
        }

        // Carrega anúncios um a um até atingir a quantidade pedida ou a capacidade do pool
        @JvmStatic
        fun fillPool(remRef: Ref.IntRef, pool: NativeAdPool) {
            // Both stop conditions end the chain here; resetting loading lets a later prefetch
            // start a new one.
            if (remRef.element <= 0 || pool.ads.size >= pool.capacity) {
                pool.loading = false
                return
            }
            val loader = AdLoader.Builder(pool.context, pool.adUnitId)
                .forNativeAd(com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener { ad ->
                    pool.ads.add(ad)
                    // Each success takes one off the request before the next load, so a chain
                    // makes at most n loads.
                    remRef.element -= 1
                    fillPool(remRef, pool)
                })
                .withAdListener(NativeAdListener(remRef, pool))
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .setVideoOptions(
                            VideoOptions.Builder()
                                .setStartMuted(true)
                                .build()
                        )
                        .build()
                )
                .build()
            loader.loadAd(AdRequest.Builder().build())
        }
    }
}
