/*
 * Shows the details screen for one TV series and lets the user pick a season, play an episode or
 * queue it for download. onCreate checks that the launch intent is for a series and gets a
 * ContentItem, either from the intent or built from a bare tmdbId. It then starts several
 * asynchronous loads (availability, seasons, details, credits, images) whose callbacks receive the
 * views and this activity. Season chips come from `seasons` filtered through
 * episodeNumbersBySeason, so that map must be filled before buildSeasonChips runs. onResume and
 * onPause pair up to register and unregister the download-progress receiver and the delayed
 * refresh task on uiHandler.
 */
package com.valnoria.iptvmax

import app.tasks2.NotificationHelper
import app.receiver.MultiEventReceiver
import app.sorting.ChannelComparator
import databinding.ActivityDetalhesSeriesBinding as ActivityReportsBinding
import app.tasks2.ActivityTask
import app.tasks2.SeasonChipListener
import tasks.ProgressRunnable
import navigation.BackNavigationCallback as BackPressedCallback
import app.callbacks2.AdsInitListener
import app.callbacks2.CallbackDispatcher
import app.callbacks2.DependencyFactory
import app.callbacks2.TaskFailureListener as FailureHandler
import app.callbacks2.FailureLogListener
import app.callbacks2.FavoriteActionCallback
import app.callbacks2.FavoriteFailureListener
import app.callbacks2.MultiActionCallback
import app.callbacks2.PosterUpdateCallback
import app.callbacks2.SeasonsLoadedHandler
import app.callbacks2.SeasonsLoadedHandler2
import app.callbacks2.SeriesActionHandler
import app.callbacks2.SeriesAvailabilityCallback
import app.callbacks2.SuccessCallbackRouter
import app.callbacks2.ReferralLoader as TaskRunnable
import app.callbacks2.EpisodeInfo
import app.callbacks2.SeasonInfo
import app.downloads.ui.DownloadItem
import app.downloads.ui.DownloadStore
import app.data.ContentRepository
import app.ui2.EpisodeAdapter
import app.media.ContinueWatchingRepository
import app.media.RewardedAdGate
import androidx.appcompat.app.AppCompatActivity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.downloads.VideoDownloadWorker
import com.valnoria.iptvmax.model.ContentItem
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Holds the per-series state that the callback classes read and write through the public fields
 * below, which is why none of them are private.
 */
class DetalhesSeriesActivity : AppCompatActivity() {

    lateinit var binding: ActivityReportsBinding
    companion object {
        const val DEFAULT_VALUE = 0
        const val DEFAULT_INDEX = 0
        const val initialValue = 0

        /**
         * Writes the map, copied into a HashMap under the key "data", as a new document in the
         * "debug" collection. Exceptions thrown synchronously are swallowed, while asynchronous
         * failures go to FailureLogListener.
         */
        fun logDebugData(map: Map<String, Any?>) {
            try {
                FirebaseFirestore.getInstance()
                    .collection("debug")
                    .add(mapOf("data" to HashMap(map)))
                    .addOnFailureListener(FailureLogListener(0))
            } catch (_: Exception) {
            }
        }


        /**
         * Reads the signed-in user's document once. A successful read goes through
         * SuccessCallbackRouter to FavoriteActionCallback and a failure goes to
         * FavoriteFailureListener, both with the same image view and tmdbId. onCreate only calls
         * this when a user is signed in.
         */
        fun updateUserStatus(
            tmdbId: Int,
            saveToDeviceImageView: ImageView,
            currentUser: FirebaseUser,
            firestore: FirebaseFirestore,
            activity: DetalhesSeriesActivity
        ) {

            val userDocRef = firestore.collection("users").document(currentUser.uid)

            val task = userDocRef.get()
            val onUserLoaded = FavoriteActionCallback(saveToDeviceImageView, tmdbId, firestore, currentUser, activity, 0)
            task.addOnSuccessListener(SuccessCallbackRouter(onUserLoaded, 2))
                .addOnFailureListener(FavoriteFailureListener(activity, currentUser, tmdbId, saveToDeviceImageView, 0))
        }
    }

