package com.valnoria.iptvmax

import app.downloads.ui.MediaListAdapter
import helpers.CloseableUtil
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
import java.util.Locale

class MyOrdersActivity : j() {
    private lateinit var binding: DataRefresher
    
    lateinit var recycler: RecyclerView
    private lateinit var swipe: SwipeRefreshLayout
    lateinit var progress: ProgressBar
    private lateinit var fab: FloatingActionButton
    private lateinit var adapter: MediaListAdapter
    
    private lateinit var spinnerTypeUser: Spinner
    private lateinit var spinnerStatusUser: Spinner
    private lateinit var spinnerSortUser: Spinner
    val auth: FirebaseAuth by lazy { FirebaseAuth.getInstance() }
    private val firestore by lazy { FirebaseFirestore.getInstance() }
    
    private var orders = listOf<MediaItem>()
    
    private var firstLoad = true
    private lateinit var adManager: RewardedAdGate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131558447, null, false)

        // Falha com o ID da primeira view obrigatória ausente no layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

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
            startActivity(android.content.Intent(this, RequestContentActivity::class.java)) 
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

        val spinnerListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                applyFilters()
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        }
        spinnerTypeUser.onItemSelectedListener = spinnerListener
        spinnerStatusUser.onItemSelectedListener = spinnerListener
        spinnerSortUser.onItemSelectedListener = spinnerListener

        adManager = RewardedAdGate.getInstance(this)
        adManager.loadAd()

        checkAdmin { isAdmin ->
            adapter.showDelete = isAdmin
            adapter.notifyDataSetChanged()
        }

        loadOrders()
    }

    fun loadOrders() {
        val uid = auth.currentUser?.uid ?: return

        progress.visibility = android.view.View.VISIBLE
        getFirestore().collection("pedidos").document("all").get()
            .addOnCompleteListener { t ->
                progress.visibility = android.view.View.GONE
                swipe.isRefreshing = false
                if (t.isSuccessful) {
                    val doc = t.result
                    val items = mutableListOf<MediaItem>()
                    (doc?.data?.get("movies") as? List<Map<String, Any?>>)?.let { l ->
                        for (m in l) {
                            if (m["uid"] == uid) {
                                items += MediaItem(
                                    title = m["title"]?.toString() ?: "",
                                    type = "movie",
                                    orderId = (m["orderId"] as? Number)?.toLong() ?: 0L,
                                    orderStatus = m["status"]?.toString() ?: "pending",
                                    orderTimestamp = (m["timestamp"] as? Number)?.toLong() ?: 0L,
                                    votes = (m["votes"] as? Number)?.toLong() ?: 0L
                                )
                            }
                        }
                    }
                    (doc?.data?.get("series") as? List<Map<String, Any?>>)?.let { l ->
                        for (m in l) {
                            if (m["uid"] == uid) {
                                items += MediaItem(
                                    title = m["title"]?.toString() ?: "",
                                    type = "series",
                                    orderId = (m["orderId"] as? Number)?.toLong() ?: 0L,
                                    orderStatus = m["status"]?.toString() ?: "pending",
                                    orderTimestamp = (m["timestamp"] as? Number)?.toLong() ?: 0L,
                                    votes = (m["votes"] as? Number)?.toLong() ?: 0L
                                )
                            }
                        }
                    }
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
                "filme" -> item.type == "movie"
                "série" -> item.type == "series"
                else -> true
            }
            val statusMatch = when(statusFilter) {
                "pendente" -> item.orderStatus == "pending" || item.orderStatus == "Pendente"
                "adicionado" -> item.orderStatus == "Adicionado" || item.orderStatus == "added"
                "negado" -> item.orderStatus == "Negado" || item.orderStatus == "denied"
                else -> true
            }
            typeMatch && statusMatch
        }

        filtered = when(sortFilter) {
            "Mais antigos" -> filtered.sortedBy { it.orderTimestamp }
            "A-Z" -> filtered.sortedBy { it.title.lowercase() }
            "Z-A" -> filtered.sortedByDescending { it.title.lowercase() }
            "Mais impulsionados" -> filtered.sortedByDescending { it.votes }
            else -> filtered.sortedByDescending { it.orderTimestamp } // Default: Mais recentes
        }

        adapter.data = filtered
        adapter.notifyDataSetChanged()
    }

    fun boostOrder(item: MediaItem) {
        adManager.showAd(
            this,
            onRewardEarned = {
                updateOrder(item.orderId.toInt(), { success -> if (success) loadOrders() }, item.type)
            },
            onAdDismissed = {}
        )
    }

    fun checkAdmin(l: (Boolean) -> Unit) {
        val uid = auth.currentUser?.uid ?: return l(false)
        getFirestore().collection("users").document(uid).get()
            .addOnSuccessListener { doc -> 
                l(doc?.getBoolean("is_admin") == true) 
            }
            .addOnFailureListener { l(false) }
    }

    fun getFirestore(): FirebaseFirestore {
        return firestore
    }

    // Atualiza o pedido dentro de uma transação no documento "pedidos/all"
    fun updateOrder(orderId: Int, callback: (Boolean) -> Unit, type: String) {
        val reference = getFirestore().collection("pedidos").document("all")
        getFirestore().runTransaction { transaction ->
            val field = if (type == "series") "series" else "movies"
            val entries = (transaction.get(reference).get(field) as? List<Map<String, Any?>>)
                ?.map { it.toMutableMap() } ?: emptyList()
            entries.firstOrNull { (it["orderId"] as? Number)?.toInt() == orderId }?.let { entry ->
                entry["votes"] = ((entry["votes"] as? Number)?.toLong() ?: 0L) + 1
            }
            transaction.update(reference, field, entries)
            null
        }
            .addOnSuccessListener { callback(true) }
            .addOnFailureListener { callback(false) }
    }

    companion object { const val DEFAULT_VALUE = 0 }
}
