/*
 * Builds the home screen, which has a featured card, rails of recent items, movies, series and
 * continue watching, a banner ad and navigation, and it checks for updates when it resumes.
 * onCreate inflates the binding, writes the push token and app version to the user's Firestore
 * document, starts the premium and banner checks, and attaches one ContentAdapter per rail. It
 * then hands cached or freshly loaded contents to a callback. refreshSliders2 works from allItems
 * and isPremiumUser as they stand when it runs, and mixAds inserts native ad markers for
 * non-premium users. onResume reads the update config, resumes a pending APK install, runs
 * UpdateChecker, reloads continue watching and brings a picture-in-picture player back. onStop and
 * onDestroy detach nativeAdListener from NativeAdPool.
 */
package com.valnoria.iptvmax

import app.callbacks.CallbackDispatcher as AdVisibilityCallback
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import callbacks.ChatCallback as ActionCallback
import app.callbacks2.ActionTask
import app.callbacks2.AdLoadFailureListener
import app.callbacks2.AdsInitListener
import app.callbacks2.CallbackDispatcher
import app.callbacks2.TaskFailureListener as FailureHandler
import app.callbacks2.FailureLogListener
import app.callbacks2.ContentCallback as HomeActivityCallback
import app.callbacks2.InicioNavListener
import app.callbacks2.ListTextUpdater
import app.callbacks2.NavigationHandler
import app.callbacks2.StatusUpdateAction
import app.callbacks2.SuccessCallbackRouter
import app.callbacks2.TokenCompleteListener
import app.chat.ContentCache
import app.chat.ContentsLoader
import app.databinding.HomeBinding
import app.listeners.SuccessLogger
import app.media.ContinueWatchingRepository
import app.media.InterstitialAdGate
import app.media.NativeAdPool
import app.media.UpdateChecker
import app.media.UpdateInstaller
import app.data.ContentRepository
import app.tmdb.UrlFetchTask
import app.ui2.AdMarker
import app.ui2.ContentAdapter
import app.view.MultiTypeHolder

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.model.ContentItem

import kotlin.math.min

/**
 * Untyped one-argument callback used by checkPremium and the rail adapters; callers cast their
 * callback objects to it.
 */
private typealias ResultCallback = (Any?) -> Any?

class InicioActivity : BaseActivity() {
    private val recordDailyLoginUrl: String = "https://functions.app.example/recordDailyLogin"
    // Listener waiting on NativeAdPool; onStop and onDestroy remove it from the pool's
    // pendingLoads, and onDestroy also sets it to null.
    var nativeAdListener: ActionTask? = null
    private lateinit var recentesAdapter: ContentAdapter
    lateinit var filmesAdapter: ContentAdapter
    lateinit var seriesAdapter: ContentAdapter
    // Source list for refreshSliders2: recents come from it, and the movie and series rails fall
    // back to it. While it is empty refreshSliders2 returns without touching any adapter.
    var allItems: List<ContentItem> = emptyList()
    // Starts as true, so until something sets it false, mixAds is called with canShowAds false and
    // onStop and onDestroy skip the ad pool cleanup.
    var isPremiumUser: Boolean = true
    // Main-thread handler; onStop drops every callback and message still queued on it.
    val mainHandler = Handler(Looper.getMainLooper())
    var isInForeground: Boolean = false
    var pendingCount: Int = 0
    // Passed to each UpdateChecker thread that onResume starts.
    private val manifestUrl: String = "https://app.example/updates/manifest.json"
    private lateinit var continueAdapter: ContentAdapter
    // Assigned in onCreate after super.onCreate, so any method that touches binding must run after
    // that point.
    lateinit var binding: HomeBinding