    var selectedEpisodeTitle: String? = null
    /**
     * Episode numbers known for the season selectSeason was last called with; an empty set there
     * means availability still has to be fetched.
     */
    var seasonEpisodeNumbers: Set<Int> = emptySet()
    var selectedSeason: Int? = null
    var seasons: List<SeasonInfo> = emptyList()
    var episodes: List<EpisodeInfo> = emptyList()
    var isLoggedIn: Boolean = false
    /**
     * Has no storage of its own and always returns the current isLoggedIn value.
     */
    val isPremiumUser: Boolean get() = isLoggedIn
    /**
     * Shares storage with selectedEpisodeTitle, so a write through either name changes what both
     * return.
     */
    var episodesBaseUrl: String?
        get() = selectedEpisodeTitle
        set(value) { selectedEpisodeTitle = value }
    /**
     * Season number to the episode numbers that are available. A season that is missing here or
     * maps to an empty set gets no chip and shows an empty episode list.
     */
    val episodeNumbersBySeason = mutableMapOf<Int, Set<Int>>()
    /**
     * Episode metadata cached per season; showSeasonEpisodes only uses it to fill in entries for
     * numbers that appear in episodeNumbersBySeason.
     */
    val episodesBySeason = mutableMapOf<Int, List<EpisodeInfo>>()
    /**
     * The factory is invoked only on the first read of value, and that result is reused
     * afterwards.
     */
    val clientLazy = lazy { DependencyFactory(3).invoke() }

    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
     * screen is in the foreground.
     */
    val downloadProgressReceiver = MultiEventReceiver(this, 4)
    /**
     * Bound to the main looper, so refreshTask always runs on the UI thread.
     */
    val uiHandler = Handler(Looper.getMainLooper())
    val refreshTask = ProgressRunnable(this, 4)

    /**
     * Builds the list from the available numbers, sorted ascending, using cached metadata where
     * there is some and a placeholder title otherwise. For example, available {3,1,2} with only
     * episode 2 cached gives [placeholder 1, cached 2, placeholder 3]. Cached episodes whose
     * number is not available are dropped.
     */
    fun showSeasonEpisodes(seasonNumber: Int, adapter: EpisodeAdapter) {
        val availableEpisodes = episodeNumbersBySeason[seasonNumber] ?: emptySet()
        val cached = episodesBySeason[seasonNumber].orEmpty()
        // On the empty path the adapter is cleared but the `episodes` field keeps its previous
        // list.
        if (availableEpisodes.isEmpty()) {
            adapter.items = emptyList()
            adapter.notifyDataSetChanged()
            return
        }
        val cachedMap = cached.associateBy { it.episodeNumber }
        val mergedEpisodes = availableEpisodes.toList().sorted().map { number ->
            cachedMap[number] ?: EpisodeInfo(number, "Episódio $number", null, null)
        }
        episodes = mergedEpisodes
        adapter.items = mergedEpisodes
        adapter.notifyDataSetChanged()
    }

    /**
     * Asks for availability of every season at once (allSeasons=true). The work runs on a new
     * plain thread, so it does not block onCreate.
     */
    fun fetchTvAvailability(tmdbId: Int, callback: () -> Any?) {
        val url = "https://functions.example/getTvAvailability?tmdbId=$tmdbId&allSeasons=true"
        Thread(ActivityTask(url, 7, this, callback)).start()
    }

    /**
     * Sets seasonEpisodeNumbers first, then always requests the season's episode metadata through
     * ContentRepository.
     */
    fun selectSeason(tmdbId: Int, seasonNumber: Int, adapter: EpisodeAdapter) {
        seasonEpisodeNumbers = episodeNumbersBySeason[seasonNumber] ?: emptySet()
        ContentRepository.loadSeasonEpisodes(
            tmdbId,
            seasonNumber,
            MultiActionCallback(this, seasonNumber, adapter, 0)
        )

        // With no known episode numbers nothing is rendered yet. A per-season availability request
        // runs on a background thread and SeriesAvailabilityCallback receives the season and
        // adapter.
        if (seasonEpisodeNumbers.isEmpty()) {
            val callback = SeriesAvailabilityCallback(this, seasonNumber, adapter)
            val url = "https://functions.example/getTvAvailability?tmdbId=$tmdbId&season=$seasonNumber"
            Thread(ActivityTask(url, 8, this, callback)).start()
            return
        }

        showSeasonEpisodes(seasonNumber, adapter)
    }

