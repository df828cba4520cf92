/*
 * Runs a content search screen that can also act as a picker, returning one chosen item to the
 * activity that started it. onCreate inflates and checks the layout, builds the binding and sets
 * up two MediaListAdapters that share selectedItems, one for results and one for recent items. It
 * then attaches click, paging and bottom-navigation handlers and loads contents from ContentCache
 * or on a new thread. fetchPage sends the current query, type and category with a page number to a
 * Cloud Function derived from the Firebase project id. Recent items are stored as JSON in
 * SharedPreferences, at most five and newest first, and are shown only while the search box and
 * the local results are both empty.
 */
package com.valnoria.iptvmax

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import app.callbacks2.ClickDispatcher
import app.callbacks2.MultiplexedCallback
import app.callbacks2.PagingScrollListener
import app.callbacks2.ResultClickHandler
import app.callbacks2.SearchScreenRunnable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valnoria.iptvmax.model.ContentItem
import app.chat.ContentCache
import app.chat.ContentsLoader
import app.callbacks.CallbackDispatcher as ContentsCallback
import app.ui.listeners.ClickDispatcher as ClickActionListener
import app.downloads.ui.MediaListAdapter
import org.json.JSONObject
import app.tasks3.DeferredTask as BackgroundTask
import androidx.viewbinding.ViewBindings as CloseableUtil
import okhttp3.OkHttpClient
import views.CanaisBinding

class SearchActivity : BaseActivity() {
    companion object {
        const val INITIAL_VALUE = 0
        /**
         * Devolve a menção selecionada para a Activity chamadora; o pôster só é enviado quando informado.
         */
        fun returnSelectedMention(
            intent: Intent,
            type: String,
            item: ContentItem,
            activity: SearchActivity,
            posterUrl: String?
        ) {
            intent.putExtra("mentionType", type)
            intent.putExtra("mentionId", item.tmdbId.toString())
            intent.putExtra("mentionTitle", item.title)
            if (!posterUrl.isNullOrBlank()) {
                intent.putExtra("mentionPosterUrl", posterUrl)
            }
            activity.setResult(RESULT_OK, intent)
            activity.finish()
        }
        /**
         * Does the same as returnSelectedMention: same extras, same result code, and it also
         * finishes the activity.
         */
        fun returnSelectedMentionAgain(
            intent: Intent,
            type: String,
            item: ContentItem,
            activity: SearchActivity,
            posterUrl: String?
        ) {
            intent.putExtra("mentionType", type)
            intent.putExtra("mentionId", item.tmdbId.toString())
            intent.putExtra("mentionTitle", item.title)
            if (!posterUrl.isNullOrBlank()) {
                intent.putExtra("mentionPosterUrl", posterUrl)
            }
            activity.setResult(RESULT_OK, intent)
            activity.finish()
        }
        
        /**
         * Normaliza texto para busca (remove acentos, pontuação e símbolos, lowercase e trim).
         */
        fun normalizeQuery(text: String?): String {
            if (text.isNullOrBlank()) return ""

            var normalized = java.text.Normalizer
                .normalize(text, java.text.Normalizer.Form.NFD)
                .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
            normalized = normalized.replace("[\\p{Punct}]".toRegex(), " ")
            normalized = normalized.replace("[^\\p{L}\\p{N}]+".toRegex(), " ")
            normalized = normalized.lowercase()
            normalized = normalized.trim()
            normalized = normalized.replace("\\s+".toRegex(), " ")
            return normalized
        }
    }

    lateinit var binding: CanaisBinding
    lateinit var adapter: MediaListAdapter
    lateinit var recentAdapter: MediaListAdapter
    var results: List<ContentItem>? = null
    /**
     * Sent as pageSize in every request body, so each page asks for 20 items.
     */
    val pageSize = 20
    var currentPage = 0

    // Estados simples
    val recentItems = ArrayList<ContentItem>()
    /**
     * Read by updateEmptyState and onResume; recent items are only shown while this is empty.
     */
    var localResults: List<ContentItem> = emptyList()
    var totalResults = 0
    val httpClient = OkHttpClient()

    val auth by lazy { FirebaseAuth.getInstance() }
    val firestore by lazy { FirebaseFirestore.getInstance() }
    /**
     * fetchPage reads these three fields each time it builds a request body, so they must be set
     * before a page is fetched. The defaults are an empty query, "Ambos" and "Todas".
     */
    var currentQuery: String = ""
    var currentType: String = "Ambos"
    var currentCategory: String = "Todas"
    /**
     * The same map instance is handed to both the results adapter and the recents adapter.
     */
    val selectedItems: LinkedHashMap<Int, List<String>> = LinkedHashMap()
    val gson by lazy { Gson() }

    var pendingPage = 0



