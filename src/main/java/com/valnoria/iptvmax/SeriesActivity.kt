/*
 * Shows series as a paged, filterable, sortable grid, with ad markers mixed into the list.
 * onCreate builds the views and picks the ad path. If no user is signed in, ads are turned on
 * right away; otherwise the user's Firestore document goes to callback objects. onCreate then sets
 * a grid whose column count follows the measured width and calls loadContent. When allItems is
 * empty, loadContent starts a fetch through callbacks; otherwise applyFilters filters and sorts
 * allItems into displayedItems and appends the next page to the adapter. pageIndex and the
 * adapter's items, contentCount and adCount form one paging state and are always reset together.
 */
package com.valnoria.iptvmax

import app.activity.ActivityCallback
import app.callbacks2.ActivitySuccessForwarder
import app.callbacks2.AdsInitListener
import app.callbacks2.CallbackDispatcher
import app.callbacks2.TaskFailureListener as FailureHandler
import app.callbacks2.GridColumnsLayoutListener
import app.callbacks2.GridSpacingDecoration
import app.callbacks2.GridSpanLayoutListener
import app.callbacks2.GridSpanSizeLookup
import app.callbacks2.NameResolverCallback
import app.callbacks2.SeriesActivityHandler
import app.callbacks2.SeriesClickListener
import app.callbacks2.SeriesResultCallback
import U4.FilmesBinding
import app.chat.ContentCache
import app.chat.ContentsLoader
import app.ui2.AdMarker
import app.ui2.ContentListAdapter
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.media.NativeAdPool
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.model.ContentItem
import kotlin.math.max
import kotlin.math.min

// Alias locais
private typealias Item  = ContentItem
private typealias Adapter = ContentListAdapter

class SeriesActivity : AppCompatActivity() {

    lateinit var binding: FilmesBinding

    /**
     * pageIndex counts the pages already appended, so the next page starts at pageIndex *
     * pageSize.
     */
    val pageSize  = 20
    var pageIndex = INITIAL_PAGE

    /**
     * The adapter's items list is changed in place by applyFilters and can hold both Item entries
     * and AdMarker entries.
     */
    @JvmField val adapter = Adapter(
        arrayListOf(),
        SeriesResultCallback(this, 1),
        ActivityCallback(this, 10)
    )

    // dados
    var allItems: List<Item> = emptyList()
    /**
     * This starts as the same empty list and is replaced by the filtered, sorted result on every
     * applyFilters call.
     */
    var displayedItems: List<Item> = allItems

    // filtros
    var genreFilter = "Todos"
    var yearFilter = "Todos"
    /**
     * Any value not matched in the sort below falls back to newest-added first.
     */
    var sortOrder = "ADDED_DESC"

    /**
     * With resetPage false, the next page is taken from the newly computed displayedItems at the
     * current pageIndex, and already shown rows are kept.
     */
    fun applyFilters(resetPage: Boolean) {
        var filtered = allItems

        if (genreFilter != "Todos") {
            // Each raw genre is passed through normalizeGenre before comparing, so genreFilter
            // must hold the normalized label; items with null genres are dropped.
            filtered = filtered.filter { item ->
                item.genres?.any { normalizeGenre(it) == genreFilter } == true
            }
        }

        if (yearFilter != "Todos") {
            filtered = when {
                yearFilter.startsWith("year:") -> {
                    // If the text after "year:" is not a number, y is null and only items whose
                    // year cannot be parsed match.
                    val y = yearFilter.substringAfter("year:").toIntOrNull()
                    filtered.filter { parseYear(it.ano) == y }
                }
                yearFilter.startsWith("range:") -> {
                    // For "range:2015-2010", start is 2015 and end is 2010, and min/max swap them
                    // to 2010..2015; a missing or non-numeric bound leaves the list unfiltered.
                    val parts = yearFilter.substringAfter("range:").split("-")
                    val start = parts.getOrNull(0)?.toIntOrNull()
                    val end   = parts.getOrNull(1)?.toIntOrNull()
                    if (start != null && end != null) {
                        val min = min(start, end)
                        val max = max(start, end)
                        filtered.filter {
                            val y = parseYear(it.ano)
                            y != null && y in min..max
                        }
                    } else filtered
                }
                else -> filtered
            }
        }

        // The ADDED sorts compare the addedAt dates. The YEAR sorts send items with no readable
        // year to the end in both directions, using -1 or Int.MAX_VALUE.
        filtered = when (sortOrder) {
            "ADDED_ASC"  -> filtered.sortedBy { it.addedAt }
            "YEAR_DESC"  -> filtered.sortedByDescending { parseYear(it.ano) ?: -1 }
            "YEAR_ASC"   -> filtered.sortedBy { parseYear(it.ano) ?: Int.MAX_VALUE }
            else         -> filtered.sortedByDescending { it.addedAt }
        }

        displayedItems = filtered

        // Clearing the counters along with the items makes ad positions count again from the first
        // content item.
        if (resetPage) {
            pageIndex = INITIAL_PAGE
            adapter.items.clear()
            adapter.contentCount = 0
            adapter.adCount = 0
            adapter.notifyDataSetChanged()
        }

        // Example: with 45 displayed items and pageIndex 2, start is 40 and end is 45, so 5 items
        // are appended and pageIndex becomes 3; the next call has start 60 and appends nothing.
        val start = pageIndex * pageSize
        val end   = min(start + pageSize, displayedItems.size)
        if (start < displayedItems.size) {
            val next = displayedItems.subList(start, end)
            val items = adapter.items
            val oldSize = items.size
            for (item in next) {
                items.add(item)
                adapter.contentCount++
                // insere um anúncio a cada adInterval itens, até maxAds
                if (adapter.showAds && adapter.contentCount % adapter.adInterval == 0 && adapter.adCount < adapter.maxAds) {
                    items.add(AdMarker.SERIES)
                    adapter.adCount++
                }
            }
            // Only the appended range from oldSize onward is announced, so existing rows are not
            // rebound.
            adapter.notifyItemRangeInserted(oldSize, items.size - oldSize)
            pageIndex++
        }
        // Once the last page has been reached, or passed, the last adapter position is refreshed
        // on every call.
        if (end >= displayedItems.size) adapter.notifyItemChanged(adapter.itemCount - 1)
    }

