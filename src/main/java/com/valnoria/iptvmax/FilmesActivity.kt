/*
 * Shows movies in a grid that grows 20 at a time, with genre, year and sort filters and optional
 * in-list ad markers. onCreate decides banner visibility from the signed-in user's Firestore
 * document. It sizes the grid once the RecyclerView has a real width, and only then attaches the
 * adapter. loadFilmes fills allItems once, from ContentCache or a background ContentsLoader,
 * keeping only items whose type is movie. applyFiltersAndPage then filters, sorts and appends the
 * next page to adapter.items. currentPage, adapter.items and the adapter's contentCount and
 * adCount are shared state that both reset paths clear together.
 */
package com.valnoria.iptvmax

import app.ui2.AdMarker
import app.ui2.ContentListAdapter
import com.valnoria.iptvmax.ProfileActivity as PerfilActivity

import app.media.NativeAdPool

import app.chat.ContentCache
import app.chat.ContentsLoader

import databinding.FilmesBinding

import app.callbacks2.FilmesClickHandler
import app.callbacks2.GridSpacingDecoration

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.model.ContentItem

import kotlin.math.max
import kotlin.math.min

class FilmesActivity : AppCompatActivity() {

    companion object {
        const val INITIAL_VALUE = 0
    }

    lateinit var binding: FilmesBinding

    /**
     * Index of the next page to append; it advances only after a page actually adds items, and
     * both reset paths set it back to 0.
     */
    private var currentPage: Int = 0

    /**
     * When the adapter invokes its third argument, loadFilmes(reset = false) appends the next page
     * without clearing what is already shown.
     */
    @JvmField val adapter = ContentListAdapter(ArrayList(),
        FilmesClickHandler(this, 1),
        {
            loadFilmes(reset = false)
        })

    /**
     * Every movie loaded so far, unfiltered; while it is empty, loadFilmes fetches instead of
     * paging.
     */
    var allItems: List<ContentItem> = emptyList()
    /**
     * allItems after the current filters and sort; pages are sliced from this list.
     */
    private var filteredItems: List<ContentItem> = emptyList()

    var genreFilter = "Todos"
    var yearFilter = "Todos"
    /**
     * Unknown sort keys fall through to newest-added first, the same as this default.
     */
    var sortOrder = "ADDED_DESC"

    /**
     * Movies appended per page; 45 filtered movies are shown as pages of 20, 20 and 5.
     */
    private val pageSize = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FilmesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The initialization callback does nothing, and the banner code below does not wait for
        // it.
        MobileAds.initialize(this, { it ->
            return@initialize Unit
        })

        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser

        // Referência para a sua barra de anúncios fixa
        val adView = findViewById<AdView>(R.id.filmesAdView)
        // Kept hidden until the premium check decides, so a banner does not appear before that
        // check finishes.
        adView.visibility = View.GONE

        if (user != null) {
            FirebaseFirestore.getInstance().collection("users").document(user.uid).get().addOnSuccessListener { document ->
                val adFree = document.getBoolean("adFree") ?: false
                val adFreeUntil = document.getLong("adFreeUntil") ?: 0L
                // Ads are hidden for a premium user (data.premium, as the other screens read it),
                // or when adFree is true and adFreeUntil is still in the future.
                // A missing field counts as false or 0, and a failed read shows the banner.
                val active = adFree && adFreeUntil > System.currentTimeMillis()
                        || (document.get("data") as? Map<*, *>)?.get("premium") == true

                if (active) {
                    adView.visibility = View.GONE
                } else {
                    adView.visibility = View.VISIBLE
                    adView.loadAd(AdRequest.Builder().build())
                }
            }.addOnFailureListener {
                adView.visibility = View.VISIBLE
                adView.loadAd(AdRequest.Builder().build())
            }
        } else {
            // A signed-out user always gets the banner, two prefetched native ads and up to 10 ad
            // markers in the list; adsEnabled and maxAds are set only on this branch.
            adView.visibility = View.VISIBLE
            adView.loadAd(AdRequest.Builder().build())

            NativeAdPool.getInstance(this)
                .prefetch(2)

            adapter.adsEnabled = true
            adapter.maxAds = 10


        }

