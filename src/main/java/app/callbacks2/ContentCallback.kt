/*
 * Routes callback results from the home screen's async work to the right handling step, chosen by
 * the mode fixed when the callback is built. A catalog tap builds a short playback path, asks
 * TokenManager for a signed URL and fills the player intent. Premium results switch ads and
 * sliders. Content lists are posted to the UI thread through UiUpdateTask. A Firestore document
 * can open an update dialog. Mode 5 creates a mode-6 instance of this same class as the next step,
 * so these two modes run in that order.
 */
package app.callbacks2

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.chat.ContentCache
import app.chat.ContentsLoader
import app.media.CatalogItem
import app.media.NativeAdPool
import app.media.PlayflixUrl
import app.media.TokenManager
import app.runnables.FlagTask
import app.callbacks2.PlayMovieAction as PlaybackFailureCallback
import app.callbacks2.ActionTask as NativeAdsCallback
import app.view.MultiTypeHolder
import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.ContentItem

/**
 * Each mode expects its own type in p1, and a wrong or null value makes the cast throw, except in
 * modes 1 and 3, which accept null and return early.
 */
class ContentCallback(val activity: InicioActivity, val mode: Int) : (Any?) -> Any? {
    /**
     * The result is always Unit, including the early returns; callers get no data back.
     */
    override fun invoke(p1: Any?): Any {
        when (mode) {
            0 -> {
        // A null or non-CatalogItem argument throws here, before any dialog is shown.
        val item = p1 as CatalogItem
                try {
                    // Only diagnostic logging, wrapped so that any failure while building the
                    // message is swallowed and the tap still proceeds.
                    Log.d(
                        "CW_HomeClick",
                        "tap item id=${item.id} type=${item.type} tmdbId=${item.tmdbId} title='${item.title}' videoUrl='${item.videoUrl}' poster='${item.posterPath}' season=${item.season} episode=${item.episode} baseViewingLink='${item.baseViewingLink}' posMs=${item.positionMs} durMs=${item.durationMs}"
                    )
                    if (item.videoUrl.isBlank()) {
                        Log.w("CW_HomeClick", "videoUrl está vazio para o item acima. PlayerExoActivity irá fechar se não houver videoUrl.")
                    }
                } catch (_: Throwable) {}

                // The same loading dialog object is handed to both callbacks of the signed-URL
                // request below.
                val dialog = MultiTypeHolder(activity, 23)
                dialog.showDialog("Carregando...")

                // The raw videoUrl is the result if no rule below applies or if building the path
                // throws.
                var finalUrl = item.videoUrl

                try {
                    if (item.type != "movie") {
                        // Missing season or episode become 0, which fails the positive check below
                        // and sends the item to the fallback builder.
                        val season = (item.season ?: 0)
                        val episode = (item.episode ?: 0)
                        val base = item.baseViewingLink ?: ""
                        // Extrai o id da série de links no formato "/tv/<id>"
                        val showId = Regex("/tv/(\\d+)").find(base)?.groupValues?.getOrNull(1)?.toIntOrNull()
                        // For example, base "/tv/1399", season 2 and episode 5 give
                        // "/tv/1399/2/5.mp4".
                        if (showId != null && season > 0 && episode > 0) {
                            finalUrl = "/tv/$showId/$season/$episode.mp4"
                        } else {
                            // The builder's result replaces the URL only when it is non-null and
                            // not blank.
                            val candidate = PlayflixUrl.buildSerieEpisodePlayLink(season, episode, item.baseViewingLink)
                            if (candidate != null && !candidate.isBlank()) finalUrl = candidate
                        }
                    } else {
                        val id = item.tmdbId
                        if (id != null && id > 0) {
                            // For example, tmdbId 550 gives "/movie/550.mp4"; a null or
                            // non-positive id falls through to query stripping.
                            finalUrl = "/movie/$id.mp4"
                        } else {
                            // Drops any query string, so "abc.mp4?t=1" becomes "abc.mp4"; a URL
                            // that is blank after stripping leaves finalUrl unchanged.
                            val cleaned = finalUrl.substringBefore('?')
                            if (!cleaned.isBlank()) finalUrl = cleaned
                        }
                    }
                } catch (e: Throwable) {
                    Log.e("CW_HomeClick", "Falha ao construir base da URL; usando original", e)
                }

                val intent = Intent(activity, PlayerExoActivity::class.java)
                // Both callbacks get the same finalUrl, intent and item. The extras below are put
                // on this same intent object after this call returns.
                TokenManager.getInstance(activity).getSignedDownloadUrl(
                    finalUrl,
                    BoostItem(activity, dialog, finalUrl, intent, item, 2),
                    PlaybackFailureCallback(activity, dialog, finalUrl, item, intent)
                )

                // Movies put the name under "title", episodes under "seriesTitle", with extra keys
                // for season, episode and base link; a missing id, season or episode is sent as 0.
                if (item.type == "movie") {
                    intent.putExtra("content_type", "movie")
                    intent.putExtra("tmdbId", item.tmdbId ?: 0)
                    intent.putExtra("title", item.title)
                    intent.putExtra("posterPath", item.posterPath)
                } else {
                    intent.putExtra("content_type", "episode")
                    intent.putExtra("tmdbId", item.tmdbId ?: 0)
                    intent.putExtra("seriesTitle", item.title)
                    intent.putExtra("posterPath", item.posterPath)
                    intent.putExtra("season", item.season ?: 0)
                    intent.putExtra("episode", item.episode ?: 0)
                    intent.putExtra("baseViewingLink", item.baseViewingLink)
                }

                // Reads the extras back only for logging; the title falls back to "seriesTitle" so
                // one format covers both content types.
                try {
                    val ct = intent.getStringExtra("content_type")
                    val tmdb = intent.getIntExtra("tmdbId", 0)
                    val title = (intent.getStringExtra("title") ?: intent.getStringExtra("seriesTitle"))
                    val season = intent.getIntExtra("season", 0)
                    val episode = intent.getIntExtra("episode", 0)
                    val base = intent.getStringExtra("baseViewingLink")
                    val vUrl = intent.getStringExtra("videoUrl")
                    Log.d(
                        "CW_HomeClick",
                        "intent -> ct='${ct}' tmdbId=${tmdb} title='${title}' season=${season} episode=${episode} baseViewingLink='${base}' videoUrl='${vUrl}' (fresh)"
                    )
                } catch (_: Throwable) {}

            }
            1 -> {
        // A null list ends the call without touching the UI.
        val data = p1 as List<*>? ?: return Unit
                activity.runOnUiThread(UiUpdateTask(0, activity, data))
            }
            2 -> {
        // Premium hides the premium icon and card; non-premium shows them and starts ad preloading
        // before the sliders are rebuilt.
        val isPremium = p1 as Boolean
                if (isPremium) {
                    activity.isPremiumUser = true
                    activity.binding.premiumIcon.visibility = View.GONE
                    activity.binding.premiumCard.visibility = View.GONE
                    android.util.Log.d("NativeAds", "Usuário premium: não habilitar anúncios nativos nos sliders")
                } else {
                    activity.isPremiumUser = false
                    activity.binding.premiumIcon.visibility = View.VISIBLE
                    activity.binding.premiumCard.visibility = View.VISIBLE
                    NativeAdPool.getInstance(activity).apply {
                        // The expected count is the pool's ads size only when the pool is enabled,
                        // otherwise 0, and it is stored on the activity as pendingCount.
                        val desired = if (enabled) ads.size else 0
                        activity.pendingCount = desired
                        android.util.Log.d("NativeAds", "Não-premium: iniciando preload de Native Ads (count=$desired)...")
                        // The listener is kept on the activity and also queued in the pool's
                        // pendingLoads before prefetch starts.
                        val listener = NativeAdsCallback(6, this, activity)
                        activity.nativeAdListener = listener
                        pendingLoads.add(listener)
                        prefetch(2)
                    }
                }
                android.util.Log.d("NativeAds", "Construindo sliders (isPremiumUser=${activity.isPremiumUser})...")
                // Runs in both branches, after isPremiumUser has been set.
                activity.refreshSliders2()
            }
            3 -> {
        // A null or missing document shows nothing.
        val doc = p1 as DocumentSnapshot?
                if (doc == null || !doc.exists()) return Unit
                
                // Tratamento para campos aninhados em 'data' ou no nível raiz
                @Suppress("UNCHECKED_CAST")
                val dataMap = doc.get("data") as? Map<String, Any>
                
                // Each field is read first from the nested "data" map, then from the document
                // root, then a default; e.g. data.versionCode 42 wins over a root value, and no
                // value at all gives 0.
                val versionCode = (dataMap?.get("versionCode") as? Number)?.toInt() 
                    ?: doc.getLong("versionCode")?.toInt() 
                    ?: 0
                    
                val versionName = (dataMap?.get("versionName") as? String)
                    ?: doc.getString("versionName")
                    ?: ""
                    
                val notes = (dataMap?.get("notes") as? String)
                    ?: doc.getString("notes")
                    ?: ""
                    
                // A blank or missing package name falls back to the running app's own package.
                val packageName = (dataMap?.get("packageName") as? String)
                    ?.takeIf { !it.isBlank() }
                    ?: doc.getString("packageName")?.takeIf { !it.isBlank() }
                    ?: activity.packageName
                    
                val mandatory = (dataMap?.get("mandatory") as? Boolean) 
                    ?: doc.getBoolean("mandatory") 
                    ?: false

                // Unlike mandatory, this defaults to true, so the ignore button is offered unless
                // the document turns it off.
                val allowIgnore = (dataMap?.get("allowIgnore") as? Boolean)
                    ?: doc.getBoolean("allowIgnore")
                    ?: true

                // Obter versionCode atual do app instalado
                val currentVersionCode = try {
                    // From API 28, longVersionCode is used and truncated to its low 32 bits; any
                    // exception while reading it makes the value -1.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                        activity.packageManager.getPackageInfo(activity.packageName, 0).longVersionCode.toInt()
                    } else {
                        @Suppress("DEPRECATION")
                        activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
                    }
                } catch (e: Exception) { -1 }

                // A missing remote code (0) or an unreadable installed code (-1) stops here
                // without a dialog.
                if (versionCode <= 0 || currentVersionCode <= 0) return Unit

                val prefs = activity.getSharedPreferences("cineplay_prefs", android.content.Context.MODE_PRIVATE)
                val ignoredVersionCode = prefs.getInt("ignored_version_code", -1)

                // Se não for obrigatória, puder ser ignorada e o usuário já ignorou esta versão específica, retornar
                if (!mandatory && allowIgnore && ignoredVersionCode == versionCode) {
                    // This skip applies only when the stored code is exactly this remote code, so
                    // a newer version is shown again.
                    return Unit
                }

                // If the remote code is equal or older, nothing is shown. A mandatory update also
                // shows the dialog, which then cannot be dismissed.
                if (versionCode > currentVersionCode) {
                    // For example, a remote code of 42 against an installed 41 shows the dialog,
                    // while 41 against 41 shows nothing.
                    val dialogView = activity.layoutInflater.inflate(R.layout.dialog_update, null)
                    val tvTitle = dialogView.findViewById<android.widget.TextView>(R.id.tvUpdateTitle)
                    val tvVersion = dialogView.findViewById<android.widget.TextView>(R.id.tvVersionName)
                    val tvNotesLabel = dialogView.findViewById<android.widget.TextView>(R.id.tvNotesLabel)
                    val tvNotes = dialogView.findViewById<android.widget.TextView>(R.id.tvNotes)
                    val btnUpdate = dialogView.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnUpdate)
                    val btnLater = dialogView.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnLater)
                    val btnIgnore = dialogView.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnIgnore)