    /**
     * Stripping the query means two URLs that differ only after '?' give the same input to
     * buildEpisodeId. For example, "…/e1.mp4?t=a" and "…/e1.mp4?t=b" both pass "…/e1.mp4".
     */
    fun startEpisodeDownload(item: ContentItem, seasonNumber: Int, episodeNumber: Int, url: String) {
        val baseUrl = url.substringBefore('?')
        val downloadId = ContinueWatchingRepository.buildEpisodeId(
            baseUrl,
            item.tmdbId,
            seasonNumber,
            episodeNumber
        )
        val downloadItem = DownloadItem(
            id = downloadId,
            type = "episode",
            title = item.title,
            posterPath = item.posterPath,
            tmdbId = item.tmdbId,
            season = seasonNumber,
            episode = episodeNumber,
            videoUrl = url,
            status = "pending"
        )
        // The pending record is saved before the worker is enqueued. The store and the work
        // request share downloadId, which is also the work tag.
        DownloadStore.save(this, downloadItem)

        // The worker gets the full URL, query included, while only the id is built from the
        // stripped one.
        val input = workDataOf(
            "id" to downloadId,
            "title" to item.title,
            "posterPath" to item.posterPath,
            "type" to "episode",
            "tmdbId" to item.tmdbId,
            "season" to seasonNumber,
            "episode" to episodeNumber,
            "url" to url
        )
        val request = OneTimeWorkRequest.Builder(VideoDownloadWorker::class.java)
            .setInputData(input)
            .addTag(downloadId)
            .build()
        WorkManager.getInstance(this).enqueue(request)
        Toast.makeText(this, "Download iniciado. Veja em Downloads.", Toast.LENGTH_SHORT).show()
    }

    /**
     * Reads content_item from the activity's own intent; the local `intent` declared next shadows
     * it only from that point on. If the extra is missing, the series fields are sent as null
     * while season, episode and URL are still sent.
     */
    fun playEpisode(seasonNumber: Int, episodeNumber: Int, url: String) {
        val item = intent.getSerializableExtra("content_item") as? ContentItem

        val intent = Intent(this, PlayerExoActivity::class.java).apply {
            putExtra("videoUrl", url)
            putExtra("content_type", "episode")
            putExtra("tmdbId", item?.tmdbId)
            putExtra("seriesTitle", item?.title)
            putExtra("posterPath", item?.posterPath)
            putExtra("season", seasonNumber)
            putExtra("episode", episodeNumber)
            putExtra("baseViewingLink", item?.viewingLink)
        }
        startActivity(intent)
    }

    /**
     * Overwrites `seasons` with only the seasons that have available episodes, sorted with
     * ChannelComparator(4). A season dropped here stays dropped for later calls.
     */
    fun buildSeasonChips(tmdbId: Int, adapter: EpisodeAdapter) {
        val seasonsWithLinks = seasons.filter { episodeNumbersBySeason[it.seasonNumber].orEmpty().isNotEmpty() }
        seasons = seasonsWithLinks.sortedWith(ChannelComparator(4))
        val seasonChipGroup = findViewById<ChipGroup>(2131362704)
        seasonChipGroup.removeAllViews()
        seasons.forEach { season ->
            val chip = Chip(this).apply {
                text = season.name
                isCheckable = true
                isClickable = true
                // Each chip carries its season number as its tag.
                tag = season.seasonNumber
            }
            seasonChipGroup.addView(chip)
        }
        seasonChipGroup.isSingleSelection = true
        val firstSeason = seasons.firstOrNull()?.seasonNumber
        // The first chip is checked before this call's listener is attached, so the first season
        // is loaded only through the direct selectSeason call.
        if (firstSeason != null) {
            (seasonChipGroup.getChildAt(0) as? Chip)?.isChecked = true
            selectedSeason = firstSeason
            selectSeason(tmdbId, firstSeason, adapter)
        } else {
            selectedSeason = null
            // Clears whatever EpisodeAdapter is set on the RecyclerView that onCreate uses for
            // episodes, rather than the adapter passed in.
            val emptyAdapter = findViewById<RecyclerView>(2131362650).adapter as? EpisodeAdapter
            emptyAdapter?.let {
                it.items = emptyList()
                it.notifyDataSetChanged()
            }
        }
        // Attached last, after the chips and the initial selection are in place.
        seasonChipGroup.setOnCheckedStateChangeListener(SeasonChipListener(this, tmdbId, adapter))
    }