        val toolbar = findViewById<Toolbar>(R.id.topAppBar)
        setSupportActionBar(toolbar)

        val metrics = resources.displayMetrics
        val manager = GridLayoutManager(this, 2)

        // Anúncios ocupam a linha inteira
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Looked up by position in adapter.items, so a position past the end gets a normal
                // one-column cell.
                return if (adapter.items.getOrNull(position) is AdMarker) manager.spanCount else 1
            }
        }

        binding.recyclerFilmes.layoutManager = manager

        // Padding and spacing start from the initial 2 columns and are rebuilt by updateGridSpan
        // whenever the span changes.
        applyGridPadding(metrics, manager.spanCount)

        // Width is still 0 before the first layout pass, so the span calculation and the adapter
        // attachment wait for the global layout callback.
        if (binding.recyclerFilmes.width > 0) {
            updateGridSpan(
                metrics,
                manager,
                binding.recyclerFilmes.width
            )
        } else {
            binding.recyclerFilmes.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    updateGridSpan(
                        metrics,
                        manager,
                        binding.recyclerFilmes.width
                    )
                }
            })
        }

        // Rotation or window resizing changes the width; the span is recomputed only when the
        // width actually differs, not on every layout pass.
        binding.recyclerFilmes.addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            val newWidth = right - left
            val oldWidth = oldRight - oldLeft
            if (newWidth != oldWidth) {
                updateGridSpan(
                    metrics,
                    manager,
                    binding.recyclerFilmes.width
                )
            }
        }

        binding.recyclerFilmes.setHasFixedSize(true)
        binding.recyclerFilmes.setItemViewCacheSize(30)

        (binding.recyclerFilmes.itemAnimator as? SimpleItemAnimator)?.let {
            // With change animations off, notifyItemChanged on the last row rebinds it in place
            // instead of cross-fading.
            it.supportsChangeAnimations = false
        }

        // Starts the first fetch while layout is still pending; updateGridSpan attaches the
        // adapter later.
        loadFilmes(reset = true)




        // Pull-to-refresh clears the list; once allItems is loaded, it only re-renders the first
        // page from memory and does not fetch again.
        binding.swipeRefresh.setOnRefreshListener { -> loadFilmes(reset = true) }

        binding.bottomNav.selectedItemId = R.id.nav_filmes

        binding.bottomNav.setOnItemSelectedListener {

            // nav_filmes is this screen, so it is accepted without starting anything; unknown ids
            // are rejected.
            val destinationActivity = when (it.itemId) {
                R.id.nav_inicio -> InicioActivity::class.java
                R.id.nav_perfil -> PerfilActivity::class.java
                R.id.nav_filmes -> return@setOnItemSelectedListener true
                else -> return@setOnItemSelectedListener false
            }

            val intent = Intent(this, destinationActivity)
            // REORDER_TO_FRONT reuses an existing instance of the target; NO_HISTORY keeps the
            // started screen off the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NO_HISTORY)
            startActivity(intent)

            // Zero animations make the tab switch instant.
            overridePendingTransition(0, 0)

            true
        }

        binding.btnVerFilmesPorNome.setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }

        binding.btnVerFilmesPorAno.setOnClickListener {
            // Toggles between YEAR_DESC and YEAR_ASC; from an added-date order the first tap picks
            // YEAR_DESC.
            sortOrder = if (sortOrder == "YEAR_DESC") "YEAR_ASC" else "YEAR_DESC"
            applyFiltersAndPage(resetPage = true)
        }
    }

        /**
         * Removes every existing decoration first so repeated calls don't stack spacing. The gap
         * is 16dp when the smallest width is at least 600dp, else 10dp; at density 3 a phone gets
         * 30px side padding and 30px item spacing. With clipToPadding off, items scroll through
         * the padding.
         */
        fun applyGridPadding(metrics: DisplayMetrics, spanCount: Int) {

            while (binding.recyclerFilmes.itemDecorationCount > 0) {
                binding.recyclerFilmes.removeItemDecorationAt(0)
            }

            val isTablet = resources.configuration.smallestScreenWidthDp >= 600
            val gapDp = if (isTablet) 16 else 10
            val gapPx = (gapDp * metrics.density).toInt()

            val top = binding.recyclerFilmes.paddingTop
            val bottom = binding.recyclerFilmes.paddingBottom

            binding.recyclerFilmes.setPadding(gapPx, top, gapPx, bottom)
            binding.recyclerFilmes.clipToPadding = false

            binding.recyclerFilmes.addItemDecoration(
                GridSpacingDecoration(
                    spanCount = spanCount,
                    spacingPx = gapPx
                )
            )
        }

        /**
         * Fits as many items of 110dp (140dp on tablets) as the width allows, counting one gap per
         * item. For example, 1080px at density 2.625 is about 411dp, and (411+10)/(110+10) ≈ 3.5
         * floors to 3, inside the phone range 2..6. A tablet 800dp wide gives (800+16)/156 ≈ 5.2,
         * so 5 within 3..8. Padding is rebuilt only when the count changes.
         */
        fun updateGridSpan(metrics: DisplayMetrics, manager: GridLayoutManager, widthPx: Int) {
            val widthDp = widthPx / metrics.density
            val screenWidthDp = this.resources.configuration.smallestScreenWidthDp

            val isTablet = screenWidthDp >= 600

            val itemWidthDp = if (isTablet) 140f else 110f
            val gapDp = if (isTablet) 16f else 10f

            val minSpan = if (isTablet) 3 else 2
            val maxSpan = if (isTablet) 8 else 6

            val raw = kotlin.math.floor((widthDp + gapDp) / (itemWidthDp + gapDp)).toInt()
            val newSpan = raw.coerceIn(minSpan, maxSpan)

            if (newSpan != manager.spanCount) {
                manager.spanCount = newSpan
                applyGridPadding(metrics, newSpan)
            }


            // FIRST BIND ONLY when size is real
            if (binding.recyclerFilmes.adapter == null) {
                binding.recyclerFilmes.adapter = adapter
            }
        }

    /**
     * reset clears the rendered list and counters first. With allItems empty it fetches; otherwise
     * it appends the next page of the filtered list through applyFiltersAndPage.
     */
    fun loadFilmes(reset: Boolean) {
        if (reset) {
            currentPage = 0
            adapter.items.clear()
            adapter.contentCount = 0
            adapter.adCount = 0
            adapter.notifyDataSetChanged()
        }

        if (allItems.isEmpty()) {

            val onSuccess: (List<ContentItem>) -> Unit = { movies: List<ContentItem> ->
                if (movies.isNotEmpty()) {
                    allItems = movies
                    // Only a non-empty result replaces allItems, so an empty or failed load leaves
                    // the next call fetching again.
                    FilmesClickHandler(this, 0).invoke(movies)
                }
            }

            // Mantém apenas os filmes do conteúdo completo
            val onContents: (List<ContentItem>) -> Unit = { contents: List<ContentItem> ->
                onSuccess(contents.filter { it ->
                    it.type.equals("movie", ignoreCase = true)
                })
            }


            // A cached list is used synchronously and returns early, skipping the background load.
            ContentCache.contents?.let {
                onContents(it)
                return
            }
            // The loader answers on its worker thread (null on failure); the list is handled on the
            // main thread, which also ends a pull-to-refresh.
            Thread(ContentsLoader(this) { runOnUiThread { binding.swipeRefresh.isRefreshing = false; onContents(it.orEmpty()) } }).start()
        } else {
            // resetPage is false here, so the counters carry on and ad positions continue from the
            // previous page.
            applyFiltersAndPage(resetPage = false)
            if (binding.swipeRefresh.isRefreshing) binding.swipeRefresh.isRefreshing = false

        }

    }

    fun applyFiltersAndPage(resetPage: Boolean){
        val base = allItems

        // genres is checked with contains, so a null genres list never matches a specific genre.
        val filteredByGenre = if (genreFilter == "Todos"){
            base
        } else {
            base.filter { it ->
                (it.genres)?.contains(genreFilter) == true
            }
        }

        val filtered = if (yearFilter == "Todos"){
            filteredByGenre
        } else if (yearFilter.startsWith("year:")){
            // For example, year:2015 keeps items whose parsed year is 2015.
            val y = yearFilter.substringAfter("year:").toIntOrNull()
            filteredByGenre.filter { item -> parseYear(item.ano) == y }
        } else if (yearFilter.startsWith("range:")){
            val raw = yearFilter.substringAfter("range:")
            val parts = raw.split("-")
            val start = parts.getOrNull(0)?.toIntOrNull()
            val end = parts.getOrNull(1)?.toIntOrNull()
            // A malformed range such as range:abc leaves years unfiltered; a reversed one such as
            // range:2010-2000 is normalized to 2000..2010.
            if (start == null || end == null) {
                filteredByGenre
            } else {

                val minY = min(start, end)
                val maxY = max(start, end)

                filteredByGenre.filter { item ->
                    val y = parseYear(item.ano)
                    // Items with no parseable year are excluded from any range.
                    y != null && y in minY..maxY
                }
            }
        } else {
            filteredByGenre
        }

        // parseYear can return null, and Kotlin comparators order null before any number. As a
        // result, unknown years come first in YEAR_ASC and last in YEAR_DESC, with title breaking
        // ties.
        val sorted = when (sortOrder) {
            "YEAR_DESC" -> filtered.sortedWith(compareByDescending<ContentItem> { parseYear(it.ano) }.thenBy { it.title})
            "YEAR_ASC" -> filtered.sortedWith(compareBy<ContentItem> { parseYear(it.ano) }.thenBy { it.title })
            "ADDED_ASC" -> filtered.sortedWith(compareBy<ContentItem> { it.addedAt })
            else -> filtered.sortedWith(compareByDescending<ContentItem> { it.addedAt })

        }

        filteredItems = sorted

        // adapter.items and both counters are cleared together, since the ad check below depends
        // on contentCount and adCount.
        if (resetPage) {
            currentPage = 0
            adapter.items.clear()
            adapter.contentCount = 0
            adapter.adCount = 0
            adapter.notifyDataSetChanged()

        }

        // Slices the next page: with 45 filtered movies, page 2 covers 40 to 45, and a later call
        // finds start 60 ≥ 45 and adds nothing.
        val start = currentPage * pageSize
        val end = min(start + pageSize, filteredItems.size)
        if (start < filteredItems.size) {
            val newFilmes = filteredItems.subList(start, end)
            val items = adapter.items
            val oldSize = items.size
            for (item in newFilmes) {
                items.add(item)
                // contentCount runs across pages, so the ad cadence does not restart with each
                // page.
                adapter.contentCount++
                // Intercala um anúncio a cada adInterval filmes, até maxAds
                if (adapter.adsEnabled && adapter.contentCount % adapter.adInterval == 0 && adapter.adCount < adapter.maxAds) {
                    items.add(AdMarker)
                    adapter.adCount++
                }
            }
            // Only the appended range is announced, leaving existing rows untouched.
            adapter.notifyItemRangeInserted(oldSize, items.size - oldSize)

            currentPage++
        }

        // Once the last filtered movie is shown, the final row is notified as changed so the
        // adapter rebinds it.
        if (end >= filteredItems.size) {
            adapter.notifyItemChanged(adapter.itemCount - 1)
        }
    }

    /**
     * Keeps only the digits and accepts 2 to 4 of them: "(2019)" gives 2019, while "5",
     * "2019-2020" (8 digits), null and blank input give null.
     */
    fun parseYear(ano: String?): Int? {
        if (ano.isNullOrBlank()) return null
        return ano.filter { it.isDigit() }.let {
            if (2 <= it.length && it.length < 5) {
                (it.toIntOrNull())
            } else null
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_top, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            startActivity(Intent(this, SearchActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Native ads held in the shared pool are released with the screen, whether or not this
        // screen prefetched any.
        NativeAdPool.getInstance(this).releaseAll()
        
    }
}
