/*
 * Shows the detail screen for one movie and manages its download, favourite and ad state. onCreate
 * checks that every required view exists, builds the binding and chooses the banner behaviour from
 * the signed-in user. It then resolves the item from the intent and either loads details, credits
 * and favourite state and attaches listeners, or logs and closes the screen. Downloads go through
 * DownloadStore: startDownload saves a pending record and enqueues a WorkManager job, and the two
 * update methods turn stored records into button and progress-bar state. onResume and onPause
 * start and stop a broadcast receiver and a handler task as a pair.
 */
package com.valnoria.iptvmax

import app.tasks2.NotificationHelper
import bindings.FeedBinding
import app.ui.dialogs.ClickListener
import app.callbacks2.AdsInitListener
import app.callbacks2.CallbackDispatcher
import app.callbacks2.ClickDispatcher
import app.callbacks2.DetalhesFilmeUpdater
import app.callbacks2.TaskFailureListener as FailureHandler
import app.callbacks2.FavoriteStateCallback
import app.callbacks2.MultiClickListener
import app.callbacks2.MultiDialogClickListener
import app.callbacks2.ReportSubmitListener
import app.callbacks2.SuccessDispatcher
import app.callbacks2.ReferralLoader as TaskRunnable
import app.media.ContinueWatchingRepository
import app.media.InterstitialAdGate
import app.media.RewardedAdGate
import app.dispatch.ActionDispatcher as NavigationItemListener
import navigation.BackNavigationCallback
import app.receiver.MultiEventReceiver
import app.data.ContentRepository
import app.downloads.ui.DownloadItem
import app.downloads.ui.DownloadStore
import tasks.ProgressRunnable

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.downloads.VideoDownloadWorker
import com.valnoria.iptvmax.model.ContentItem

import kotlin.jvm.internal.Ref

class DetalhesFilmeActivity : AppCompatActivity() {

    /**
     * Assigned only in onCreate, after every required view has been found; reading it before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FeedBinding

    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
     * screen is in front.
     */
    val progressReceiver = MultiEventReceiver(this, 3)
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread and may touch views.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * The same instance is posted in onResume and removed in onPause; removeCallbacks matches by
     * reference, so replacing this field between those calls would leave the old post queued.
     */
    val progressRunnable = ProgressRunnable(this, 3)

    /**
     * Finds the first stored movie download whose tmdbId equals the item's and shows it on the
     * progress bar and button. For example, status "running" with totalBytes 5000000 and progress
     * 42 gives a determinate bar at 42 and a disabled button reading "Baixando 42%". The same
     * status with totalBytes 0 gives a spinning bar and "Baixando...". With no record, or any
     * other status, the bar is hidden and updateDownloadButton sets the label.
     */
    fun updateDownloadState(contentItem: ContentItem) {
        val all = DownloadStore.getAll(this)
        val match = all
            .firstOrNull { it.type == "movie" && (it.tmdbId != null && it.tmdbId == contentItem.tmdbId) }

        val progressBar =
            findViewById<com.google.android.material.progressindicator.CircularProgressIndicator>(
                R.id.downloadProgressBar
            )
        val downloadButton =
            findViewById<Button>(R.id.download_button)
        // With no record there is nothing in progress, so the button goes back to its idle state.
        if (match == null) {
            progressBar.visibility = android.view.View.GONE
            downloadButton.isEnabled = true
            updateDownloadButton(downloadButton, contentItem)
            return
        }

        val percent = match.progress
        val status = match.status

        // Only these two status strings count as active; "success" and every other value fall
        // through to the idle branch.
        if (status == "running" || status == "pending") {
            progressBar.visibility = android.view.View.VISIBLE
            val total = match.totalBytes
            val hasTotal = total > 0L
            // Without a known total size the percentage carries no meaning, so the bar switches to
            // indeterminate mode and keeps its old progress value.
            progressBar.isIndeterminate = !hasTotal
            if (hasTotal) {
                // Clamps out-of-range values, e.g. 120 becomes 100 and -1 becomes 0, before they
                // reach the bar.
                progressBar.progress = percent.coerceIn(0, 100)
            }
            // A disabled button does not fire its click listener, so no other download can be
            // started from it while this record is active.
            downloadButton.isEnabled = false
            downloadButton.text = if (hasTotal) "Baixando ${percent}%" else "Baixando..."
        } else {
            progressBar.visibility = android.view.View.GONE
            downloadButton.isEnabled = true
            updateDownloadButton(downloadButton, contentItem)
        }
    }
    /**
     * Asks how to download with a two-button dialog. The positive button receives the item and
     * url; the negative button's listener gets only the activity.
     */
    fun showDownloadOptions(contentItem: ContentItem, url: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Escolha uma opção de download")
        builder.setMessage("Como você deseja baixar este conteúdo?")

        builder.setPositiveButton("Download gratuito com anúncio", MultiDialogClickListener(this, 1, contentItem, url))
        builder.setNegativeButton("Assinar premium", ClickListener(this, 1))
        builder.show()
    }

