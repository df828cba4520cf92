package app.media

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.core.content.edit
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlin.jvm.internal.Ref

/**
 * Process-wide gate holding at most one loaded interstitial. It is built from the application
 * context, so the singleton never keeps an Activity alive.
 */
class InterstitialAdGate internal constructor(internal val context: Context) {

    internal val prefs = context.getSharedPreferences("interstitial_ad_prefs", Context.MODE_PRIVATE)

    // Anúncio full-screen carregado em memória (pode ser null se ainda não carregou)
    internal var interstitialAd: InterstitialAd? = null

    // Evita chamadas duplicadas de load
    internal var isLoading = false

    companion object {

        internal var instance: InterstitialAdGate? = null

        /**
         * The unlocked read skips the lock once the gate exists. The second read inside the lock
         * stops two racing callers from each creating a gate.
         */
        fun getInstance(context: Context): InterstitialAdGate =
            instance ?: synchronized(this) {
                instance ?: InterstitialAdGate(context.applicationContext).also { instance = it }
            }
    }

    /** Same as loadAd: starts loading the ad ahead of its use. */
    fun preload() = loadAd()

    fun load() = loadAd()

    fun loadAd() {
        // Evita recarregar/duplicar trabalho quando já temos um anúncio carregado
        if (interstitialAd != null || isLoading) {
            Log.d(
                "AdsGate",
                "loadAd: skip (adLoaded=${interstitialAd != null} isLoading=$isLoading)"
            )
            return
        }

        // isLoading is set before the request goes out, so a second call made before either
        // callback returns hits the guard above. Both callbacks clear it, so a failed load does
        // not block a later retry.
        isLoading = true
        Log.d("AdsGate", "loadAd: requesting interstitial")

        val request = AdRequest.Builder().build()

        // unitId fixo do interstitial
        val unitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"

        InterstitialAd.load(
            context,
            unitId,
            request,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    isLoading = false
                    // Fullscreen callback não é definido aqui; será definido antes do show
                }

                // Nothing retries here. The next loadAd call, made from gatePlay or
                // showAdIfAvailable, starts a new request.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                    isLoading = false
                    // Falha de load não bloqueia o fluxo do usuário: proceed será chamado fora
                }
            }
        )
    }

    // Gate específico do fluxo de iniciar playback:
    // - Seguir bypass de premium
    // - Exigir ads conforme prefs
    // - Priorizar rewarded quando configurado/forçado por cadência
    // - Caso interstitial não esteja disponível, exigir/assistir VideoRewarded ao invés de interstitial
    fun runAfterAd(activity: Activity, isPremium: Boolean, onProceed: () -> Unit) = gatePlay(activity, isPremium, onProceed)

    fun gatePlay(
        activity: Activity,
        isPremium: Boolean,
        onProceed: () -> Unit
    ) {
        // Fonte única de verdade atual (App Settings local):
        val appPrefs = activity.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE)
        val requireAdToPlay = appPrefs.getBoolean("ads_required_to_play", false)
        val requireRewarded = appPrefs.getBoolean("ads_require_rewarded_only", false)
        val rewardedEveryN = appPrefs.getInt("ads_rewarded_every_n", 0)
        Log.d(
            "AdsGate",
            "gatePlay: premium=$isPremium requireAd=$requireAdToPlay rewardedOnly=$requireRewarded rewardedEveryN=$rewardedEveryN hasInterstitial=${interstitialAd != null}"
        )
        // Premium users, or no requirement to watch an ad: showAdIfAvailable decides. For premium
        // it calls onProceed at once.
        if (isPremium || !requireAdToPlay) {
            // Mesmo sem exigência, respeita a cadência para decidir se apresenta anúncio
            // Usa showAdIfAvailable para evitar abrir anúncio a cada play
            showAdIfAvailable(activity, isPremium, onProceed)
            return
        }
        // Exigir anúncio para tocar:

        if (requireRewarded) {
            // Force rewarded regardless do common counter
            Log.d("AdsGate", "gatePlay: rewardedOnly=true -> require rewarded")
            // onProceed goes only to onEarned and onClosed does nothing. If no rewarded ad is
            // ready, or the user closes it without earning, playback does not start.
            RewardedAdGate.getInstance(context)
                .showRewarded(activity, onProceed, onClosed = {})
            return
        }

        // Cadência: se atingida, exibir rewarded agora como requisito para tocar
        val commonsSince = prefs.getInt("common_since_rewarded", 0)
        // rewardedEveryN <= 0 turns the cadence off. With rewardedEveryN = 3, plays at counter 0
        // and 1 use interstitials, and at counter 2 (>= 2) a rewarded is forced. The counter
        // resets only when a reward is earned.
        if (rewardedEveryN > 0 && commonsSince >= (rewardedEveryN - 1)) {
            Log.d(
                "AdsGate",
                "gatePlay: commonsSince=$commonsSince >= \${rewardedEveryN-1} -> force rewarded now"
            )
            RewardedAdGate.getInstance(context)
                .showRewarded(activity, onEarned = {
                    // Rewarded assistido: zera o contador de “common” da cadência
                    prefs.edit { putInt("common_since_rewarded", 0) }
                    onProceed()
                }, onClosed = {})
            return
        }

        // Caso a cadência não tenha sido atingida e interstitial não esteja pronto:
        // exigir VideoRewarded
        if (interstitialAd != null) {
            // Caminho de sucesso: onProceed é chamado uma única vez
            val proceeded = Ref.BooleanRef()
            // proceeded keeps onProceed to a single call even if both dismiss and failure
            // callbacks fire for this ad.
            val cb = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    if (!proceeded.element) {
                        proceeded.element = true
                        onProceed()
                    }
                    loadAd()
                }
                // This writes commonsSince + 1 using the value read when the gate ran. It does not
                // re-read prefs.
                override fun onAdShowedFullScreenContent() {
                    // Caminho de sucesso: conta mais um anúncio “common” para a cadência
                    if (rewardedEveryN > 0) prefs.edit { putInt("common_since_rewarded", commonsSince + 1) }
                }
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Fail-safe: não bloquear o usuário
                    interstitialAd = null
                    if (!proceeded.element) {
                        proceeded.element = true
                        onProceed()
                    }
                    loadAd()
                }
            }
            // Disponibilizar callback no próprio interstitialAd
            val ad = interstitialAd
            // The callback is set before show so that every show event reaches it.
            ad?.fullScreenContentCallback = cb
            Log.d("AdsGate", "gatePlay: showing interstitial")
            ad?.show(activity)
        } else {
            // No interstitial is ready. A load starts for a later play, and a rewarded is required
            // now. onProceed runs only when the reward is earned.
            if (!isLoading) {
                Log.d("AdsGate", "gatePlay: no interstitial -> load and try rewarded")
                loadAd()
            }
            // Exigir assistir ao VideoRewarded; proceed NÃO será chamado no onClosed
            RewardedAdGate.getInstance(context)
                .showRewarded(activity, onEarned = {
                    if (rewardedEveryN > 0) prefs.edit { putInt("common_since_rewarded", 0) }
                    onProceed()
                }, onClosed = {}
                )
        }
    }

    /**
     * Exibe o anúncio se ele tiver sido carregado com sucesso.
     * Se não houver anúncio disponível ou o usuário for premium,
     * executa o callback onProceed imediatamente.
     */
    fun showAdIfAvailable(
        activity: Activity,
        isPremium: Boolean,
        onProceed: () -> Unit
    ) {
        // Premium proceeds without touching the interaction counter.
        if (isPremium) {
            Log.d("AdsGate", "showAdIfAvailable: premium=true -> proceed")
            onProceed()
            return
        }

        val appPrefs = activity.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE)
        val rewardedOnly = appPrefs.getBoolean("ads_require_rewarded_only", false)
        if (rewardedOnly) {
            // Force rewarded regardless use/ad availability
            Log.d("AdsGate", "showAdIfAvailable: rewardedOnly=true -> try rewarded")
            // Unlike gatePlay, playback continues on close whether or not the reward is earned;
            // onClosed also runs after an earned reward, so only it proceeds.
            RewardedAdGate.getInstance(context)
                .showRewarded(activity, onEarned = {}, onClosed = { onProceed() })
            return
        }

        // Determina se deve exibir anúncio com base na cadência (uso + intervalo)
        val hasInterstitial = interstitialAd != null
        // Controle autônomo de cadência (interstitial_ad_prefs)
        val counter = prefs.getInt("ad_interaction_counter", 0) + 1
        // The counter is incremented and stored on every non-premium, non-rewarded-only call,
        // before the show decision.
        prefs.edit { putInt("ad_interaction_counter", counter) }
        val intervalNow = 1 // Ads: 1 em 1
        // intervalNow is 1 and counter is at least 1, so shouldShow is always true. Whether an ad
        // appears depends only on hasInterstitial.
        val shouldShow = counter >= intervalNow
        Log.d("AdsGate", "shouldShowAd: count=$counter interval=$intervalNow -> $shouldShow")
        Log.d("AdsGate", "showAdIfAvailable: premium=false should=$shouldShow hasInterstitial=$hasInterstitial")

        if (shouldShow && hasInterstitial) {
            interstitialAd?.let { ad ->
                ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() {
                        // Opcional: ao exibir o interstitial por decisão de cadência,
                        // podemos deixar counter seguir livre (decisão funcional).
                    }

                    // The counter resets on impression, not when the ad is shown.
                    override fun onAdImpression() {
                        prefs.edit { putInt("ad_interaction_counter", 0) }
                    }

                    // The ad is cleared before loadAd, or loadAd's guard would see an ad and skip
                    // the reload.
                    override fun onAdDismissedFullScreenContent() {
                        interstitialAd = null
                        onProceed()
                        loadAd()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        interstitialAd = null
                        onProceed()
                        loadAd()
                    }
                }
                Log.d("AdsGate", "showAdIfAvailable: showing interstitial")
                ad.show(activity)
            }
        } else {
            // There is no ad to show, so playback proceeds at once. The load only prepares the
            // next call.
            if (interstitialAd == null) {
                Log.d("AdsGate", "showAdIfAvailable: no interstitial -> load and proceed")
                loadAd()
            } else {
                Log.d("AdsGate", "showAdIfAvailable: not time to show -> proceed")
            }
            onProceed()
        }
    }
}
