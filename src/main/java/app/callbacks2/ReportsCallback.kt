/*
 * Handles results for the reports screen according to kind. Kind 0 reads data.role from a document
 * and either closes the screen or wires up the list, refresh, apply button and three filter
 * spinners, then loads. Any kind above 2 turns the reports document into grouped entries stored on
 * the activity, then filters and shows them. Kind 1 opens a status picker for one group, and kind
 * 2 confirms a status update and reloads.
 */
package app.callbacks2

import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.dispatch.ActionDispatcher
import app.ui.listeners.ClickDispatcher
import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.ReportsActivity

class ReportsCallback(private val activity: ReportsActivity, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val doc = input as DocumentSnapshot
                val f = ReportsActivity.INITIAL_VALUE
                val role = (doc.get("data") as? Map<*, *>)?.get("role") as? String
                // A missing role counts as "user", so only an explicit "admin" role passes.
                if (!((if (role == null) "user" else role) == "admin")) {
                    Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show()
                    activity.finish()
                } else {
                    activity.binding.recyclerView.layoutManager = LinearLayoutManager(activity)
                    activity.binding.recyclerView.adapter = activity.adapter.value
                    activity.binding.swipeRefresh.setOnRefreshListener(ActionDispatcher(activity, 29))
                    activity.binding.applyButton.setOnClickListener(ClickDispatcher(activity, 14))
                    val typeAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, listOf("Todos", "Filme", "Série"))
                    typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    activity.binding.spinnerType.adapter = typeAdapter
                    val statusAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, listOf("Todos", "Pendente", "Em andamento", "Resolvido"))
                    statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    activity.binding.spinnerStatus.adapter = statusAdapter
                    val sortAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, listOf("Mais recentes", "Mais antigos", "A-Z", "Z-A", "Mais reportados"))
                    sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    activity.binding.spinnerSort.adapter = sortAdapter
                    // One listener instance serves all three spinners.
                    val listener = SpinnerSelectionListener(activity, 3)
                    activity.binding.spinnerType.onItemSelectedListener = listener
                    activity.binding.spinnerStatus.onItemSelectedListener = listener
                    activity.binding.spinnerSort.onItemSelectedListener = listener
                    // Loading starts only after the adapters and listeners are in place.
                    activity.loadReports()
                }
            }
            1 -> {
                val grouped = input as GroupedReport
                val f = ReportsActivity.INITIAL_VALUE
                val statuses = listOf("pendente", "em_andamento", "resolvido")
                // The dialog preselects the shared status only when every report in the group has
                // the same one. Mixed statuses, such as {pendente, resolvido}, fall back to
                // "pendente".
                val current = grouped.uniqueStatuses.let { if (it.size == 1) it.first() else "pendente" }
                // A status outside the three choices gives index -1, which is mapped to the first
                // item.
                val selected = statuses.indexOf(current).let { if (it < 0) 0 else it }
                AlertDialogBuilder(activity).setTitle("Alterar status")
                    .setSingleChoiceItems(ArrayAdapter(activity, android.R.layout.simple_list_item_single_choice, statuses), selected, MultiDialogClickListener(statuses, 6, activity, grouped))
                    .setNegativeButton("Cancelar", null)
                    .show()
            }
            2 -> {
                val unit = input as Unit
                val f = ReportsActivity.INITIAL_VALUE
                Toast.makeText(activity, "Status atualizado", Toast.LENGTH_SHORT).show()
                activity.loadReports()
            }
            else -> {
                val doc = input as DocumentSnapshot
                val f = ReportsActivity.INITIAL_VALUE
                // Entries are skipped if they are not maps, lack a String id, or throw while being
                // built. Other missing fields default to empty text, 0, or status "pendente".
                val list = (doc.get("data") as? List<*>)?.mapNotNull { it as? Map<*, *> }?.mapNotNull { r ->
                    try {
                        ContentReport(r["id"] as? String ?: (return@mapNotNull null), (r["tipo"] as? String).orEmpty(), (r["mediaType"] as? String).orEmpty(), (r["contentId"] as? Number)?.toLong() ?: 0L, (r["descricao"] as? String).orEmpty(), (r["reporterId"] as? String).orEmpty(), (r["createdAt"] as? Number)?.toLong() ?: 0L, (r["status"] as? String) ?: "pendente", r["adminNote"] as? String, (r["season"] as? Number)?.toInt(), (r["episode"] as? Number)?.toInt())
                    } catch (e: Exception) {
                        null
                    }
                } ?: emptyList()
                // Reports on the same content (and, for series, the same episode) are grouped together
                val grouped = list.groupBy { r ->
                    val f2 = r.mediaType.lowercase()
                    val f3 = r.contentId
                    val sn = r.season
                    val en = r.episode
                    // Keys look like "tv_42_s1_e3" for a series episode and "movie_42" otherwise.
                    // A tv report without a season or episode goes under the series-wide key
                    // "tv_42".
                    if (f2 == "tv" && sn != null && en != null) {
                        "${f2}_${f3}_s${sn}_e${en}"
                    } else {
                        "${f2}_$f3"
                    }
                }.map { (episodeKey, items) ->
                    // Prefer the last report with an admin note, else the newest one
                    val latest = items.lastOrNull { !it.adminNote.isNullOrBlank() } ?: items.maxByOrNull { it.createdAt } ?: items.first()
                    // Each group records its key, report count, set of distinct statuses, chosen
                    // representative and every report id.
                    GroupedReport(episodeKey, latest.mediaType, latest.contentId, items.size, items.map { r2 -> r2.status }.toSet(), latest, items.map { r3 -> r3.id })
                }
                activity.reports = grouped
                activity.applyFilters()
                activity.setLoading(false)
                val empty = activity.binding.emptyView
                // The empty view depends on the unfiltered reports, so it stays hidden when
                // filters alone hide every row; 0 and 8 are View.VISIBLE and View.GONE.
                val shouldShow = activity.reports.isEmpty()
                empty.setVisibility(if (shouldShow) 0 else 8)
            }
        }
        return Unit
    }
}
