/*
 * Shows the channel catalogue as a grid and either plays a chosen channel or returns it to the
 * caller. onCreate checks the layout's required views and binds them. It then reads the signed-in
 * user's Firestore document to set premiumEnabled and adultContentEnabled and to show or hide the
 * ad banner. loadData reads the category and channel documents in parallel, and setupUi builds the
 * grid, adapter, search watcher and category chips once both are parsed. canais holds the selected
 * category's channels and allCanais the full list. applyFilters narrows canais to what may be
 * shown and hands the result to the adapter.
 */
package com.valnoria.iptvmax

import app.downloads.ui.MediaListAdapter
import com.valnoria.iptvmax.DetalhesCanaisActivity as PlayerActivity
import androidx.viewbinding.ViewBindings as CloseableUtil
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.model.Channel
import com.valnoria.iptvmax.model.ChannelCategory
import androidx.appcompat.app.AppCompatActivity
import n.CanaisBinding
import app.favorites.FavoritesStore
import app.callbacks2.CanaisCallback

class CanaisActivity : AppCompatActivity() {


    /**
     * Assigned in onCreate only after every checked view has been found.
     */
    lateinit var binding: CanaisBinding
    /**
     * Created in setupUi, so code that may run earlier (the user lookup in onCreate) checks
     * isInitialized before calling applyFilters, which ends in canaisAdapter.setItems.
     */
    private lateinit var canaisAdapter: MediaListAdapter
    /**
     * Full parsed channel list, replaced on every loadData; allChannels below reads and writes
     * this same field.
     */
    lateinit var allCanais: List<Channel>
    var allChannels: List<Channel>
        get() = allCanais
        set(value) { allCanais = value }
    /**
     * Channels of the selected category, the input of applyFilters; channels below is an alias of
     * this field.
     */
    var canais: List<Channel> = emptyList()
    var channels: List<Channel> get() = canais; set(value) { canais = value }

    var selectedCategory: String = "Todos"
    /**
     * Written by the search watcher; applyFilters reads the search field's text itself rather than
     * this value.
     */
    var query: String? = null