    // ---------- Carrega conteúdo ----------
    fun loadContent(reset: Boolean) {
        // This is the same reset as in applyFilters, so the list and the ad counters restart
        // together.
        if (reset) {
            pageIndex = INITIAL_PAGE
            adapter.items.clear()
            adapter.contentCount = 0
            adapter.adCount = 0
            adapter.notifyDataSetChanged()
        }

        // With no data yet, the cached ContentCache.contents is used if it is non-null; otherwise
        // ContentsLoader runs on a new thread. Either way the result goes through
        // NameResolverCallback with "tv" and then SeriesResultCallback with 0, and this method
        // returns without showing anything.
        if (allItems.isEmpty()) {
            val onSeries: (Any?) -> Any = SeriesResultCallback(this, 0)
            val next: (Any?) -> Unit = NameResolverCallback("tv", onSeries)
            ContentCache.contents?.let { next(it) }
                ?: run { Thread(ContentsLoader(this, next)).start() }
            return
        }

        // With data present, this appends the next page under the current filters and then stops
        // the refresh spinner.
        applyFilters(resetPage = false)
        if (binding.swipeRefresh.isRefreshing) binding.swipeRefresh.isRefreshing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FilmesBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // ===== Firebase + Ads =====
        MobileAds.initialize(this, AdsInitListener(6))
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser
        val adView = findViewById<AdView>(R.id.adView)
        // The banner stays hidden unless one of the paths below changes it.
        adView.visibility = android.view.View.GONE

        if (currentUser != null) {
            // For signed-in users, the users/{uid} document is handed to CallbackDispatcher and
            // FailureHandler together with adView and this activity.
            FirebaseFirestore.getInstance().collection("users").document(currentUser.uid)
                .get()
                .addOnSuccessListener(ActivitySuccessForwarder(CallbackDispatcher(adView, this, 26), 24))
                .addOnFailureListener(FailureHandler(12, adView, this))
        } else {
            // Signed-out users get the banner, two prefetched native ads and at most 10 in-list ad
            // markers.
            adView.visibility = android.view.View.VISIBLE
            adView.loadAd(AdRequest.Builder().build())
            NativeAdPool.getInstance(this).prefetch(2)
            adapter.showAds = true
            adapter.maxAds = 10
        }

        // ===== Toolbar =====
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_main))

        // ===== Grid + Spans =====
        val metrics = resources.displayMetrics
        // The grid starts at 2 columns until updateSpanCount measures the real width.
        val layoutManager = GridLayoutManager(this, 2).also {
            it.spanSizeLookup = GridSpanSizeLookup(this, it, 1)
        }
        binding.recyclerView.layoutManager = layoutManager
        updateItemSpacing(this, metrics, layoutManager.spanCount)

        // If the width is not known yet, the span is computed after layout, and the layout-change
        // listener covers later size changes. The adapter is attached inside updateSpanCount, so
        // rows appear only after that first run.
        if (binding.recyclerView.width > 0) {
            updateSpanCount(metrics, this, layoutManager, binding.recyclerView.width)
        } else {
            binding.recyclerView.viewTreeObserver.addOnGlobalLayoutListener(
                GridColumnsLayoutListener(1, metrics, layoutManager, this)
            )
        }
        binding.recyclerView.addOnLayoutChangeListener(
            GridSpanLayoutListener(2, metrics, layoutManager, this)
        )

        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.setItemViewCacheSize(30)
        (binding.recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // ===== Dados =====
        loadContent(reset = true)

        // ===== Interações =====
        binding.swipeRefresh.setOnRefreshListener(SeriesActivityHandler(this, 3))

        binding.bottomNavigation.selectedItemId = R.id.nav_serie
        binding.bottomNavigation.setOnItemSelectedListener(SeriesActivityHandler(this, 4))

        binding.sortButton.setOnClickListener(SeriesClickListener(this, 0))
        binding.filterButton.setOnClickListener(SeriesClickListener(this, 1))

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu); return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == R.id.action_search) {
            startActivity(Intent(this, SearchActivity::class.java)); true
        } else super.onOptionsItemSelected(item)

    override fun onDestroy() {
        super.onDestroy()
        // The native ads taken from NativeAdPool are released when the activity is destroyed.
        NativeAdPool.getInstance(this).releaseAll()
    }

    companion object {

        private const val INITIAL_PAGE = 0

        // ---------- Ano ----------
        fun parseYear(yearStr: String?): Int? {
            // Only digits are kept, and 2 to 4 of them are accepted. "(2019)" gives 2019,
            // "2019-2020" becomes "20192020" and gives null, and "7" gives null.
            if (yearStr.isNullOrBlank()) return null
            val cleaned = yearStr.filter { it.isDigit() }
            return when {
                cleaned.length < 2 -> null
                cleaned.length >= 5 -> null
                else -> cleaned.toIntOrNull()
            }
        }

        @JvmStatic
        fun updateItemSpacing(activity: SeriesActivity, metrics: DisplayMetrics, spanCount: Int) {
            // Every existing decoration is removed first, so repeated calls do not stack spacing.
            while (activity.binding.recyclerView.itemDecorationCount > 0)
                activity.binding.recyclerView.removeItemDecorationAt(0)

            val isTablet = activity.resources.configuration.smallestScreenWidthDp >= 600
            val baseSpacingDp = if (isTablet) 16 else 10
            // At density 2.0, a phone's 10dp gives 20px of side padding, and the same value is
            // passed to GridSpacingDecoration.
            val spacingPx = (baseSpacingDp * metrics.density).toInt()

            activity.binding.recyclerView.setPadding(spacingPx, activity.binding.recyclerView.paddingTop, spacingPx, activity.binding.recyclerView.paddingBottom)
            // With clipToPadding off, items scroll through the side padding instead of being cut
            // at it.
            activity.binding.recyclerView.clipToPadding = false
            activity.binding.recyclerView.addItemDecoration(GridSpacingDecoration(spanCount, spacingPx, 2))
        }

        @JvmStatic
        fun updateSpanCount(metrics: DisplayMetrics, activity: SeriesActivity, layoutManager: GridLayoutManager,
            width: Int) {
            val widthDp = width / metrics.density
            val isTablet = activity.resources.configuration.smallestScreenWidthDp >= 600
            val minItemWidthDp = if (isTablet) 140f else 110f
            val spacingDp = if (isTablet) 16f else 10f
            val minColumns = if (isTablet) 3 else 2
            val maxColumns = if (isTablet) 8 else 6
            // Example: a 1080px width at density 2.75 is about 392.7dp on a phone; (392.7 + 10) /
            // (110 + 10) ≈ 3.36, so there are 3 columns, within the 2 to 6 range.
            val columns = (kotlin.math.floor(((widthDp + spacingDp) / (minItemWidthDp + spacingDp)).toDouble())).toInt()
                .coerceIn(minColumns, maxColumns)

            // Spacing is rebuilt only when the column count changes, since the decoration depends
            // on spanCount.
            if (columns != layoutManager.spanCount) {
                layoutManager.spanCount = columns
                updateItemSpacing(activity, metrics, columns)
            }
            if (activity.binding.recyclerView.adapter == null) {
                activity.binding.recyclerView.adapter = activity.adapter
            }
        }

        @JvmStatic
        fun normalizeGenre(raw: String): String {
            // The match uses the trimmed, lower-cased key, but unmapped genres come back as the
            // original raw text, untrimmed.
            val key = raw.trim().lowercase()
            return when (key) {
                "action & adventure", "ação & aventura" -> "Ação e Aventura"
                "sci-fi & fantasy", "sci fi & fantasy", "ficcao cientifica & fantasia", "ficção científica & fantasia",
                "sci-fi fantasy" ->
                    "Ficção Científica e Fantasia"
                "kids", "infantil", "crianças" -> "Infantil"
                "telenovela", "novela", "soap" -> "Novela"
                "guerra & política", "war & politics", "guerra e politica" -> "Guerra e Política"
                else -> raw
            }
        }
    }
}