    fun fetchPage(page: Int, onResult: (List<ContentItem>, Int) -> Unit) {
        // FirebaseApp.getInstance throws when no default app is initialised. That case and a blank
        // project id both post SearchScreenRunnable of kind 0 to the UI thread and skip the
        // request.
        val projectId = try { FirebaseApp.getInstance().options.projectId } catch (e: Exception) { null }
        if (projectId.isNullOrBlank()) {
            runOnUiThread(SearchScreenRunnable(this, 0))
            return
        }
        
        // The function host is built from the configured project id, so requests go to whichever
        // Firebase project the app is set up with.
        val base = "https://us-central1-$projectId.cloudfunctions.net/searchContents"

        // Textos entram escapados para manter o JSON válido
        val json = buildString {
            append("{")
            // JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and
            // control characters, while page and pageSize go in as bare numbers. With the
            // defaults, page 2 gives
            // {"query":"","type":"Ambos","category":"Todas","page":2,"pageSize":20}.
            append("\"query\":").append(JSONObject.quote(currentQuery)).append(",")
            append("\"type\":").append(JSONObject.quote(currentType)).append(",")
            append("\"category\":").append(JSONObject.quote(currentCategory)).append(",")
            append("\"page\":").append(page).append(",")
            append("\"pageSize\":").append(pageSize)
            append("}")
        }

        // The URL, body and onResult go to BackgroundTask on a new thread, so fetchPage returns
        // before any result arrives, and each call starts its own thread.
        Thread(BackgroundTask(base, json, this, onResult, 5)).start()
    }

    private val RECENT_KEY = "items"
    private val RECENT_LIMIT = 5

    fun loadRecents(): ArrayList<ContentItem> {
        val prefs = getSharedPreferences("search_recent", MODE_PRIVATE)
        // A missing key, a stored JSON null and unreadable JSON all end in a new empty list; only
        // the last one also logs a warning.
        val json = prefs.getString(RECENT_KEY, null) ?: return ArrayList()
        return try {
            // The anonymous TypeToken keeps the List<ContentItem> element type at runtime, so Gson
            // builds ContentItem objects instead of generic maps.
            val type = object : TypeToken<List<ContentItem>>() {}.type
            ArrayList(gson.fromJson<List<ContentItem>>(json, type) ?: emptyList())
        } catch (e: Exception) {
            Log.w("SearchActivity", "Falha ao ler recents: ${e.message}")
            ArrayList()
        }
    }

    /**
     * Reads the stored list, changes it and writes it back. With [A,B,C,D,E] stored, saving C
     * gives [C,A,B,D,E], and saving a new F gives [F,A,B,C,D].
     */
    fun saveRecent(item: ContentItem) {
        try {
            val list = loadRecents()
            // Remover existente com mesmo id
            val idx = list.indexOfFirst { it.tmdbId == item.tmdbId }
            if (idx >= 0) list.removeAt(idx)
            // Inserir no topo
            list.add(0, item)
            // Cortar em 5
            while (list.size > RECENT_LIMIT) list.removeAt(list.lastIndex)
            // Salvar
            val json = gson.toJson(list)
            // apply queues the write and returns at once. Any exception while reading, serialising
            // or editing is logged, and that save is dropped.
            getSharedPreferences("search_recent", MODE_PRIVATE).edit().putString(RECENT_KEY, json).apply()
        } catch (e: Exception) {
            Log.w("SearchActivity", "Falha ao salvar recent: ${e.message}")
        }
    }