                    tvTitle.text = if (mandatory) "Atualização obrigatória" else "Atualização disponível"
                    // A blank versionName shows the numeric code instead, e.g. "Versão 42".
                    tvVersion.text = "Versão ${if (versionName.isBlank()) versionCode.toString() else versionName}"
                    
                    if (notes.isBlank()) {
                        tvNotesLabel.visibility = View.GONE
                        tvNotes.visibility = View.GONE
                    } else {
                        tvNotesLabel.visibility = View.VISIBLE
                        tvNotes.visibility = View.VISIBLE
                        tvNotes.text = notes
                    }

                    val builder = AlertDialog.Builder(activity)
                    builder.setView(dialogView)
                    builder.setCancelable(!mandatory) // cancelável apenas se não for obrigatória

                    val dialog = builder.create()

                    // Opens the store page for packageName; if no app handles the intent the error
                    // is ignored. The dialog is dismissed either way, mandatory or not.
                    btnUpdate.setOnClickListener {
                        try {
                            activity.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                            )
                        } catch (_: android.content.ActivityNotFoundException) {}
                        dialog.dismiss()
                    }

                    // In the mandatory case the ignore button is hidden and the later button
                    // closes every activity in the task.
                    if (mandatory) {
                        btnIgnore.visibility = View.GONE
                        btnLater.visibility = View.VISIBLE
                        btnLater.text = "Sair do app"
                        btnLater.setOnClickListener {
                            dialog.dismiss()
                            activity.finishAffinity()
                        }
                    } else {
                        btnLater.visibility = View.VISIBLE
                        btnLater.text = "Depois"
                        btnLater.setOnClickListener { dialog.dismiss() }

                        if (allowIgnore) {
                            btnIgnore.visibility = View.VISIBLE
                            btnIgnore.setOnClickListener {
                                // The stored code is what the ignore check above compares against
                                // on the next document.
                                prefs.edit().putInt("ignored_version_code", versionCode).apply()
                                dialog.dismiss()
                            }
                        } else {
                            btnIgnore.visibility = View.GONE
                        }
                    }
                    
                    // Matches setCancelable, so only optional updates close on back press or an
                    // outside touch.
                    dialog.setCanceledOnTouchOutside(!mandatory)

                    // Showing a dialog on a finishing or destroyed activity would fail, so it is
                    // shown only while the activity is alive.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        dialog.show()
                    }
                }
            }
            4 -> {
        val premium = p1 as Boolean
                activity.isPremiumUser = premium
                // The flag is stored before the task is posted, so the task runs with
                // isPremiumUser already updated.
                val flagTask = FlagTask(premium, activity, 2)
                activity.runOnUiThread(flagTask)
            }
            5 -> {
        val list = p1 as List<*>?
                val nextAd = ContentCallback(activity, 6)
                // A cached list goes to the mode-6 step at once on the current thread; otherwise
                // ContentsLoader runs on a new thread with that step as its callback.
                val cached = ContentCache.contents
                if (cached != null) {
                    nextAd.invoke(cached)
                } else {
                    Thread(ContentsLoader(activity, nextAd)).start()
                }
            }
            6 -> {
        // Unlike mode 1, a null list throws here instead of returning.
        val contentList = p1 as List<*>
                activity.runOnUiThread(UiUpdateTask(1, activity, contentList))
            }
            7 -> {
        // Modes 7, 8 and every other mode all open details for a ContentItem argument.
        activity.openDetails(p1 as ContentItem)
            }
            8 -> {
        // Same handling as mode 7.
        activity.openDetails(p1 as ContentItem)
            }
            else -> {
        // Any mode not matched above lands here, so a non-ContentItem argument throws.
        activity.openDetails(p1 as ContentItem)
            }
        }
        // Every branch that does not return early ends here.
        return Unit
    }
}
