/*
 * Shows grouped content reports stored in one shared Firestore document, and lets the user filter
 * them, sort them and change their status. onCreate inflates the layout and checks each required
 * child view in turn. It then builds the binding and, if a user is signed in, reads that user's
 * document and passes the snapshot to ReportsCallback. loadReports reads "reports/all" and passes
 * that snapshot to ReportsCallback as well, while applyFilters narrows and sorts the reports field
 * by the three spinners and submits the result to the adapter. updateReports runs a
 * ReportStatusTransaction on the same document, then filters again and reloads, and setLoading
 * ties the refresh indicator, progress bar and overlay to one flag.
 */
package com.valnoria.iptvmax

import app.ui2.ReportAdapter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.ArrayList
import java.util.Locale
import layouts.ActivityReportsBinding
import androidx.viewbinding.ViewBindings as CloseableUtil
import app.callbacks2.GroupedReport
import app.callbacks2.ReportsCallback
import app.callbacks2.ReportStatusTransaction

class ReportsActivity : BaseActivity() {

    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Assigned in onCreate only after every required view is found, so setLoading, applyFilters
     * and the callbacks that touch the views must not run before that point.
     */
    lateinit var binding: ActivityReportsBinding
    private val firestore by lazy { FirebaseFirestore.getInstance() }
    private val auth by lazy { FirebaseAuth.getInstance() }
    /**
     * Kept as a Lazy, so callers reach the adapter through adapter.value; the ReportAdapter and
     * its ReportsCallback of kind 1 are built on first access, not when the activity object is
     * constructed.
     */
    val adapter = lazy { ReportAdapter(ReportsCallback(this, 1)) }