    /**
     * Validates the intent only after the layout, the ads and the episode list are set up, so an
     * invalid launch still does that work before finish().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent, and attached later through setContentView.
        val rootView = layoutInflater.inflate(2131558437, null, false)

        // Every view of the layout is required; a missing one aborts with its resource name
        fun requireView(id: Int): View = rootView.findViewById<View>(id)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

        // Most of these checks only confirm the view exists; just the button, image view and
        // RecyclerView are kept for the binding.
        requireView(2131361878)
        val button = requireView(2131362037) as Button
        val imageView = requireView(2131362285) as ImageView
        requireView(2131362349)
        requireView(2131362354)
        requireView(2131362649)
        val recyclerView = requireView(2131362650) as RecyclerView
        requireView(2131362704)
        requireView(2131362705)
        requireView(2131362706)
        requireView(2131362837)
        requireView(2131362858)
        requireView(2131362865)
        requireView(2131362873)
        requireView(2131362885)
        requireView(2131362894)
        // The binding needs the root view to be a ScrollView, and the cast fails otherwise.
        binding = ActivityReportsBinding(rootView as ScrollView, button, imageView, recyclerView, 22)
        setContentView(rootView)

        MobileAds.initialize(this, AdsInitListener(3))
        val currentUser = FirebaseAuth.getInstance().currentUser
        // The banner stays hidden until the user's state is known.
        val adView = findViewById<AdView>(2131361878)
        adView.visibility = View.GONE

        // For a signed-in user, the user document read is handed to CallbackDispatcher and
        // FailureHandler together with the banner.
        if (currentUser != null) {
            FirebaseFirestore.getInstance()
                .collection("users")
                .document(currentUser.uid)
                .get()
                .addOnSuccessListener(SuccessCallbackRouter(CallbackDispatcher(13, this, adView), 7))
                .addOnFailureListener(FailureHandler(5, this, adView))
        } else {
            // A signed-out user gets a preloaded rewarded ad and a visible, loading banner.
            Log.d("DetalhesSeriesLog", "Usuário não logado: exibindo anúncios")
            RewardedAdGate.getInstance(this).loadAd()
            adView.visibility = View.VISIBLE
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        }
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 3))

        val backdropImageView = findViewById<ImageView>(2131362349)
        val posterImageView = findViewById<ImageView>(2131362354)
        val titleTextView = findViewById<TextView>(2131362885)
        val overviewTextView = findViewById<TextView>(2131362858)
        val categoriesTextView = findViewById<TextView>(2131362894)
        val starringTextView = findViewById<TextView>(2131362865)
        val creatorTextView = findViewById<TextView>(2131362873)
        val castRecyclerView = findViewById<RecyclerView>(2131362649)
        val episodesRecyclerView = findViewById<RecyclerView>(2131362650)
        // This is the image view that updateUserStatus receives below.
        val logoImageView = binding.imageView as ImageView

        val episodeAdapter = EpisodeAdapter(
            SeriesActionHandler(this, 4),
            SeriesActionHandler(this, 0),
            SeriesActionHandler(this, 1),
            SeriesActionHandler(this, 2),
            SeriesActionHandler(this, 3)
        )
        episodesRecyclerView.adapter = episodeAdapter
        episodesRecyclerView.layoutManager = LinearLayoutManager(this)

        // Any content type other than "series", including a missing extra, closes the screen.
        val contentType = intent.getStringExtra("content_type")
        if (contentType != "series") {
            Log.e("DetalhesSeries", "Tipo de conteúdo inválido: $contentType")
            finish()
            return
        }

        // Handlers are given this holder rather than the item, so they and this method read and
        // write one shared slot.
        val itemRef = Ref.ObjectRef<ContentItem?>()
        itemRef.element = intent.getSerializableExtra("content_item") as? ContentItem
        if (itemRef.element == null) {
            // A deep link carries only tmdbId, which defaults to -1 and must be positive. The item
            // built from it has empty title and image paths, so the image blocks below take the
            // repository path for both.
            val tmdbId = intent.getIntExtra("tmdbId", -1)
            if (tmdbId > 0) {
                Log.d("DetalhesSeries", "Inicializando via deep link. tmdbId=$tmdbId")
                val inferredItem = ContentItem(
                    id = "series-$tmdbId",
                    tmdbId = tmdbId,
                    title = "",
                    overview = "",
                    posterPath = "",
                    backdropPath = "",
                    type = "series",
                    viewingLink = "https://cdn.example/tv/$tmdbId"
                )
                itemRef.element = inferredItem
                // Defaults to season 1 only if no season was chosen yet.
                if (selectedSeason == null) {
                    selectedSeason = 1
                }
                // The built item is written back into the intent so that playEpisode later finds
                // content_item.
                intent.putExtra("content_item", inferredItem as Serializable)
            }
        }
        val item = itemRef.element
        if (item == null) {
            finish()
            return
        }
        val tmdbId = item.tmdbId

        titleTextView.text = item.title
        overviewTextView.text = item.overview
        fetchTvAvailability(tmdbId, DependencyFactory(2))

        (binding.button as Button).visibility = View.GONE
        if (currentUser != null) {
            logoImageView.visibility = View.VISIBLE
            val firestore = FirebaseFirestore.getInstance()
            updateUserStatus(tmdbId, logoImageView, currentUser, firestore, this)
        } else {
            logoImageView.visibility = View.GONE
        }

        // Seasons load through the repository here, and the details request at the end of onCreate
        // reaches a different handler with the same holder and adapter.
        ContentRepository.loadSeasons(
            tmdbId,
            SeasonsLoadedHandler2(
                this,
                creatorTextView,
                itemRef as Ref.ObjectRef<ContentItem>,
                overviewTextView,
                categoriesTextView,
                starringTextView,
                tmdbId,
                episodeAdapter
            )
        )

        // Cast credits load on their own thread, and the result is passed to CallbackDispatcher
        // along with the cast list.
        val creditsCallback = CallbackDispatcher(11, this, castRecyclerView)
        Thread(
            TaskRunnable(
                12,
                "https://api.themoviedb.org/3/tv/$tmdbId/credits?api_key=YOUR_TMDB_API_KEY&language=pt-BR",
                creditsCallback
            )
        ).start()

        val backdropPath = item.backdropPath
        if (!backdropPath.isNullOrEmpty()) {
            // A value starting with "http" is used as-is, and anything else is treated as a TMDB
            // path under the w780 size. For example, "/b.jpg" becomes the w780 base followed by
            // "/b.jpg".
            val imageUrl = if (backdropPath.startsWith("http")) {
                backdropPath
            } else {
                "https://image.tmdb.org/t/p/w780" + backdropPath
            }
            Glide.with(backdropImageView)
                .load(imageUrl)
                .placeholder(R.drawable.default_poster)
                .error(R.drawable.default_poster)
                .centerCrop()
                .into(backdropImageView)
        } else {
            // When the item has no backdrop path, the image is fetched by tmdbId instead.
            val updateBackdrop = PosterUpdateCallback(this, backdropImageView, 0)
            ContentRepository.loadBackdrop(
                tmdbId,
                updateBackdrop,
                "series"
            )
        }

        val posterPath = item.posterPath
        if (!posterPath.isNullOrEmpty()) {
            // Same rule as the backdrop, but with the w500 size.
            val imageUrl = if (posterPath.startsWith("http")) {
                posterPath
            } else {
                "https://image.tmdb.org/t/p/w500" + posterPath
            }
            Glide.with(posterImageView)
                .load(imageUrl)
                .placeholder(R.drawable.default_poster)
                .error(R.drawable.default_poster)
                .centerCrop()
                .into(posterImageView)
        } else {
            val updatePoster = PosterUpdateCallback(this, posterImageView, 1)
            ContentRepository.loadPoster(
                tmdbId,
                updatePoster,
                "series"
            )
        }

        val seasonCallback = SeasonsLoadedHandler(
            this,
            creatorTextView,
            itemRef as Ref.ObjectRef<ContentItem>,
            overviewTextView,
            tmdbId,
            episodeAdapter
        )
        // The series details request runs on a separate thread, and its result goes to
        // SeasonsLoadedHandler.
        Thread(
            TaskRunnable(
                8,
                "https://api.themoviedb.org/3/tv/$tmdbId?api_key=YOUR_TMDB_API_KEY&language=pt-BR",
                seasonCallback
            )
        ).start()
    }

    override fun onPause() {
        super.onPause()
        // Unregistering a receiver that is not registered throws, for example after a failed
        // registration, so runCatching absorbs that.
        runCatching {
            unregisterReceiver(downloadProgressReceiver)
            Log.d("DownloadsDebug", "details receiver: unregistered")
        }
        // Stops the pending refresh so it does not run while the screen is paused.
        uiHandler.removeCallbacks(refreshTask)
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter("com.valnoria.cineeplay.DOWNLOAD_PROGRESS")
        runCatching {
            NotificationHelper.registerReceiverCompat(this, downloadProgressReceiver, filter)
            Log.d("DownloadsDebug", "details receiver: registered")
        }
        // Removing before posting keeps repeated resumes from queueing more than one refresh. The
        // first refresh runs one second after resume.
        uiHandler.removeCallbacks(refreshTask)
        uiHandler.postDelayed(refreshTask, 1000)

        try {
            // If the player is still alive in picture-in-picture mode, it is brought back to the
            // front instead of leaving both screens open. Any error during this check is ignored.
            val activityRef = PlayerExoActivity.activityRef
            val isInPiP = activityRef?.get()?.isInPictureInPictureMode == true
            if (isInPiP) {
                val intent = Intent(this, PlayerExoActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                )
                startActivity(intent)
            }
        } catch (_: Throwable) {}
    }

}