    // Preenche o card de destaque com o item informado
    fun bindFeaturedItem(item: ContentItem) {
        // Views are looked up inside featured_card on every call. playBtn is used with a safe
        // call, so without relBtn only the button listener is lost.
        val featuredCard = binding.root.findViewById<View>(R.id.featured_card)
        val poster = featuredCard.findViewById<ImageView>(R.id.featured_poster)
        val title = featuredCard.findViewById<TextView>(R.id.post)
        val desc = featuredCard.findViewById<TextView>(R.id.postd)
        val rate = featuredCard.findViewById<TextView>(R.id.Rate)
        val year = featuredCard.findViewById<TextView>(R.id.year)
        val playBtn = featuredCard.findViewById<Button>(R.id.relBtn)

        // 1. Exibe imagem
        val context = featuredCard.context
        // An absolute backdrop path is used as is, because startsWith("http") also matches https.
        // A relative one such as "/abc.jpg" gets the TMDB w780 image base prepended. A null or
        // empty path gives null.
        val imgUrl = when {
            item.backdropPath.isNullOrEmpty() == false && item.backdropPath.startsWith("http") -> item.backdropPath
            item.backdropPath.isNullOrEmpty() == false -> "https://image.tmdb.org/t/p/w780${item.backdropPath}"
            else -> null
        }
        if (imgUrl != null) {
            Glide.with(context).load(imgUrl).placeholder(R.drawable.background_fox_ipc).error(R.drawable.background_fox_ipc).centerCrop().into(poster)
        } else {
            // With no usable backdrop path, the image is requested by tmdbId and type, and the
            // dispatcher holds the context and poster view for the reply.
            ContentRepository.getBackdrop(item.tmdbId, CallbackDispatcher(17, context, poster), item.type)
        }

        // 2. Exibe título e descrição
        title.text = item.title ?: ""
        desc.text = item.overview ?: ""

        // 3. Click no card abre detalhes
        featuredCard.setOnClickListener { openDetails(item) }
        playBtn?.setOnClickListener { openDetails(item) }

        val id = item.tmdbId

        // Exact, case-sensitive match: only "movie" asks for movie details; any other type, null
        // included, goes to the series details request.
        if (item.type.equals("movie")) {

            ContentRepository.getMovieDetails(id, StatusUpdateAction(context, title, desc, rate, year))

        } else {

            ContentRepository.getSeriesDetails(id, ListTextUpdater(context, title, desc, rate, year))
        }




    }

    // Routes by type: "movie" opens DetalhesFilmeActivity, and "series" or "tv" opens
    // DetalhesSeriesActivity with content_type set to "series" in both cases. Any other type does
    // nothing. The item travels as an extra, so ContentItem has to be Parcelable or Serializable.
    fun openDetails(item: ContentItem) {
        if (item.type == "movie") {
            val intent = Intent(this, DetalhesFilmeActivity::class.java)
            intent.putExtra("content_item", item)
            intent.putExtra("content_type", "movie")
            startActivity(intent)
        } else if (item.type == "series" || item.type == "tv") {
            val intent = Intent(this, DetalhesSeriesActivity::class.java)
            intent.putExtra("content_item", item)
            intent.putExtra("content_type", "series")
            startActivity(intent)
        }
    }

    // Loads continue-watching entries and updates UI.
    private fun loadContinueWatching() {
        // Reads the saved entries synchronously. An empty list hides both title and rail and
        // clears the adapter, and a non-empty one shows them and submits the list. The
        // isInitialized checks avoid a crash if this runs before onCreate assigns continueAdapter.
        try {
            val list = ContinueWatchingRepository.list(this)
            if (list.isEmpty()) {
                binding.continueTitle.visibility = View.GONE
                binding.continueRecycler.visibility = View.GONE
                if (this::continueAdapter.isInitialized) continueAdapter.submitItems(emptyList())
            } else {
                binding.continueTitle.visibility = View.VISIBLE
                binding.continueRecycler.visibility = View.VISIBLE
                if (this::continueAdapter.isInitialized) continueAdapter.submitItems(list)
            }
        } catch (_: Exception) {
            // Any exception from the repository hides the section, and the adapter keeps whatever
            // it showed before.
            binding.continueTitle.visibility = View.GONE
            binding.continueRecycler.visibility = View.GONE

        }
    }

