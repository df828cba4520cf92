/*
 * Lists the signed-in user's content requests, lets them filter and sort the list, and lets them
 * watch a rewarded ad to boost one. onCreate checks the inflated views and wires the list, three
 * filter spinners, refresh and back. It then starts loadOrders, while checkAdmin runs alongside
 * and toggles the adapter's delete control. loadOrders reads the shared pedidos/all document,
 * keeps the current user's entries and caches them in orders, and applyFilters builds the shown
 * list from that cache, so spinner changes never hit Firestore. A boost goes through the ad gate,
 * then a transaction on the same document, then a fresh loadOrders on success.
 */
package com.valnoria.iptvmax

import app.downloads.ui.MediaListAdapter
import androidx.viewbinding.ViewBindings as CloseableUtil
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import bindings.DataRefresher
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import androidx.appcompat.app.AppCompatActivity as j
import app.media.RewardedAdGate
import app.ui2.Pedido
import app.callbacks2.SearchDialogClickListener
import java.util.Locale

class MyOrdersActivity : j() {
    private lateinit var binding: DataRefresher
    
    lateinit var recycler: RecyclerView
    private lateinit var swipe: SwipeRefreshLayout
    lateinit var progress: ProgressBar
    private lateinit var fab: FloatingActionButton
    lateinit var adapter: MediaListAdapter
    
    private lateinit var spinnerTypeUser: Spinner
    private lateinit var spinnerStatusUser: Spinner
    private lateinit var spinnerSortUser: Spinner
    val auth = lazy { FirebaseAuth.getInstance() }
    val db by lazy { FirebaseFirestore.getInstance() }
    val clientLazy = lazy(app.callbacks2.DependencyFactory(8))
    
    /**
     * Unfiltered cache of the current user's requests, replaced whole by each successful
     * loadOrders and read by applyFilters; empty until the first load completes.
     */
    private var orders = listOf<Pedido>()
    