    /**
     * The empty text, the recent list and its title are shown together only when there are no
     * local results, the search box normalises to "", and recents is not empty; otherwise all
     * three are hidden. A box holding only "  ?! " counts as empty, because normalizeQuery strips
     * it to "".
     */
    fun updateEmptyState(recents: List<ContentItem>) {
        val emptyTextView: TextView = binding.emptyText
        val recentRecyclerView: RecyclerView = binding.recentList
        val recentTitleView: TextView = binding.recentTitle
        val searchInput = binding.searchInput
        val query = normalizeQuery(searchInput.text?.toString())
        
        if (localResults.isEmpty() && query.isEmpty() && recents.isNotEmpty()) {
            emptyTextView.visibility = View.VISIBLE
            recentRecyclerView.visibility = View.VISIBLE
            recentTitleView.visibility = View.VISIBLE
            recentAdapter.setItems(recents)
        } else {
            emptyTextView.visibility = View.GONE
            recentRecyclerView.visibility = View.GONE
            recentTitleView.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Before each lookup, id is set to the resource id being checked, so the exception at the
        // end names the first missing view.
        val view = layoutInflater.inflate(2131558459, null, false)
        var id = 2131361932
        val bottomNav = CloseableUtil.findChildViewById<BottomNavigationView>(view, 2131361932)
        if (bottomNav != null) {
            id = 2131361997
            // This button, the rv list and both spinners are only checked for presence here; none
            // of them is passed to the binding.
            if (CloseableUtil.findChildViewById<Button>(view, 2131361997) != null) {
                id = 2131362199
                val searchInput = CloseableUtil.findChildViewById<EditText>(view, 2131362199)
                if (searchInput != null) {
                    id = 2131362633
                    val progressBar = CloseableUtil.findChildViewById<ProgressBar>(view, 2131362633)
                    if (progressBar != null) {
                        id = 2131362665
                        val recentList = CloseableUtil.findChildViewById<RecyclerView>(view, 2131362665)
                        if (recentList != null) {
                            id = R.id.rv
                            if (CloseableUtil.findChildViewById<RecyclerView>(view, R.id.rv) != null) {
                                id = 2131362750
                                if (CloseableUtil.findChildViewById<Spinner>(view, 2131362750) != null) {
                                    id = 2131362752
                                    if (CloseableUtil.findChildViewById<Spinner>(view, 2131362752) != null) {
                                        id = 2131362971
                                        val firstLabel = CloseableUtil.findChildViewById<TextView>(view, 2131362971)
                                        if (firstLabel != null) {
                                            id = 2131362972
                                            val secondLabel = CloseableUtil.findChildViewById<TextView>(view, 2131362972)
                                            if (secondLabel != null) {
                                                id = 2131362973
                                                val thirdLabel = CloseableUtil.findChildViewById<TextView>(view, 2131362973)
                                                if (thirdLabel != null) {
                                                    // The root is cast directly to ConstraintLayout, so
                                                    // a layout with a different root type would throw
                                                    // ClassCastException.
                                                    val layout = view as ConstraintLayout
                                                    binding = CanaisBinding(
                                                        layout, bottomNav, searchInput, progressBar, recentList,
                                                        firstLabel, secondLabel, thirdLabel
                                                    )
                                                    setContentView(layout)
                                                    // Defaults to false when the launching intent lacks
                                                    // the extra. The same value goes to both click
                                                    // handlers.
                                                    val selectMode: Boolean = intent.getBooleanExtra("select_mode", false)
                                                    // The results adapter uses handler kind 0 and the
                                                    // recents adapter uses kind 1; both receive the same
                                                    // selectedItems map.
                                                    adapter = MediaListAdapter(selectedItems, ResultClickHandler(this, selectMode, 0))
                                                    val recyclerView: RecyclerView = findViewById(R.id.rv)
                                                    recyclerView.setLayoutManager(LinearLayoutManager(this))
                                                    recyclerView.setAdapter(adapter)



                                                    // Read once at creation; the ClickDispatcher of kind
                                                    // 9 receives the user as it was at this moment.
                                                    var currentUser: FirebaseUser? = auth.getCurrentUser()
                                                    val recentRecyclerView: RecyclerView = binding.recentList
                                                    recentRecyclerView.setLayoutManager(LinearLayoutManager(this))
                                                    recentAdapter = MediaListAdapter(selectedItems, ResultClickHandler(this, selectMode, 1))
                                                    recentRecyclerView.setAdapter(recentAdapter)
                                                    val recentsList: ArrayList<ContentItem> = loadRecents()
                                                    // recentAdapter is assigned just above;
                                                    // updateEmptyState needs it before it can hand over
                                                    // the stored recents.
                                                    updateEmptyState(recentsList)
                                                    val resultClearRecentButton: TextView = binding.recentTitle
                                                    resultClearRecentButton.setOnClickListener(ClickActionListener(this, 15))

                                                    binding.userActionText.setOnClickListener(ClickDispatcher(9, currentUser, this))
                                                    // Only the results list gets the paging listener;
                                                    // the recents list has none.
                                                    recyclerView.addOnScrollListener(PagingScrollListener(this, 1))
                                                    val onFinished = ContentsCallback(this, 18)
                                                    // If ContentCache already holds contents, the
                                                    // callback runs right away on the main thread.
                                                    // Otherwise ContentsLoader runs on a new thread with
                                                    // the same callback instance.
                                                    val cached = ContentCache.contents

                                                    if (cached != null) {
                                                        onFinished.invoke(cached)
                                                    } else {
                                                        Thread(ContentsLoader(this, onFinished)).start()
                                                    }
                                                    // The search tab is selected before the item
                                                    // listener is attached, so this selection is not
                                                    // routed through MultiplexedCallback.
                                                    binding.bottomNav.selectedItemId = R.id.navigation_search
                                                    binding.bottomNav.setOnItemSelectedListener(MultiplexedCallback(this, 0))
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
        // Reached only when one of the nested lookups returned null; id names that view.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    /**
     * On every resume, recents are read from SharedPreferences again, so the latest saveRecent
     * calls show up. When there is a query or local results, the empty-state views are hidden
     * without reading storage.
     */
    override fun onResume() {
        super.onResume()
        
        val normalizedQuery = normalizeQuery(binding.searchInput.text?.toString())
        if (localResults.isEmpty() && normalizedQuery.isEmpty()) {
            updateEmptyState(loadRecents())
        } else {
            // Esconder estados vazios imediatamente
            binding.emptyText.visibility = View.GONE
            binding.recentList.visibility = View.GONE
            binding.recentTitle.visibility = View.GONE
        }
    }

}