    /**
     * Sends the problem report filled in on the report dialog; ReportSubmitListener checks that a
     * reason or a description is given and appends the report to reports/all.
     */
    fun sendRevisionRequest(
        inputOther: TextInputEditText,
        contentType: String,
        contentItem: ContentItem,
        cbLink: MaterialCheckBox,
        cbAudio: MaterialCheckBox,
        cbOther: MaterialCheckBox,
        dialog: AlertDialog
    ) {
        // Calls onClick directly with the text field as the clicked view, so the report is handled
        // at once instead of waiting for a tap.
        ReportSubmitListener(inputOther, this, contentType, contentItem, this, cbLink, cbAudio, cbOther, dialog).onClick(inputOther)
    }

    /**
     * The record id comes from the url with its query string removed. For example, ".../a.mp4?t=1"
     * and ".../a.mp4?t=2" both yield the id for ".../a.mp4", while the full url is still stored
     * and passed to the worker.
     */
    fun startDownload(contentItem: ContentItem, url: String) {
        val downloadId = ContinueWatchingRepository.buildMovieId(url.substringBefore('?'))
        val downloadItem = DownloadItem(
            id = downloadId,
            type = "movie",
            title = contentItem.title,
            posterPath = contentItem.posterPath,
            tmdbId = contentItem.tmdbId,
            videoUrl = url,
            status = "pending"
        )
        // Saved as "pending" before the job is enqueued, so updateDownloadState can show progress
        // as soon as it runs, even before the worker starts.
        DownloadStore.save(this, downloadItem)
        // The worker gets the same id as the stored record, and the id is also used as the work
        // tag, so the record, the job input and the tag share one key.
        val input = workDataOf(
            "id" to downloadId,
            "title" to contentItem.title,
            "posterPath" to contentItem.posterPath,
            "type" to "movie",
            "tmdbId" to contentItem.tmdbId,
            "url" to url
        )

        val work = OneTimeWorkRequest.Builder(VideoDownloadWorker::class.java)
            .setInputData(input)
            .addTag(downloadId)
            .build()
        WorkManager.getInstance(this).enqueue(work)
        Toast.makeText(this, "Download iniciado. Veja em Downloads.", Toast.LENGTH_SHORT).show()
    }