    var firstLoad = true
    lateinit var rewardedManager: RewardedAdGate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131558447, null, false)

        // Falha com o ID da primeira view obrigatória ausente no layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each lookup below only checks that the child exists with the expected type and throws
        // through missingView otherwise, so a layout lacking any of them fails before
        // setContentView; only the back button reference is kept.
        val backButton = CloseableUtil.findChildViewById(view, 2131361913) as ImageView? ?: missingView(2131361913)
        CloseableUtil.findChildViewById(view, 2131362281) as FloatingActionButton? ?: missingView(2131362281)
        CloseableUtil.findChildViewById(view, 2131362295) as LinearLayout? ?: missingView(2131362295)
        CloseableUtil.findChildViewById(view, 2131362628) as ProgressBar? ?: missingView(2131362628)
        CloseableUtil.findChildViewById(view, 2131362656) as RecyclerView? ?: missingView(2131362656)
        CloseableUtil.findChildViewById(view, 2131362745) as Spinner? ?: missingView(2131362745)
        CloseableUtil.findChildViewById(view, 2131362747) as Spinner? ?: missingView(2131362747)
        CloseableUtil.findChildViewById(view, 2131362749) as Spinner? ?: missingView(2131362749)
        CloseableUtil.findChildViewById(view, 2131362799) as SwipeRefreshLayout? ?: missingView(2131362799)
        CloseableUtil.findChildViewById(view, 2131362920) as Toolbar? ?: missingView(2131362920)
        CloseableUtil.findChildViewById(view, 2131362976) as TextView? ?: missingView(2131362976)

        val layout = view as ConstraintLayout
        binding = DataRefresher(layout, backButton)
        setContentView(layout)

        // After setContentView the same IDs are resolved again through the activity, which works
        // because the inflated view is now the content view.
        recycler = findViewById(2131362656)
        swipe = findViewById(2131362799)
        progress = findViewById(2131362628)
        fab = findViewById(2131362281)
        
        spinnerTypeUser = findViewById(2131362749)
        spinnerStatusUser = findViewById(2131362747)
        spinnerSortUser = findViewById(2131362745)

        recycler.layoutManager = LinearLayoutManager(this)
        adapter = MediaListAdapter { item -> boostOrder(item) }
        recycler.adapter = adapter

        (binding.backButton as ImageView).setOnClickListener { finish() }
        swipe.setOnRefreshListener { loadOrders() }
        
        fab.setOnClickListener { 
            SearchDialogClickListener(this, 1).onClick(it)
        }

        // Setup Filters
        spinnerTypeUser.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, listOf("Todos", "Filme", "Série")).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        spinnerStatusUser.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, listOf("Todos", "Pendente", "Adicionado", "Negado")).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        spinnerSortUser.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, listOf("Mais recentes", "Mais antigos", "A-Z", "Z-A", "Mais impulsionados")).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        // One listener is shared by all three spinners; any selection, including the one a spinner
        // reports when first laid out, reruns applyFilters over the cached orders, which then
        // simply shows an empty list.
        val spinnerListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                applyFilters()
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        }
        spinnerTypeUser.onItemSelectedListener = spinnerListener
        spinnerStatusUser.onItemSelectedListener = spinnerListener
        spinnerSortUser.onItemSelectedListener = spinnerListener

        // rewardedManager must be set before any boost, since boostOrder reads it; the ad is
        // requested here, before any row can be tapped.
        rewardedManager = RewardedAdGate.getInstance(this)
        rewardedManager.loadAd()

        // Admin status arrives asynchronously; a missing user or a failed read reports false,
        // hiding the delete control.
        checkAdmin { isAdmin ->
            adapter.showDelete = isAdmin
            adapter.notifyDataSetChanged()
        }

        loadOrders()
    }

    fun loadOrders() {
        // Without a signed-in user nothing is fetched and the list keeps what it showed before.
        val uid = auth.value.currentUser?.uid ?: return

        progress.visibility = android.view.View.VISIBLE
        // The whole shared document is read and filtered on the client; the progress bar and swipe
        // indicator are cleared whether the read succeeds or fails.
        getFirestore().collection("pedidos").document("all").get()
            .addOnCompleteListener { t ->
                progress.visibility = android.view.View.GONE
                swipe.isRefreshing = false
                if (t.isSuccessful) {
                    val doc = t.result
                    val items = mutableListOf<Pedido>()
                    // Requests are kept in the "data" array of pedidos/all (written by callbacks.ChatCallback kind 7).
                    (doc?.get("data") as? List<Map<String, Any?>>)?.let { l ->
                        for (m in l) {
                            // Only entries whose userId equals the uid are kept; missing fields
                            // take defaults, and numbers go through Number because Firestore may
                            // return Long or Double, so a stored contentId of 550 becomes Int 550
                            // and a missing boosts becomes 0.
                            if (m["userId"] == uid) {
                                items += Pedido(
                                    id = m["id"]?.toString() ?: "",
                                    mediaType = m["mediaType"]?.toString() ?: "movie",
                                    contentId = (m["contentId"] as? Number)?.toInt() ?: 0,
                                    userId = uid,
                                    createdAt = (m["createdAt"] as? Number)?.toLong() ?: 0L,
                                    status = m["status"]?.toString() ?: "pendente",
                                    title = m["title"]?.toString() ?: "",
                                    year = m["year"]?.toString(),
                                    posterPath = m["posterPath"]?.toString(),
                                    denialReason = m["denialReason"]?.toString(),
                                    boosts = (m["boosts"] as? Number)?.toInt() ?: 0
                                )
                            }
                        }
                    }
                    // The cache is replaced before filtering so the current spinner choices apply
                    // to the fresh data; on failure the previous cache and list stay as they were.
                    orders = items
                    applyFilters()
                } else {
                    Toast.makeText(this, "Erro ao carregar pedidos", Toast.LENGTH_SHORT).show()
                }
            }
    }

    fun applyFilters() {
        val typeFilter = (spinnerTypeUser.selectedItem as? String)?.lowercase(Locale.getDefault()) ?: "todos"
        val statusFilter = (spinnerStatusUser.selectedItem as? String)?.lowercase(Locale.getDefault()) ?: "todos"
        val sortFilter = (spinnerSortUser.selectedItem as? String) ?: "Mais recentes"

        var filtered = orders.filter { item ->
            val typeMatch = when(typeFilter) {
                "filme" -> item.mediaType == "movie"
                "série" -> item.mediaType != "movie"
                else -> true
            }
            val statusMatch = when(statusFilter) {
                "pendente" -> item.status == "pending" || item.status.equals("Pendente", ignoreCase = true)
                "adicionado" -> item.status.equals("Adicionado", ignoreCase = true) || item.status == "added"
                "negado" -> item.status.equals("Negado", ignoreCase = true) || item.status == "denied"
                else -> true
            }
            typeMatch && statusMatch
        }

        // The sort compares the original, non-lowercased labels; Mais recentes and a null
        // selection both fall to newest-first by createdAt. Titles are lowercased for A-Z and Z-A,
        // so Batman and avatar sort as avatar, Batman.
        filtered = when(sortFilter) {
            "Mais antigos" -> filtered.sortedBy { it.createdAt }
            "A-Z" -> filtered.sortedBy { it.title.orEmpty().lowercase() }
            "Z-A" -> filtered.sortedByDescending { it.title.orEmpty().lowercase() }
            "Mais impulsionados" -> filtered.sortedByDescending { it.boosts }
            else -> filtered.sortedByDescending { it.createdAt } // Default: Mais recentes
        }

        adapter.data = filtered
        adapter.notifyDataSetChanged()
    }

    /**
     * The first callback given to showRewarded adds one boost and reloads only if the transaction
     * succeeded; the second does nothing. Any mediaType other than movie is sent as series, which
     * updateOrderStatus turns into tv to match stored entries.
     */
    fun boostOrder(item: Pedido) {
        rewardedManager.showRewarded(
            this,
            {
                updateOrderStatus(item.contentId, { success -> if (success) loadOrders() }, if (item.mediaType == "movie") "movie" else "series")
            },
            {}
        )
    }

    /** Reports whether the user needs no ad before an action: an active premium (data.premium with a future premium_expiry). */
    fun checkAdFree(cb: (Any?) -> Unit) {
        // premium_expiry must be a Timestamp; a date stored in any other form counts as no
        // premium, and a failed read answers false.
        val uid = auth.value.currentUser?.uid ?: return cb(false)
        getFirestore().collection("users").document(uid).get()
            .addOnSuccessListener { doc ->
                val data = doc?.get("data") as? Map<*, *>
                val expiry = data?.get("premium_expiry") as? com.google.firebase.Timestamp
                cb(data?.get("premium") == true && expiry != null && expiry.toDate().time > System.currentTimeMillis())
            }
            .addOnFailureListener { cb(false) }
    }

    fun checkAdmin(l: (Boolean) -> Unit) {
        // Admin means data.role equals the string admin in the user's document; no user, a missing
        // field or a failed read all yield false.
        val uid = auth.value.currentUser?.uid ?: return l(false)
        getFirestore().collection("users").document(uid).get()
            .addOnSuccessListener { doc -> 
                l((doc?.get("data") as? Map<*, *>)?.get("role") == "admin")
            }
            .addOnFailureListener { l(false) }
    }

    fun getFirestore(): FirebaseFirestore {
        return db
    }

    // Atualiza o pedido dentro de uma transação no documento "pedidos/all"
    fun updateOrderStatus(orderId: Int, callback: (Boolean) -> Any?, type: String) {
        val reference = getFirestore().collection("pedidos").document("all")
        // The read of the array and its rewrite happen as one transaction, and Firestore may rerun
        // the block on contention, re-reading the array each time. At most one entry changes: the
        // first whose contentId equals orderId and whose mediaType and userId match, so boosts 2
        // becomes 3 and a missing boosts becomes 1; if none match, the entries are written back as
        // read.
        getFirestore().runTransaction { transaction ->
            val mediaType = if (type == "series" || type == "tv") "tv" else "movie"
            val uid = auth.value.currentUser?.uid
            val entries = (transaction.get(reference).get("data") as? List<Map<String, Any?>>)
                ?.map { it.toMutableMap() } ?: emptyList()
            entries.firstOrNull {
                (it["contentId"] as? Number)?.toInt() == orderId && it["mediaType"] == mediaType && it["userId"] == uid
            }?.let { entry ->
                entry["boosts"] = ((entry["boosts"] as? Number)?.toLong() ?: 0L) + 1
            }
            transaction.update(reference, "data", entries)
            null
        }
            .addOnSuccessListener { callback(true) }
            .addOnFailureListener { callback(false) }
    }

    companion object { const val DEFAULT_VALUE = 0 }
}
