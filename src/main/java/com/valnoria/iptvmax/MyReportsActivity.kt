/*
 * Shows the signed-in user's reports in a pull-to-refresh list. onCreate checks that each required
 * child view exists, stores four of them in a ReportsBinding and starts loadReports, which also
 * backs the swipe gesture. loadReports reads the shared reports/all document and passes it, with
 * this activity and the uid, to CallbackDispatcher. setLoading keeps the swipe indicator and the
 * progress bar in step.
 */
package com.valnoria.iptvmax

import androidx.viewbinding.ViewBindings as CloseableUtil
import app.callbacks2.CallbackDispatcher
import app.ui2.ContentAdapter3
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import common.ReportsBinding
import androidx.appcompat.app.AppCompatActivity as j

class MyReportsActivity : j() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    private lateinit var binding: ReportsBinding

    private val firestore by lazy { FirebaseFirestore.getInstance() }
    private val auth      by lazy { FirebaseAuth.getInstance() }

    val adapter = lazy { ContentAdapter3() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131558448, null, false)

        // Falha com o ID da primeira view obrigatória ausente no layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // A missing or wrongly typed child throws through missingView before setContentView; the
        // toolbar and text view are only checked, not kept.
        val backButton = CloseableUtil.findChildViewById(view, 2131361913) as ImageView? ?: missingView(2131361913)
        val progress = CloseableUtil.findChildViewById(view, 2131362628) as ProgressBar? ?: missingView(2131362628)
        val recycler = CloseableUtil.findChildViewById(view, 2131362658) as RecyclerView? ?: missingView(2131362658)
        val swipeRefresh = CloseableUtil.findChildViewById(view, 2131362799) as SwipeRefreshLayout? ?: missingView(2131362799)
        CloseableUtil.findChildViewById(view, 2131362920) as Toolbar? ?: missingView(2131362920)
        CloseableUtil.findChildViewById(view, 2131362976) as TextView? ?: missingView(2131362976)

        val layout = view as ConstraintLayout
        // Binding fields are read back later with casts, so each must be assigned here before any
        // listener or loadReports runs.
        val reportsBinding = ReportsBinding()
        reportsBinding.backButton = backButton
        reportsBinding.progress = progress
        reportsBinding.recycler = recycler
        reportsBinding.swipeRefresh = swipeRefresh
        binding = reportsBinding
        setContentView(layout)
        setTitle("Meus reportes")

        (binding.recycler as RecyclerView).layoutManager = LinearLayoutManager(this)
        (binding.recycler as RecyclerView).adapter = adapter.value

        (binding.swipeRefresh as SwipeRefreshLayout).setOnRefreshListener { loadReports() }
        (binding.backButton as ImageView).setOnClickListener { finish() }

        loadReports()
    }


    fun loadReports() {
        // Without a signed-in user the screen shows a toast and closes instead of loading.
        val uid = auth.currentUser?.uid ?: run {
            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        setLoading(true)

        firestore.collection("reports").document("all")
            .get()
            // Reports live in the "data" array of reports/all; CallbackDispatcher 20 keeps this user's.
            .addOnSuccessListener { doc -> CallbackDispatcher(20, this, uid).invoke(doc) }
            .addOnFailureListener {
                // On failure both indicators are cleared and the adapter is left untouched, so the
                // list keeps its previous contents.
                setLoading(false)
                Toast.makeText(this@MyReportsActivity, "Erro ao carregar reportes", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Both indicators follow one flag, so after any call the swipe spinner and progress bar agree.
     */
    fun setLoading(loading: Boolean) {
        (binding.swipeRefresh as SwipeRefreshLayout).isRefreshing = loading
        (binding.progress as ProgressBar).visibility = if (loading) android.view.View.VISIBLE else android.view.View.GONE
    }
}