    /**
     * Scans every stored download for a successful movie record with the item's tmdbId and a
     * usable file path. The first such record sets the download icon and the label "Baixado".
     * Unlike updateDownloadState, no null check is made here, so a record and an item that both
     * have a null tmdbId match.
     */
    fun updateDownloadButton(downloadButton: Button, contentItem: ContentItem) {
        val downloads = DownloadStore.getAll(this)
        for (download in downloads) {
            if (download.type == "movie" && download.tmdbId == contentItem.tmdbId && download.status == "success") {
                val localPath = download.localPath
                // A successful record with a null or blank path does not count as downloaded, and
                // the loop goes on to the next record.
                if (localPath != null && !localPath.isBlank()) {
                    downloadButton.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.ic_download, theme), null, null, null
                    )
                    downloadButton.text = "Baixado"
                    return
                }
            }
        }
        // This branch sets only the text; an icon set earlier by the branch above stays on the
        // button.
        downloadButton.text = "Baixar"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent and not attached, so it only becomes the screen when
        // setContentView is called below.
        val rootView = layoutInflater.inflate(R.layout.detalhe_filme, null, false)
        // Every required view must exist in the inflated layout; otherwise the missing id is reported
        var missingId = R.id.adView
        if (ViewBindings.findChildViewById<AdView>(rootView, R.id.adView) != null) {
            missingId = R.id.bottomNavigation
            val bottomNavigation = ViewBindings.findChildViewById<BottomNavigationView>(rootView, R.id.bottomNavigation)
            if (bottomNavigation != null) {
                missingId = R.id.download_button
                val downloadButton = ViewBindings.findChildViewById<Button>(rootView, R.id.download_button)
                if (downloadButton != null) {
                    // This raw id is read again below with findViewById as the secondary button,
                    // so it is checked here like the named ids.
                    missingId = 2131362029
                    if (ViewBindings.findChildViewById<Button>(rootView, 2131362029) != null) {
                        missingId = R.id.play_button
                        val playButton = ViewBindings.findChildViewById<Button>(rootView, R.id.play_button)
                        if (playButton != null) {
                            missingId = R.id.favoriteView
                            val favoriteView = ViewBindings.findChildViewById<ImageView>(rootView, R.id.favoriteView)
                            if (favoriteView != null) {
                                missingId = R.id.imageBackdrop
                                if (ViewBindings.findChildViewById<ImageView>(rootView, R.id.imageBackdrop) != null) {
                                    missingId = R.id.imageViewIcon
                                    if (ViewBindings.findChildViewById<ImageView>(rootView, R.id.imageViewIcon) != null) {
                                        missingId = R.id.downloadProgressBar
                                        if (ViewBindings.findChildViewById<CircularProgressIndicator>(rootView, R.id.downloadProgressBar) != null) {
                                            // This raw id is read again below as a FrameLayout and
                                            // is also passed into the binding.
                                            missingId = 2131362619
                                            val frameLayout = ViewBindings.findChildViewById<FrameLayout>(rootView, 2131362619)
                                            if (frameLayout != null) {
                                                missingId = R.id.recyclerViewRelacionados
                                                if (ViewBindings.findChildViewById<RecyclerView>(rootView, R.id.recyclerViewRelacionados) != null) {
                                                    missingId = R.id.scrollContent
                                                    if (ViewBindings.findChildViewById<ScrollView>(rootView, R.id.scrollContent) != null) {
                                                        missingId = R.id.header
                                                        if (ViewBindings.findChildViewById<TextView>(rootView, R.id.header) != null) {
                                                            missingId = R.id.descriptionView
                                                            if (ViewBindings.findChildViewById<TextView>(rootView, R.id.descriptionView) != null) {
                                                                missingId = R.id.sub_title
                                                                if (ViewBindings.findChildViewById<TextView>(rootView, R.id.sub_title) != null) {
                                                                    missingId = R.id.title
                                                                    if (ViewBindings.findChildViewById<TextView>(rootView, R.id.title) != null) {
                                                                        missingId = R.id.ratingView
                                                                        if (ViewBindings.findChildViewById<TextView>(rootView, R.id.ratingView) != null) {
                                                                            // The cast requires the layout's root to be a
                                                                            // ConstraintLayout; any other root type throws
                                                                            // ClassCastException here.
                                                                            val rootLayout = rootView as ConstraintLayout
                                                                            // Only some of the checked views go into the
                                                                            // binding; the rest are fetched with findViewById
                                                                            // once the content view is set.
                                                                            binding = FeedBinding(
                                                                                rootLayout,
                                                                                bottomNavigation,
                                                                                downloadButton,
                                                                                playButton,
                                                                                favoriteView,
                                                                                frameLayout,
                                                                                3
                                                                            )
                                                                            // Must come before the findViewById calls below,
                                                                            // which search the activity's window rather than
                                                                            // rootView.
                                                                            setContentView(rootLayout)
                                                                            // Interstitial preload and Mobile Ads initialisation
                                                                            // run for every user; only the banner and the
                                                                            // rewarded preload depend on sign-in.
                                                                            InterstitialAdGate.getInstance(this).preload()
                                                                            MobileAds.initialize(this, AdsInitListener(2))
                                                                            val currentUser = FirebaseAuth.getInstance().currentUser
                                                                            val adView = findViewById<AdView>(R.id.adView)
                                                                            // The banner starts hidden. For a signed-in user,
                                                                            // the users document result goes to callbacks that
                                                                            // hold adView. A guest gets the banner shown and
                                                                            // loaded at once, and the rewarded ad preloaded.
                                                                            adView.visibility = View.GONE
                                                                            if (currentUser != null) {
                                                                                val task = FirebaseFirestore.getInstance().collection("users").document(currentUser.uid).get()
                                                                                val adCallback = CallbackDispatcher(8, this, adView)
                                                                                task.addOnSuccessListener(SuccessDispatcher(adCallback, 26))
                                                                                    .addOnFailureListener(FailureHandler(4, this, adView))
                                                                            } else {
                                                                                RewardedAdGate.getInstance(this).preload()
                                                                                adView.visibility = View.VISIBLE
                                                                                adView.loadAd(AdRequest.Builder().build())
                                                                            }
                                                                            // Registered with this activity as lifecycle owner,
                                                                            // so the callback is removed when the activity is
                                                                            // destroyed.
                                                                            onBackPressedDispatcher.addCallback(this, BackNavigationCallback(this, 2))

                                                                            val imageBackdrop = findViewById<ImageView>(R.id.imageBackdrop)
                                                                            val imageViewIcon = findViewById<ImageView>(R.id.imageViewIcon)
                                                                            val title = findViewById<TextView>(R.id.title)
                                                                            val descriptionView = findViewById<TextView>(R.id.descriptionView)
                                                                            val ratingView = findViewById<TextView>(R.id.ratingView)
                                                                            val year = findViewById<TextView>(R.id.sub_title)
                                                                            val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewRelacionados)
                                                                            val secondaryButton = findViewById<Button>(2131362029)
                                                                            val playerContainer = findViewById<FrameLayout>(2131362619)

                                                                            // A missing extra defaults to "movie", so only an
                                                                            // explicit other value is rejected below.
                                                                            val contentType: String = intent.getStringExtra("content_type") ?: "movie"
                                                                            Log.d("DetalhesFilmeLog", "Content type recebido: $contentType")
                                                                            // Shared holder, handed to the click and Firestore callbacks
                                                                            val contentItem = Ref.ObjectRef<ContentItem?>()
                                                                            // The safe cast gives null when the extra is absent
                                                                            // or of another type, rather than throwing.
                                                                            contentItem.element = intent.getSerializableExtra("content_item") as? ContentItem
                                                                            if (contentItem.element == null) {
                                                                                // -1 is the default, and any value of zero or below
                                                                                // counts as absent. With neither extra set, the item
                                                                                // stays null and the activity finishes below.
                                                                                val intExtra = intent.getIntExtra("tmdbId", -1)
                                                                                if (intExtra > 0) {
                                                                                    Log.d("DetalhesFilmeLog", "Inicializando via deep link. tmdbId=$intExtra")
                                                                                    // Builds a placeholder item from the number alone;
                                                                                    // for tmdbId 550 its id is "movie-550" and its type
                                                                                    // is "movie".
                                                                                    contentItem.element = ContentItem(
                                                                                        "movie-$intExtra",
                                                                                        intExtra,
                                                                                        "",
                                                                                        "",
                                                                                        "",
                                                                                        "",
                                                                                        "movie",
                                                                                        "https://cdn.media-host.example/movie/${intExtra}.mp4",
                                                                                        0,
                                                                                        "",
                                                                                        false,
                                                                                        false,
                                                                                        null,
                                                                                        emptyList()
                                                                                    )
                                                                                    // The progress task and receiver read the item from the intent.
                                                                                    intent.putExtra("content_item", contentItem.element)
                                                                                }
                                                                            }
                                                                            // Both conditions are needed. Any other
                                                                            // content_type, e.g. "series", logs and finishes
                                                                            // even when an item is present.
                                                                            if (contentType == "movie" && contentItem.element != null) {
                                                                                if (currentUser != null) {
                                                                                    // The favourite state is read from the user's own
                                                                                    // document, so the icon is shown only to signed-in
                                                                                    // users.
                                                                                    val favoriteView2 = binding.favoriteView as ImageView
                                                                                    favoriteView2.visibility = View.VISIBLE
                                                                                    val firestore = FirebaseFirestore.getInstance()
                                                                                    loadUserData(this, contentItem, firestore, currentUser, favoriteView2)
                                                                                } else {
                                                                                    (binding.favoriteView as ImageView).visibility = View.GONE
                                                                                }
                                                                                // element was checked non-null just above, so these
                                                                                // !! reads rely on nothing resetting it in between.
                                                                                val tmdbId = contentItem.element!!.tmdbId
                                                                                // DetalhesFilmeUpdater gets the backdrop, icon and
                                                                                // text views to fill with the fetched movie details.
                                                                                ContentRepository.fetchMovieDetails(
                                                                                    tmdbId,
                                                                                    DetalhesFilmeUpdater(this, imageBackdrop, imageViewIcon, title, descriptionView, year, ratingView)
                                                                                )
                                                                                (binding.playButton as Button).setOnClickListener(MultiClickListener(this, contentType, 2, contentItem))
                                                                                val button2 = findViewById<Button>(R.id.download_button)
                                                                                // The label is first set from completed downloads;
                                                                                // updateDownloadState then may replace it with
                                                                                // progress for an active record.
                                                                                updateDownloadButton(button2, contentItem.element!!)
                                                                                updateDownloadState(contentItem.element!!)
                                                                                val creditsCallback = CallbackDispatcher(10, this, recyclerView)
                                                                                val creditsUrl = "https://api.themoviedb.org/3/movie/$tmdbId/credits?api_key=YOUR_TMDB_API_KEY&language=pt-BR"
                                                                                // The credits request runs on a plain background
                                                                                // thread, and its callback holds the related-items
                                                                                // RecyclerView.
                                                                                Thread(TaskRunnable(10, creditsUrl, creditsCallback)).start()
                                                                                // Set straight away from the item at hand, without
                                                                                // waiting for the details fetch above.
                                                                                title.text = contentItem.element!!.title
                                                                                descriptionView.text = contentItem.element!!.overview
                                                                                // These listeners receive the shared holder itself,
                                                                                // so they read whatever item it holds when clicked.
                                                                                secondaryButton.setOnClickListener(MultiClickListener(contentItem, 3, this, currentUser))
                                                                                (binding.downloadButton as Button).setOnClickListener(ClickDispatcher(3, contentItem, this))
                                                                                (binding.bottomNav as BottomNavigationView).setOnItemSelectedListener(NavigationItemListener(this, 22))
                                                                                // Skips the error path, which is reached only for a
                                                                                // non-movie type or a missing item.
                                                                                return
                                                                            }
                                                                            Log.e(
                                                                                "DetalhesFilmeLog",
                                                                                "Dados inválidos para abrir detalhes de filme. contentType=$contentType, itemNulo=${contentItem.element == null}"
                                                                            )
                                                                            // Closes the screen after logging; a missing view is
                                                                            // handled separately by the exception below.
                                                                            finish()
                                                                            return
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This point is reached only when a view lookup above failed. missingId then holds the
        // first absent id, so the message names it, e.g. "com.valnoria.iptvmax:id/header".
        val resourceName = rootView.resources.getResourceName(missingId)
        // Thrown from onCreate, so a layout without one of the required views stops the activity
        // from starting.
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onPause() {
        super.onPause()
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, e.g. when registration in onResume failed; the catch keeps onPause going
            // to the handler step.
            unregisterReceiver(this.progressReceiver)
        } catch (e: Throwable) {
        }
        // Removes any pending post of the task, so it does not run while the screen is paused.
        this.handler.removeCallbacks(this.progressRunnable)
    }

    override fun onResume() {
        super.onResume()

        try {
            // Listens for the download progress action; any failure to register is ignored and the
            // screen still resumes.
            NotificationHelper.registerReceiverCompat(this, progressReceiver, IntentFilter("com.valnoria.cineeplay.DOWNLOAD_PROGRESS"))
        } catch (e: Throwable) {
        }

        // Removing before posting keeps repeated onResume calls from queueing two copies of the
        // same task.
        handler.removeCallbacks(progressRunnable)
        handler.postDelayed(progressRunnable, 1000L)

        try {
            // The reference can be null or already cleared, in which case no player is brought
            // back.
            val playerActivity = PlayerExoActivity.activityRef?.get()
            // If a player is in picture-in-picture mode, it is brought back to the front.
            // SINGLE_TOP with CLEAR_TOP reuses the existing player instance instead of creating a
            // new one.
            if (playerActivity != null && playerActivity.isInPictureInPictureMode) {
                val intent = Intent(this, PlayerExoActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                )
                startActivity(intent)
            }
        } catch (e: Throwable) {
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun loadUserData(
            activity: DetalhesFilmeActivity,
            contentItem: Ref.ObjectRef<ContentItem?>,
            firestore: FirebaseFirestore,
            firebaseUser: FirebaseUser,
            imageView: ImageView
        ) {
            val task = firestore.collection("users").document(firebaseUser.uid).get()
            val callback = FavoriteStateCallback(activity, contentItem as Ref.ObjectRef<ContentItem>, firestore, firebaseUser, imageView)
            task.addOnSuccessListener(SuccessDispatcher(callback, 24))
        }
    }

}