    // acesso premium e confirmação de conteúdo adulto
    var premiumEnabled: Boolean = false
    /**
     * Adult channels pass applyFilters only when this and premiumEnabled are both true.
     */
    var adultContentEnabled: Boolean = false
    var adultConfirmed: Boolean get() = adultContentEnabled; set(value) { adultContentEnabled = value }
    /**
     * Set in either loadData callback before setupUi runs, and read by applyFilters and the chip
     * setup.
     */
    lateinit var categories: List<ChannelCategory>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_canais, null, false)
        // Valida as views obrigatórias do layout antes de criar o binding
        var missingId = R.id.adView
        // Returns null at the first of the fourteen ids not found in the inflated view; the
        // binding is created only when all are present.
        val bound: CanaisBinding? = run {
            if (CloseableUtil.findChildViewById<AdView>(view, missingId) == null) return@run null
            missingId = R.id.adContainer
            val adContainer = CloseableUtil.findChildViewById<LinearLayout>(view, missingId) ?: return@run null
            missingId = R.id.adLabel
            if (CloseableUtil.findChildViewById<TextView>(view, missingId) == null) return@run null
            missingId = R.id.bottomNav
            val bottomNav = CloseableUtil.findChildViewById<BottomNavigationView>(view, missingId) ?: return@run null
            missingId = R.id.btnRetry
            val retryButton = CloseableUtil.findChildViewById<Button>(view, missingId) ?: return@run null
            missingId = R.id.searchInput
            val searchInput = CloseableUtil.findChildViewById<TextInputEditText>(view, missingId) ?: return@run null
            missingId = R.id.chipGroup
            if (CloseableUtil.findChildViewById<ChipGroup>(view, missingId) == null) return@run null
            missingId = R.id.chipScroll
            if (CloseableUtil.findChildViewById<HorizontalScrollView>(view, missingId) == null) return@run null
            missingId = R.id.recycler
            val recycler = CloseableUtil.findChildViewById<RecyclerView>(view, missingId) ?: return@run null
            missingId = R.id.swipeRefresh
            val swipeRefresh = CloseableUtil.findChildViewById<SwipeRefreshLayout>(view, missingId) ?: return@run null
            missingId = R.id.searchLayout
            if (CloseableUtil.findChildViewById<TextInputLayout>(view, missingId) == null) return@run null
            missingId = R.id.toolbar
            if (CloseableUtil.findChildViewById<Toolbar>(view, missingId) == null) return@run null
            missingId = R.id.toolbarLogo
            if (CloseableUtil.findChildViewById<ImageView>(view, missingId) == null) return@run null
            missingId = R.id.toolbarTitle
            if (CloseableUtil.findChildViewById<TextView>(view, missingId) == null) return@run null
            CanaisBinding.bind(view)
        }
        // The message carries the full resource name, such as package:id/recycler, of the view
        // that failed.
        if (bound == null) {
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        binding = bound
        setContentView(binding.root)

        // Inicializa anúncios quando a Activity for aberta
        MobileAds.initialize(this) { }

        // Obtém usuário atual para verificar status premium
        val auth = FirebaseAuth.getInstance()
        val firebaseUser = auth.currentUser

        // Configura o banner de anúncios (visível apenas para usuários comuns)
        val adView = findViewById<AdView>(R.id.adView)
        // Hidden until the user's status is known, so a premium user never sees the banner before
        // the lookup answers.
        adView.visibility = View.GONE
        if (firebaseUser != null) {
            val uid = firebaseUser.uid
            val db = FirebaseFirestore.getInstance()
            // Reads users/{uid}; the role, premium flag and adult confirmation are nested inside
            // its "data" map.
            db.collection("users").document(uid).get()
                .addOnSuccessListener { snap ->
                    val role = (snap.get("data") as? Map<*, *>)?.get("role") as? String ?: "member"
                    // Premium means role admin or premium, or data.premium exactly true; for
                    // example role "member" with premium true is premium, while premium "yes" is
                    // not.
                    val isPremium = role == "admin" || role == "premium"
                            || (snap.get("data") as? Map<*, *>)?.get("premium") == true
                    premiumEnabled = isPremium
                    // The adult confirmation stored by the overlay button holds on later visits.
                    adultContentEnabled = (snap.get("data") as? Map<*, *>)?.get("adult_confirmed") == true
                    // Re-filters the list already shown once the premium and adult flags change;
                    // before setupUi there is nothing to filter.
                    if (::canaisAdapter.isInitialized) applyFilters()
                    if (!isPremium) {
                        adView.visibility = View.VISIBLE
                        val adRequest = AdRequest.Builder().build()
                        adView.loadAd(adRequest)
                    } else {
                        adView.visibility = View.GONE
                    }
                }
                .addOnFailureListener {
                    // On a failed read the banner stays hidden and both flags keep their defaults
                    // of false.
                    adView.visibility = View.GONE
                }
        } else {
            // Não logado: exibe anúncios normalmente
            adView.visibility = View.VISIBLE
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        }

        // Seleciona a aba ativa
        binding.bottomNav.selectedItemId = R.id.nav_canais
        // Each other tab starts its activity and finishes this one, so tab switches do not pile
        // activities on the back stack; returning true marks the item selected.
        binding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                    true
                }
                R.id.nav_filmes -> {
                    startActivity(Intent(this, FilmesActivity::class.java))
                    finish()
                    true
                }
                R.id.nav_canais -> {
                    true
                }
                else -> false
            }
        }

        // Recarrega os dados ao puxar a lista para baixo
        binding.swipeRefresh.setOnRefreshListener {
            loadData()
            // loadData only starts asynchronous reads, so the spinner is stopped before the new
            // data arrives.
            binding.swipeRefresh.isRefreshing = false
        }

        loadData()
    }

    /**
     * Carrega categorias e canais do Firestore e configura a UI.
     */
    fun loadData() {
        android.util.Log.d("CanaisActivityLog", "Iniciando loadData()")
        val db = FirebaseFirestore.getInstance()
        // Both reads start here so they run in parallel. The channels listener is attached only
        // inside the category callbacks, so categories is always assigned before setupUi reads it.
        val categoriesTask = db.collection("config").document("channel_categories").get()
        val channelsTask = db.collection("config").document("channels").get()
        categoriesTask
            .addOnSuccessListener { catSnap ->
                val catRawList = catSnap.get("categoriesData") as? List<*> ?: emptyList<Any>()
                categories = catRawList.mapNotNull { item ->
                    val m = item as? Map<*, *> ?: return@mapNotNull null
                    val id = m["id"] as? String ?: return@mapNotNull null
                    val name = m["name"] as? String ?: id
                    val adult = m["isAdult"] as? Boolean ?: (m["adult"] as? Boolean) ?: false
                    ChannelCategory(id, name, adult)
                }
                android.util.Log.d("CanaisActivityLog", "Categorias: ${categories.map { it.name }}")
                // Only a success listener is attached, so if the channels read fails setupUi is
                // not called and the screen stays as it was.
                channelsTask.addOnSuccessListener { chSnap ->
                    val canaisList = parseChannels(chSnap.get("channelsData"))
                    android.util.Log.d("CanaisActivityLog", "Canais parseados: ${canaisList.size}")
                    allCanais = canaisList
                    setupUi()
                }
            }
            .addOnFailureListener { e ->
                android.util.Log.e("CanaisActivityLog", "Falha ao carregar: ${e.message}", e)
                // Sem categorias, ainda carrega os canais
                categories = emptyList()
                channelsTask.addOnSuccessListener { chSnap ->
                    allCanais = parseChannels(chSnap.get("channelsData"))
                    setupUi()
                }
            }
    }

    /**
     * Configura grids, lista e adaptador de canais e filtros.
     */
    fun setupUi() {
        // Configura grid responsivo (2 colunas em smartphones, 3–4 colunas em tablets)
        val columns = run {
            val dm = resources.displayMetrics
            val widthDp = dm.widthPixels / dm.density
            when {
                widthDp >= 900f -> 4
                widthDp >= 600f -> 3
                else -> 2
            }
        }
        binding.recycler.layoutManager = GridLayoutManager(this, columns)
        // Starts from the full list before the category narrowing below.
        canais = allCanais
        // A category chosen before a reload keeps filtering the reloaded channels, as its chip stays checked.
        categories.firstOrNull { it.name == selectedCategory }?.let { c -> canais = allCanais.filter { it.categoryId == c.id } }
        // Controle de seleção de canal
        val isSelect = intent.getBooleanExtra("select_mode", false)
        // Created empty; applyFilters below fills it.
        canaisAdapter = MediaListAdapter(
            mutableListOf(),
            onClick = { item ->
                val canal = item as Channel
                if (isSelect) {
                    val data = Intent().apply {
                        putExtra("selected_id", canal.id)
                        putExtra("selected_name", canal.name)
                        putExtra("selected_category", canal.categoryName)
                    }
                    // The caller gets the channel's id, name and category name as extras.
                    setResult(RESULT_OK, data)
                    finish()
                } else {
                    val intent = Intent(this, PlayerActivity::class.java).apply {
                        putExtra("id", canal.id)
                        putExtra("title", canal.name)
                        // Only the first stream URL is passed; a channel without URLs sends null.
                        putExtra("streamUrl", canal.streamUrls.firstOrNull())
                        putExtra("category", canal.categoryName)
                        putExtra("logoUrl", canal.logoUrl)
                        putExtra("type", "channel")
                    }
                    startActivity(intent)
                }
            },
            onFavorite = { canal ->
                FavoritesStore.toggle(this, (canal as Channel).id)
                applyFilters()
            }
        )
        binding.recycler.adapter = canaisAdapter
        applyFilters()
        // Filtro de busca
        binding.searchInput.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                query = s?.toString()
                applyFilters()
            }
        })
        // Configura os chips de categorias
        val chipGroup = binding.root.findViewById<com.google.android.material.chip.ChipGroup>(R.id.chipGroup)
        // Cleared first so that a reload after a swipe does not add a second set of chips.
        chipGroup.removeAllViews()
        val categoryNames = listOf("Todos") + categories.map { it.name }
        for (name in categoryNames) {
            val chip = com.google.android.material.chip.Chip(this, null).apply {
                text = name
                isCheckable = true
                // The chip of the category chosen before a reload comes back checked.
                isChecked = name == selectedCategory
                isClickable = true
            }
            chipGroup.addView(chip)
        }
        chipGroup.isSingleSelection = true
        if (chipGroup.checkedChipId == View.NO_ID && chipGroup.childCount > 0) {
            val firstChip = chipGroup.getChildAt(0)
            if (firstChip is com.google.android.material.chip.Chip) {
                firstChip.isChecked = true
            }
        }
        chipGroup.setOnCheckedStateChangeListener { group, ids ->
            val checkedId = ids.firstOrNull() ?: return@setOnCheckedStateChangeListener
            val chip = group.findViewById<com.google.android.material.chip.Chip>(checkedId)
            CanaisCallback(this).onCheckedChanged(group, ids)
        }
    }

    /** After the adult confirmation is stored: the chosen category is shown, adult channels included. */
    fun loadAndDisplayChannelsInternal(categoryName: String, category: ChannelCategory) {
        // Sets only the adult flag; applyFilters still also needs premiumEnabled to let adult
        // channels through.
        adultContentEnabled = true
        binding.adultOverlay.visibility = View.GONE
        selectedCategory = categoryName
        // Channels are matched by category id, not by the displayed name.
        canais = allCanais.filter { it.categoryId == category.id }
        applyFilters()
    }

    /**
     * Aplica filtros de disponibilidade, adulto/premium e busca, e ordena favoritos primeiro.
     */
    fun applyFilters() {
        // canais disponíveis
        val available = canais.filter { it.isAvailable }

        // respeita adulto e premium
        val adultCatIds = categories.filter { it.isAdult }.map { it.id }.toSet()
        var list = if (premiumEnabled && adultContentEnabled) {
            available
        } else {
            // A channel is dropped if it is adult itself or belongs to an adult category, for
            // example a non-adult channel whose categoryId is in adultCatIds.
            available.filter { !it.isAdult && !adultCatIds.contains(it.categoryId) }
        }
        android.util.Log.d(
            "CanaisActivityLog",
            "filteredAndSorted: total=${canais.size}, available=${available.size}, adultCats=${adultCatIds.size}" +
                ", premium=$premiumEnabled, adultConfirmed=$adultContentEnabled, afterAdultFilter=${list.size}"
        )

        // busca por nome
        val q = binding.searchInput.text?.toString() ?: ""
        if (q.isNotBlank()) {
            // Case-insensitive substring match: "news" keeps "World News".
            list = list.filter { it.name.contains(q, ignoreCase = true) }
        }
        android.util.Log.d("CanaisActivityLog", "filteredAndSorted: search='$q', result=${list.size}")

        // favoritos primeiro, na ordem em que foram salvos
        val favorites = FavoritesStore.getFavorites(this)
        if (favorites.isNotEmpty()) {
            // If an id appears twice, associate keeps its last position.
            val favIndex = favorites.withIndex().associate { it.value to it.index }
            // Position in the saved favorites decides the order, e.g. ["b", "a"]
            // puts b, then a. Non-favorites get Int.MAX_VALUE and follow, sorted by lowercase
            // name. With no favorites, the Firestore order is kept unsorted.
            list = list.sortedWith(compareBy({ favIndex[it.id] ?: Int.MAX_VALUE }, { it.name.lowercase() }))
        }

        // The adapter receives the final list on every call, replacing what it showed.
        canaisAdapter.setItems(list)
    }

    /**
     * Parser genérico de canais compatível com diferentes estruturas.
     */
    companion object {
        const val DEFAULT_FLAG = 0
        const val DEFAULT_INDEX = 0

    /**
     * Defined in the companion object, so it needs no activity instance and has no access to the
     * activity's fields.
     */
    fun parseChannels(raw: Any?): List<Channel> {
        if (raw == null) {
            android.util.Log.w("CanaisActivityLog", "parseChannels: raw nulo")
            return emptyList()
        }
        if (raw !is List<*>) {
            android.util.Log.w("CanaisActivityLog", "parseChannels: esperado List, veio ${raw::class.java.simpleName}")
            return emptyList()
        }
        android.util.Log.d("CanaisActivityLog", "parseChannels: recebidos ${raw.size} itens do Firestore")
        val result = ArrayList<Channel>()
        // índice conta apenas os canais aceitos
        var idx = 0
        for (item in raw) {
            // Entries that are not maps or have no string id are skipped and do not advance idx.
            val map = item as? Map<*, *> ?: continue
            val id = map["id"] as? String ?: continue
            val name = map["name"] as? String ?: id
            val logo = map["logoUrl"] as? String ?: ""
            // Stream URLs come from the first non-null of streamUrls, urls, streams and stream.
            val urlsRaw = map["streamUrls"] ?: map["urls"] ?: map["streams"] ?: map["stream"]
            val urls = when (urlsRaw) {
                is List<*> -> urlsRaw.filterIsInstance<String>().map { it.trim() }.filter { it.isNotBlank() }
                is String -> urlsRaw.split('\n', ',', ';').map { it.trim() }.filter { it.isNotBlank() }
                else -> emptyList()
            }
            val catId = map["categoryId"] as? String ?: ""
            val catName = map["categoryName"] as? String ?: ""
            // Each flag prefers the isX key, then the short key; premium and adult default to
            // false, availability to true.
            val isPrem = (map["isPremium"] as? Boolean) ?: (map["premium"] as? Boolean) ?: false
            val isAvail = (map["isAvailable"] as? Boolean) ?: (map["available"] as? Boolean) ?: true
            val isAdult = (map["isAdult"] as? Boolean) ?: (map["adult"] as? Boolean) ?: false
            result.add(Channel(id, name, logo, urls, catId, catName, isPrem, isAvail, isAdult))
            // Only the first five accepted channels are logged, to keep the log short.
            if (idx < 5) android.util.Log.d("CanaisActivityLog", "canal[$idx]: id=$id, name=$name, urls=${urls.size}, available=$isAvail, premium=$isPrem")
            idx++
        }
        android.util.Log.d("CanaisActivityLog", "parseChannels: result ${result.size} canais")
        return result
    }
    }
}