    /**
     * Input of applyFilters. It starts empty, so filtering before any load submits an empty list
     * and shows the empty text.
     */
    var reports: List<GroupedReport> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is inflated without a parent. Before each lookup below, id is set to that
        // view's resource id, so if a lookup returns null, the exception at the end names the
        // first view that was missing.
        val view = layoutInflater.inflate(2131558458, null, false)
        var id = 2131362039
        val button = CloseableUtil.findChildViewById<Button>(view, 2131362039)
        if (button != null) {
            id = 2131362290
            // This view, the scroll view and the last TextView are only checked for presence; none
            // of them is passed to the binding.
            if (CloseableUtil.findChildViewById<LinearLayout>(view, 2131362290) != null) {
                id = 2131362291
                if (CloseableUtil.findChildViewById<HorizontalScrollView>(view, 2131362291) != null) {
                    id = 2131362628
                    val progressBar = CloseableUtil.findChildViewById<ProgressBar>(view, 2131362628)
                    if (progressBar != null) {
                        id = 2131362658
                        val recyclerView = CloseableUtil.findChildViewById<RecyclerView>(view, 2131362658)
                        if (recyclerView != null) {
                            id = 2131362740
                            val spinnerSort = CloseableUtil.findChildViewById<Spinner>(view, 2131362740)
                            if (spinnerSort != null) {
                                id = 2131362741
                                val spinnerStatus = CloseableUtil.findChildViewById<Spinner>(view, 2131362741)
                                if (spinnerStatus != null) {
                                    id = 2131362742
                                    val spinnerType = CloseableUtil.findChildViewById<Spinner>(view, 2131362742)
                                    if (spinnerType != null) {
                                        id = 2131362769
                                        val emptyText = CloseableUtil.findChildViewById<TextView>(view, 2131362769)
                                        if (emptyText != null) {
                                            id = 2131362770
                                            val loadingOverlay =
                                                CloseableUtil.findChildViewById<LinearLayout>(view, 2131362770)
                                            if (loadingOverlay != null) {
                                                id = 2131362799
                                                val swipeRefresh =
                                                    CloseableUtil.findChildViewById<SwipeRefreshLayout>(view, 2131362799)
                                                if (swipeRefresh != null) {
                                                    id = 2131362849
                                                    if (CloseableUtil.findChildViewById<TextView>(view, 2131362849) != null) {
                                                        // The root is cast directly to ConstraintLayout, so
                                                        // a layout with another root type would throw
                                                        // ClassCastException here.
                                                        val root = view as ConstraintLayout
                                                        binding = ActivityReportsBinding(
                                                            root, button, progressBar, recyclerView, spinnerSort,
                                                            spinnerStatus, spinnerType, emptyText, loadingOverlay,
                                                            swipeRefresh
                                                        )
                                                        setContentView(root)
                                                        title = "Reports"

                                                        val uid = auth.currentUser?.uid
                                                        // Without a signed-in user there is no uid to read a
                                                        // user document with, so the screen shows a toast
                                                        // and closes before any Firestore call is made.
                                                        if (uid == null) {
                                                            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
                                                            finish()
                                                            return
                                                        }
                                                        firestore.collection("users").document(uid).get()
                                                            // Role gate (data.role), list, spinners and refresh: ReportsCallback 0.
                                                            .addOnSuccessListener { ReportsCallback(this, 0).invoke(it) }
                                                            .addOnFailureListener {
                                                                // A failed read of the user document counts as no
                                                                // access: loading is cleared, a toast is shown and
                                                                // the activity closes.
                                                                setLoading(false)
                                                                Toast.makeText(this, "Você não tem acesso", Toast.LENGTH_SHORT).show()
                                                                finish()
                                                            }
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
        // Reached only when one of the nested lookups returned null; id then holds the resource id
        // of that missing view.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    /**
     * Passing true turns on the refresh indicator and the progress bar but leaves the overlay
     * untouched. This method never makes the overlay visible; it only hides it when loading ends.
     */
    fun setLoading(loading: Boolean) {
        binding.swipeRefresh.isRefreshing = loading
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        if (!loading) binding.loadingOverlay.visibility = View.GONE
    }

    /**
     * Each call reads the whole shared document again, so a reload fetches every report, not just
     * the ones that changed. The failure path clears loading and shows the error message.
     */
    fun loadReports() {
        setLoading(true)
        val ref = firestore.collection("reports").document("all")
        ref.get()
            // Reports are written to the "data" array; ReportsCallback groups them per content.
            .addOnSuccessListener { snap -> ReportsCallback(this, 3).invoke(snap) }
            .addOnFailureListener { e ->
                setLoading(false)
                Toast.makeText(this, "Erro ao carregar reports: ${e.message}", Toast.LENGTH_LONG).show()
            }
    }

    fun applyFilters() {
        val tipoProblema = (binding.spinnerType.selectedItem as? String)?.lowercase(Locale.getDefault()) ?: "todos"

        val status = (binding.spinnerStatus.selectedItem as? String)?.lowercase(Locale.getDefault()) ?: "todos"

        val ordenacao = binding.spinnerSort.selectedItem as? String ?: "Mais recentes"

        var filtrados = reports.asSequence()
            .filter { r ->
                val tOk = when (tipoProblema) {
                    "filme" -> r.mediaType.equals("movie", ignoreCase = true)
                    "série" -> r.mediaType.equals("tv", ignoreCase = true)
                    else -> true
                }
                // Status test: a group passes when its uniqueStatuses contains the stored form of
                // the choice. The spinner text "em andamento" maps to the stored "em_andamento",
                // and an unknown choice lets every group through.
                val sOk = when (status) {
                    "todos" -> true
                    "pendente" -> "pendente" in r.uniqueStatuses
                    "em andamento" -> "em_andamento" in r.uniqueStatuses
                    "resolvido" -> "resolvido" in r.uniqueStatuses
                    else -> true
                }
                // A group stays only if it passes both the type test and the status test.
                tOk && sOk
            }
            .toList()

        // The sort is chosen by the spinner text as it is, without lower-casing. Any value other
        // than the four named ones, including the default "Mais recentes", sorts newest first by
        // the sample's createdAt. "Z-A" sorts ascending by key and then reverses, and "Mais
        // reportados" puts the highest count first.
        filtrados = when (ordenacao) {
            "Mais antigos" -> filtrados.sortedBy { it.sample.createdAt }
            "A-Z" -> filtrados.sortedBy { it.key }
            "Z-A" -> filtrados.sortedBy { it.key }.reversed()
            "Mais reportados" -> filtrados.sortedByDescending { it.count }
            else -> filtrados.sortedByDescending { it.sample.createdAt }
        }

        adapter.value.submitList(filtrados)
        // The empty text follows the filtered size, so filters that exclude every group show it
        // even when reports holds data.
        binding.emptyText.visibility = if (filtrados.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The ids in updated are copied into a new ArrayList before the transaction gets them, so
     * later changes to the caller's list do not reach it. fieldToSet may be null and is passed
     * through as it is.
     */
    fun updateReports(
        updated: List<String>,
        fieldToRemove: String,
        fieldToSet: String?
    ) {
        setLoading(true)
        val ref = firestore.collection("reports").document("all")
        // Reports live in the "data" array; the chosen ids get the new status (and the note).
        firestore.runTransaction(ReportStatusTransaction(ref, ArrayList(updated), fieldToRemove, fieldToSet))
            .addOnSuccessListener {
            // Loading is turned off here, and the loadReports call below turns it on again until
            // the fresh read completes.
            setLoading(false)
            Toast.makeText(this, "Atualização concluída", Toast.LENGTH_SHORT).show()
            applyFilters()
            // The groups in memory still hold the old statuses and notes; read them again, as
            // ReportsCallback kind 2 does after a status update.
            loadReports()
        }
            .addOnFailureListener { e ->
                setLoading(false)
                // On failure nothing is reloaded, so the list keeps the statuses it showed before
                // the attempt.
                Toast.makeText(this, "Erro ao atualizar: ${e.message}", Toast.LENGTH_LONG).show()
            }
    }
}