    // Recents are filled on the calling thread. Movies and series each start a thread that fetches
    // a trending list and posts the result back to the main looper before touching an adapter.
    // Example: with 30 items and ads enabled, recents takes the newest 12 by addedAt, and mixAds
    // turns them into 14 entries if the pool holds at least 2 ads.
    fun refreshSliders2() {
        android.util.Log.d("NativeAds", "refreshSliders() chamado (isPremiumUser=$isPremiumUser)")
        val items = allItems
        if (items.isEmpty()) return

        // Newest first by addedAt, capped at 12 entries before any ad markers are added.
        val recentesBase = items.sortedByDescending { it.addedAt }.take(12)
        val recentesMixed = mixAds(recentesBase, canShowAds = !isPremiumUser)
        android.util.Log.d("NativeAds", "Recentes: base=${recentesBase.size}, mixed=${recentesMixed.size}, adsHabilitados=${!isPremiumUser}")
        recentesAdapter.submitItems(recentesMixed)
        // Seção de Filmes: buscar os filmes em alta
        Thread(UrlFetchTask(3, { filmes ->
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                // Non-ContentItem entries in the fetched list are dropped and the first 12 kept.
                // If this throws, the rail instead gets the 12 newest items of type "movie" from
                // the allItems snapshot taken above.
                val filmesBase = try {
                    filmes.mapNotNull { it as? ContentItem }.take(12)
                } catch (e: Exception) {
                    val allM = items.mapNotNull { it as? ContentItem }.filter { it.type == "movie" }
                    allM.sortedByDescending { it.addedAt }.take(12)
                }
                // Movie and series rails receive plain items, since mixAds is applied only to
                // recents.
                filmesAdapter.submitItems(filmesBase)
            }
        }, "https://api.themoviedb.org/3/trending/movie/week?api_key=YOUR_TMDB_API_KEY&language=pt-BR")).start()
        // Seção de Séries: buscar as séries em alta
        Thread(UrlFetchTask(3, { series ->
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                // The fallback matches only type "series", so items typed "tv" never reach this
                // rail through it.
                val seriesBase = try {
                    series.mapNotNull { it as? ContentItem }.take(12)
                } catch (e: Exception) {
                    val allS = items.mapNotNull { it as? ContentItem }.filter { (it.type == "series") }
                    allS.sortedByDescending { it.addedAt }.take(12)
                }
                seriesAdapter.submitItems(seriesBase)
            }
        }, "https://api.themoviedb.org/3/trending/tv/week?api_key=YOUR_TMDB_API_KEY&language=pt-BR")).start()
    }


    // Verifica se o usuário possui assinatura premium consultando o Firestore
    fun checkPremium(onResult: ResultCallback) {
        // With no signed-in user, the premium icon and card are shown and onResult(false) runs
        // synchronously before returning. Otherwise the answer arrives later through the Firestore
        // listeners, which run on the main thread by default.
        android.util.Log.d("PremiumCheck", "Verificando validade do premium...")
        val user = com.google.firebase.auth.FirebaseAuth.getInstance().currentUser
        val uid = user?.uid
        if (uid == null) {
            android.util.Log.w("PremiumCheck", "Usuário não autenticado para checar premium. Tratando como não-premium")
            // Garantimos visibilidade das monetizações e anúncios para não-logados
            binding.premiumIcon.visibility = View.VISIBLE
            binding.premiumCard.visibility = View.VISIBLE
            onResult(false)
            return
        }

        // Reads users/{uid}. Success goes through the router to ActionCallback, which holds
        // onResult, the uid and this activity, and failure goes to FailureHandler with onResult.
        com.google.firebase.firestore.FirebaseFirestore.getInstance()
            .collection("users").document(uid).get()
            .addOnSuccessListener(SuccessCallbackRouter(ActionCallback(onResult, 3, uid, this), 13))
            .addOnFailureListener(FailureHandler(7, this, onResult))
    }

    // Puts one AdMarker.MOVIES after every sixth item, up to min(items.size / 6, ads in the pool)
    // markers. Example: 12 items with 5 pooled ads gives toAdd 2, so markers follow items 6 and
    // 12, for 14 entries. With only 1 ad, just the marker after item 6 is added. The result mixes
    // ContentItem and AdMarker, so adapters must accept both.
    fun mixAds(items: List<ContentItem>, canShowAds: Boolean): List<Any> {
        if (!canShowAds || items.isEmpty()) return items
        val manager = NativeAdPool.getInstance(this)
        // Usa apenas Native Ads
        val nativeCount = if (manager.enabled) manager.ads.size else 0
        // Integer division: fewer than 6 items gives 0, so a list of 5 comes back with no markers.
        val toAdd = if (nativeCount > 0) min(items.size / 6, nativeCount) else 0
        if (toAdd <= 0) return items
        val result = ArrayList<Any>(items.size + toAdd)
        var insertedNative = 0
        var counter = 0
        for (item in items) {
            result.add(item)
            counter++
            if (counter % 6 == 0) {
                // Apenas inserir anúncios nativos
                if (insertedNative < nativeCount) { result.add(AdMarker.MOVIES); insertedNative++ }
            }
        }
        return result
    }

    // Runs these steps in order: the loader thread, then inflating the binding, the notification
    // permission, the ads SDK, the push token, the version write, the premium and banner checks,
    // the listeners, and last the rails and contents. Adapters are assigned before contents are
    // delivered, because on a cache hit onLoaded runs synchronously inside this method.
    override fun onCreate(savedInstanceState: Bundle?) {
        val loadingDialog = MultiTypeHolder(this,23)
        loadingDialog.dismissLoadingDialog()
        val loaderCallback = CallbackDispatcher(16,this,loadingDialog)
        Thread(ContentsLoader(loaderCallback,this)).start()
        super.onCreate(savedInstanceState)
        // Every later use of binding in this method depends on this inflate and setContentView.
        binding = HomeBinding.inflate(
            layoutInflater)
        setContentView(binding.root)
        // Hidden from the start; checkPremium shows it when no user is signed in.
        binding.premiumCard.visibility = View.GONE
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request. Request code 1001 identifies it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val hasNotificationPermission = checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            if (!hasNotificationPermission) {
                requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 1001)
            }
        }
        android.util.Log.d("NativeAds", "Inicializando MobileAds...")
        // Starts the Mobile Ads SDK and has the interstitial gate preload an ad.
        MobileAds.initialize(this, AdsInitListener(5))
        InterstitialAdGate.getInstance(this).loadAd()
        // Register FCM token for push notifications.
        val auth2 = com.google.firebase.auth.FirebaseAuth.getInstance()
        val cur = auth2.currentUser
        // The FCM token is fetched only for a signed-in user, and TokenCompleteListener receives
        // the uid and this activity for the result.
        if (cur != null) {
            val uid = cur.uid
            if (uid != null) {
                com.google.firebase.messaging.FirebaseMessaging.getInstance().token
                    .addOnCompleteListener(TokenCompleteListener(0, uid, this))
            }
        }
        val curUser = com.google.firebase.auth.FirebaseAuth.getInstance().currentUser
        if (curUser == null) {
            android.util.Log.d("AppVersion", "Sem usuário autenticado; ignorando save da versão do app")
        } else {
            // Lê informações de versão do aplicativo e grava em users/{uid}
            val packageName = packageName
            val pm = packageManager
            var versionName = "unknown"
            // API 33+ needs the PackageInfoFlags overload, and API 28+ reads longVersionCode.
            // toInt keeps its lower 32 bits, which hold versionCode, so a major code in the upper
            // half is dropped. Older versions use the int versionCode.
            val versionCode: Int? = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val pi: PackageInfo = pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
                    versionName = pi.versionName ?: "unknown"
                    pi.longVersionCode.toInt()
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val pi: PackageInfo = pm.getPackageInfo(packageName, 0)
                    versionName = pi.versionName ?: "unknown"
                    pi.longVersionCode.toInt()
                } else {
                    val pi: PackageInfo = pm.getPackageInfo(packageName, 0)
                    versionName = pi.versionName ?: "unknown"
                    pi.versionCode
                }
            } catch (e: Exception) {
                // On failure versionCode becomes null, which skips the Firestore write below.
                android.util.Log.e("AppVersion", "Falha ao obter versão do app via PackageManager", e)
                null
            }

            if (versionCode != null) {
                android.util.Log.d("AppVersion", "Persistindo versão: $versionName ($versionCode) para uid=${curUser.uid}")

                // Nested under "data"; with SetOptions.merge the set leaves the document's other
                // fields in place.
                val payload = mapOf(
                    "data" to mapOf(
                        "app_version" to versionName,
                        "app_version_code" to versionCode
                    )
                )

                com.google.firebase.firestore.FirebaseFirestore.getInstance()
                    .collection("users")
                    .document(curUser.uid)
                    .set(payload, com.google.firebase.firestore.SetOptions.merge())
                    .addOnSuccessListener(SuccessCallbackRouter(SuccessLogger(3), 14))
                    .addOnFailureListener(FailureLogListener(2))
            }
        }

        checkPremium(HomeActivityCallback(this, 2))
        // AdMob
        val currentUser2 = com.google.firebase.auth.FirebaseAuth.getInstance().currentUser
        // The banner starts hidden. For a signed-in user, visibility is decided from the users
        // document by the dispatcher or the failure listener. A signed-out user gets it shown and
        // loaded at once.
        val adView = findViewById<AdView>(R.id.adView)
        adView.visibility = View.GONE
        if (currentUser2 != null) {
            com.google.firebase.firestore.FirebaseFirestore.getInstance()
                .collection("users").document(currentUser2.uid).get()
                .addOnSuccessListener(SuccessCallbackRouter(AdVisibilityCallback(adView, 11), 11))
                .addOnFailureListener(AdLoadFailureListener(adView, 1))
        } else {
            adView.visibility = View.VISIBLE
            val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
            adView.loadAd(adRequest)
        }


        // Botões laterais
        binding.premiumIcon.setOnClickListener(InicioNavListener(this, 1))
        binding.headerIcon.setOnClickListener(InicioNavListener(this, 2))
        binding.premiumCard.setOnClickListener(InicioNavListener(this, 3))
        binding.featuredIcon.setOnClickListener(InicioNavListener(this, 4))
        binding.sideIcon.setOnClickListener(InicioNavListener(this, 5))
        binding.shortcutIcon.setOnClickListener(InicioNavListener(this, 6))

        // Botão de menu (sempre oculto; clique ativo apenas para usuários logados)
        val menuButton = findViewById<ImageView>(R.id.menuButton)
        val auth = com.google.firebase.auth.FirebaseAuth.getInstance()
        val isLoggedIn = auth.currentUser != null
        if (menuButton != null) {
            if (isLoggedIn) {
                menuButton.visibility = View.GONE
                menuButton.setOnClickListener(InicioNavListener(this, 7))
            } else {
                menuButton.visibility = View.GONE
            }
        }

        // Bottom Navigation
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Back on home asks before leaving the app (exit dialog, ClickDispatcher kind 5).
        onBackPressedDispatcher.addCallback(this, navigation.BackNavigationCallback(this, 5))

        // Set before the listener is attached, so the initial selection does not go through
        // NavigationHandler.
        binding.bottomNavigation.selectedItemId = R.id.nav_inicio
        binding.bottomNavigation.setOnItemSelectedListener(NavigationHandler(this))


        // Inicializar RecyclerViews de sliders horizontais
        getSharedPreferences("cineplay_prefs", android.content.Context.MODE_PRIVATE).getBoolean("alreadyInitialized", false)
        
        // Each rail scrolls horizontally in normal, not reversed, order.
        binding.recentesRecycler.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        binding.filmesRecycler.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        binding.seriesRecycler.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        binding.continueRecycler.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))

        // Each rail gets its own callback kind. The cast means each callback object must be a
        // one-argument function at runtime, or a ClassCastException is thrown here.
        recentesAdapter = ContentAdapter(
            HomeActivityCallback(this, 7) as ResultCallback
        )
        filmesAdapter = ContentAdapter(
            HomeActivityCallback(this, 8) as ResultCallback
        )
        seriesAdapter = ContentAdapter(
            HomeActivityCallback(this, 9) as ResultCallback
        )
        continueAdapter = ContentAdapter(HomeActivityCallback(this, 0))

        binding.recentesRecycler.setAdapter(recentesAdapter)
        binding.filmesRecycler.setAdapter(filmesAdapter)
        binding.seriesRecycler.setAdapter(seriesAdapter)
        binding.continueRecycler.setAdapter(continueAdapter)
        val onLoaded = HomeActivityCallback(this, 1)
        // If contents are already cached they are delivered right away; otherwise a ContentsLoader
        // thread loads them and then calls onLoaded.
        val cached = ContentCache.contents
        if (cached != null) {
            onLoaded(cached)
        } else {
            Thread(ContentsLoader(this, onLoaded)).start()
        }

        // Configurar SwipeRefresh
        binding.swipeRefresh.setOnRefreshListener(NavigationHandler(this))
        binding.featuredIcon.setOnClickListener(InicioNavListener(this, 0))


    }

    // The static mixAds lets code without an instance method call forward to a given activity; it
    // only delegates.
    companion object {
        const val DEFAULT_INDEX = 0

        /** Static form used by the home rails' updater (HomeSectionUpdater). */
        @JvmStatic
        fun mixAds(activity: InicioActivity, items: List<ContentItem>, canShowAds: Boolean): List<Any> =
            activity.mixAds(items, canShowAds)
        const val DEFAULT_VALUE = 0
        const val initialValue = 0
    }

    // Each resume rereads app_config/update and routes success to the activity callback, logging
    // failures. It then handles any pending install, decides whether to run UpdateChecker, reloads
    // continue watching and checks for a player in picture-in-picture.
    override fun onResume() {
        super.onResume()
        // Consulta a configuração de atualização no Firestore
        FirebaseFirestore.getInstance().collection("app_config").document("update")
            .get()
            .addOnSuccessListener(SuccessCallbackRouter(HomeActivityCallback(this, 3), 12))
            .addOnFailureListener(FailureLogListener(1))

        // If an install was pending (user enabled permission and returned), attempt to start installation
        val prefs = getSharedPreferences("cineplay_prefs", MODE_PRIVATE)
        // A saved APK uri means an install could not start earlier; it is retried only when
        // allowed below.
        val pending = prefs.getString("pending_apk_uri", null)
        if (pending != null) {
            Log.d("UpdateLogs", "tryResumePendingInstall: found pending uri=$pending")
            var apkUri = pending
            var canResume = true
            // From API 26 the app needs the user's per-app permission to install packages. Without
            // it, or if the check throws, the uri stays saved for a later resume.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canResume = try {
                    packageManager.canRequestPackageInstalls()
                } catch (e: Exception) {
                    false
                }
            }
            if (canResume) {
                val uri = Uri.parse(apkUri)
                var launchFailed = false
                try {
                    // Tries the dedicated install action first, granting the installer read access
                    // to the uri.
                    val install = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                        setData(uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                    }
                    Log.d("UpdateLogs", "tryResumePendingInstall: ACTION_INSTALL_PACKAGE uri=$uri")
                    // launching is a flag shared with UpdateInstaller. Only the caller that flips
                    // it from false to true starts the installer. Example: if a second resume or
                    // the download receiver arrives while the flag is still true, this path logs
                    // and skips.
                    if (UpdateInstaller.launching.compareAndSet(false, true)) {
                        startActivity(install)
                        UpdateInstaller.clearPendingInstall(this)
                    } else {
                        Log.w("UpdateLogs", "tryResumePendingInstall: installer already launching, skip duplicate start")
                    }
                } catch (e: Exception) {
                    // Fallback: ACTION_VIEW
                    try {
                        // If building or starting the install intent throws, the APK is opened
                        // with ACTION_VIEW and the package archive MIME type. If that fails too,
                        // the flag is reset so a later attempt can run, and launchFailed keeps the
                        // pending uri.
                        val view = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(uri, "application/vnd.android.package-archive")
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        Log.d("UpdateLogs", "tryResumePendingInstall: ACTION_VIEW uri=$uri")
                        startActivity(view)
                    } catch (e2: Exception) {
                        Log.e("UpdateLogs", "tryResumePendingInstall: failed to launch installer", e)
                        UpdateInstaller.launching.set(false)
                        launchFailed = true
                    }
                }
                // The saved uri is removed whenever no launch failed, which includes the case
                // where a duplicate start was skipped.
                if (!launchFailed) {
                    prefs.edit().remove("pending_apk_uri").apply()
                    Log.d("UpdateLogs", "tryResumePendingInstall: cleared pending uri")
                }
            }
        }
        // Treats the app as installed by the Play Store when the installer package is
        // com.android.vending. API 30+ uses InstallSourceInfo and older versions use the
        // deprecated call. Any error counts as not a Play install, so the update check runs.
        val isPlayInstall = try {
            // Prefer InstallSourceInfo on Android 11+
            if (Build.VERSION.SDK_INT >= 30) {
                val info = packageManager.getInstallSourceInfo(packageName)
                val installer = info.installingPackageName
                val initiator = info.initiatingPackageName
                Log.d("UpdateLogs", "installSource: installingPackageName=$installer, initiatingPackageName=$initiator")
                installer == "com.android.vending"
            } else {
                @Suppress("DEPRECATION")
                val installer = packageManager.getInstallerPackageName(packageName)
                Log.d("UpdateLogs", "installSource (deprecated): installer=$installer")
                installer == "com.android.vending"
            }
        } catch (e: Exception) {
            Log.e("UpdateLogs", "installSource: error", e)
            false
        }

        // Play installs run UpdateChecker only when force_site_updates is true; every other
        // install runs it on a new thread on each resume.
        if (isPlayInstall) {
            val prefs2 = getSharedPreferences("cineplay_prefs", MODE_PRIVATE)
            val forceSite = prefs2.getBoolean("force_site_updates", false)
            if (!forceSite) {
                Log.d("UpdateLogs", "checkAndPrompt: Play Store install and no override; suppressing in-app update dialog")
                // On Play store install we skip presenting custom update dialog (installer handles updates)
            } else {
                Thread(UpdateChecker(this, manifestUrl)).start()
            }
        } else {
            Thread(UpdateChecker(this, manifestUrl)).start()
        }

        // Recarrega itens de Continuar assistindo sempre que a activity volta ao foreground
        loadContinueWatching()

        // Se houver PlayerChannelActivity em PiP, retorna para ela automaticamente
        try {
            // currentInstance is a weak reference, so it is null once the player is collected. A
            // player found in picture-in-picture is brought forward with reorder-to-front and
            // single-top flags instead of a new instance. Any Throwable here is ignored.
            val wr = PlayerChannelActivity.currentInstance
            val pipActivity = wr?.get()
            if (pipActivity != null && pipActivity.isInPictureInPictureMode) {
                val pi = Intent(this, PlayerChannelActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
                startActivity(pi)
            }
        } catch (_: Throwable) { /* no-op */ }
    }

    /** The update APK finished downloading (DownloadCompleteReceiver): opens the installer for it. */
    fun notifyUpdateAndInstall() {
        // Returns quietly when no downloaded APK uri is saved; otherwise hands the parsed uri to
        // UpdateInstaller.
        val pending = getSharedPreferences("cineplay_prefs", MODE_PRIVATE).getString("pending_apk_uri", null) ?: return
        UpdateInstaller.openDownloadedApkSafe(this, Uri.parse(pending))
    }

    // onPause intentionally left default

    override fun onStop() {
        // For non-premium users the pending pool listener is detached, and errors from the pool
        // are ignored. Queued handler work is dropped and isInForeground set to false either way.
        super.onStop()
        // Libera refs nativos no background
        if (!isPremiumUser) {
            try {
                val manager = NativeAdPool.getInstance(this)
                // Remove listener pendente (se houver)
                nativeAdListener?.let { manager.pendingLoads.remove(it) }
            } catch (_: Exception) {}
        }
        // Cancela callbacks/mensagens pendentes
        mainHandler.removeCallbacksAndMessages(null)
        isInForeground = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true makes the inflated main_menu visible.
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Search, premium and chat list each start their activity and report the item as handled;
        // other items go to the default handling.
        return when (item.itemId) {
            R.id.action_search -> { val i = Intent(this, SearchActivity::class.java); startActivity(i); true }
            R.id.action_premium -> { val i = Intent(this, PremiumActivity::class.java); startActivity(i); true }
            R.id.action_chat_list -> { val i = Intent(this, ChatListActivity::class.java); startActivity(i); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // For non-premium users, detaches and nulls the pool listener, then calls releaseAll on
        // the pool; any exception is swallowed. Premium users leave the pool untouched.
        super.onDestroy()
        if (!isPremiumUser) {
            try {
                val manager = NativeAdPool.getInstance(this)
                nativeAdListener?.let { manager.pendingLoads.remove(it) }
                nativeAdListener = null
                android.util.Log.d("NativeAds", "Limpando pool de Native Ads no onDestroy()")
                manager.releaseAll()
            } catch (_: Exception) {}
        }
    }
}
