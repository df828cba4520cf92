/*
 * Serves as one failure listener for many tasks. The kind picks the branch, and target and extra
 * are cast to that branch's types, so a caller must pass the pair its kind expects or the cast
 * throws. Several branches keep the screen going after a failure. A failed premium check is
 * treated as not premium and ads are shown, a failed referral check is recorded as no referral,
 * and continuation callbacks are still invoked. Other branches report the error with a toast,
 * snackbar or text, or pass false or null to their callback.
 */
package app.callbacks2

import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import app.chat.ChatRepository
import app.managers.AdSettings
import app.media.InterstitialAdGate as InterstitialAds
import app.base.Action
import app.callbacks2.CanaisLoadCallback as ChannelCallback2
import app.callbacks2.SuccessDispatcher as SuccessListenerAdapter

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.ChannelAdminActivity
import com.valnoria.iptvmax.DetalhesCanaisActivity
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.PlayerChannelActivity
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.SeriesActivity

/**
 * Kinds 0 to 12 have their own branches, and every other value falls into the chat room branch.
 */
class TaskFailureListener(val kind: Int, val target: Any?, val extra: Any?) : OnFailureListener {

    @Suppress("UNCHECKED_CAST")
    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {
                val canaisActivity = target as CanaisActivity
                val task = extra as Task<Any?>
                Log.w("CanaisActivityLog", "Falha ao carregar 'channel_categories'. Usando lista vazia para categorias")
                // An empty category list lets channel loading go on without categories. The
                // success and failure listeners are then attached to the task passed in extra.
                canaisActivity.categories = emptyList()
                val channelCallback = ChannelCallback2(canaisActivity, 1)
                // Listeners added to a task that has already finished are still called, so this
                // chaining works whatever state the task is in.
                task.addOnSuccessListener(SuccessListenerAdapter(channelCallback, 8))
                    .addOnFailureListener(CanaisFailureListener(canaisActivity, 1))
            }
            1 -> {
                val channelAdminActivity = target as ChannelAdminActivity
                val action = extra as Action
                // Toast duration 0 is the short length. The action still runs afterwards, so the
                // screen proceeds.
                Toast.makeText(channelAdminActivity, "Erro ao carregar categorias do Firestore", 0).show()
                action.invoke()
            }
            2 -> {
                val channelAdminActivity2 = target as ChannelAdminActivity
                val actionCallback = extra as (() -> Unit)?
                Toast.makeText(channelAdminActivity2, "Erro ao salvar categorias: " + e.localizedMessage, 1).show()
                // The callback may be null, in which case only the message is shown.
                actionCallback?.invoke()
            }
            3 -> {
                val detalhesCanaisActivity = target as DetalhesCanaisActivity
                val adView = extra as AdView
                // A failed premium check is treated as a free user: the flag is cleared, the
                // banner is shown and loaded, and loading continues.
                detalhesCanaisActivity.isPremium = false
                adView.visibility = View.VISIBLE
                adView.loadAd(AdRequest.Builder().build())
                detalhesCanaisActivity.continueLoading()
            }
            4 -> {
                val detalhesFilmeActivity = target as DetalhesFilmeActivity
                val adView2 = extra as AdView
                // Unlike kind 3, no premium flag is changed here; only the interstitial and banner
                // ads are loaded.
                InterstitialAds.getInstance(detalhesFilmeActivity).load()
                adView2.visibility = View.VISIBLE
                adView2.loadAd(AdRequest.Builder().build())
            }
            5 -> {
                val detalhesSeriesActivity = target as DetalhesSeriesActivity
                val adView3 = extra as AdView
                Log.d("DetalhesSeriesLog", "Erro ao buscar status premium, exibindo anúncios por padrão")
                InterstitialAds.getInstance(detalhesSeriesActivity).load()
                adView3.visibility = View.VISIBLE
                adView3.loadAd(AdRequest.Builder().build())
            }
            6 -> {
                val adView4 = target as AdView
                val filmesActivity = extra as FilmesActivity
                adView4.visibility = View.VISIBLE
                val request = AdRequest.Builder().build()
                adView4.loadAd(request)
                // Besides showing the banner, this sets the ad mode to 2 and tells the list
                // adapter to show ads with an interval of 10.
                AdSettings.getInstance(filmesActivity).setMode(2)
                val adapter = filmesActivity.adapter
                adapter.showAds = true
                adapter.adInterval = 10
            }
            7 -> {
                val inicioActivity = target as InicioActivity
                val premiumConfigCallback = extra as (Boolean) -> Unit
                Log.e("PremiumCheck", "Erro ao buscar status premium: ", e)
                // Both premium prompts are made visible before the callback receives false.
                inicioActivity.binding.premiumIcon.visibility = View.VISIBLE
                inicioActivity.binding.premiumCard.visibility = View.VISIBLE
                premiumConfigCallback.invoke(false)
            }
            8 -> {
                val myOrdersActivity = target as MyOrdersActivity
                val premiumConfigCallback2 = extra as (Boolean) -> Unit
                Log.e("MyOrdersActivity", "Erro ao impulsionar", e)
                // Snackbar duration 0 is the long length.
                Snackbar.make(myOrdersActivity.recycler, "Erro ao impulsionar", 0).show()
                premiumConfigCallback2.invoke(false)
            }
            9 -> {
                val playerChannelActivity = target as PlayerChannelActivity
                val castStateCallback = extra as CastStateCallback
                Log.w(playerChannelActivity.logTag, "[watch] referral check failed", e)
                // Both flags are set before the callback runs, so it sees the check as done with
                // no referral.
                playerChannelActivity.referralChecked = true
                playerChannelActivity.hasReferral = false
                castStateCallback.invoke()
            }
            10 -> {
                val playerExoActivity = target as PlayerExoActivity
                val watchTickerAction = extra as WatchTickerAction
                Log.w(playerExoActivity.logTag, "[watch] referral check failed", e)
                playerExoActivity.referralChecked = true
                playerExoActivity.hasReferral = false
                watchTickerAction.invoke()
            }
            11 -> {
                val textView = target as TextView
                val textView2 = extra as TextView
                textView.text = "Erro ao carregar perfil."
                textView2.text = ""
            }
            12 -> {
                val adView5 = target as AdView
                val seriesActivity = extra as SeriesActivity
                adView5.visibility = View.VISIBLE
                val request = AdRequest.Builder().build()
                adView5.loadAd(request)
                // Same handling as kind 6, applied to the series screen.
                AdSettings.getInstance(seriesActivity).setMode(2)
                val adapter = seriesActivity.adapter
                adapter.showAds = true
                adapter.adInterval = 10
            }
            else -> {
                val chatRepository = target as ChatRepository
                val chatListCallback = extra as ChatListCallback
                Log.e(chatRepository.tag, "createRoom: failure", e)
                // The callback receives null in place of a result.
                chatListCallback.invoke(null)
            }
        }
    }
}
