/*
 * Handles two Firestore document results for the ungrouped reports screen, picked by mode, and
 * always returns Unit. Mode 0 checks the user document for an admin role and validates the intent
 * extras. After that it wires up the list and starts loadReports. Mode 1 turns the report list in
 * a snapshot into ContentReport objects, keeps those matching this screen's media type and content
 * id, then sorts and shows them.
 */
package app.callbacks2

import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import app.callbacks2.SortComparator as ReportComparator

import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.UngroupedReportsActivity

class UngroupedReportsCallback(val activity: UngroupedReportsActivity, val mode: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val resultUnit = Unit
        return when (mode) {
            0 -> {
                val snapshot = p1 as DocumentSnapshot
                // Verificar admin
                val role = ((snapshot.get("data") as? Map<*, *>)?.get("role") as? String) ?: "user"
                if (role != "admin") {
                    Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show()
                    activity.finish()
                    return resultUnit
                }
                // Extrair parâmetros do intent
                activity.mediaType = activity.intent.getStringExtra("mediaType")
                // -1 is both the default for an absent extra and the marker converted to null,
                // which then fails the check below.
                val cid = activity.intent.getLongExtra("contentId", -1L)
                activity.contentId = if (cid == -1L) null else cid
                val mt = activity.mediaType
                if (mt.isNullOrBlank() || activity.contentId == null) {
                    Toast.makeText(activity, "Parâmetros inválidos", Toast.LENGTH_SHORT).show()
                    activity.finish()
                    return resultUnit
                }
                // Configurar RecyclerView
                activity.binding.reportsList.layoutManager = LinearLayoutManager(activity)
                activity.binding.reportsList.adapter = activity.reportsAdapter.value
                // Pull-to-refresh and the first load both go through loadReports, and both are set
                // up only after the checks pass.
                activity.binding.swipeRefresh.setOnRefreshListener { activity.loadReports() }
                activity.loadReports()
                resultUnit
            }
            else -> {
                val snapshot = p1 as DocumentSnapshot
                // Elements of data that are not maps are dropped, and a missing or non-list data
                // yields an empty list.
                val data = (snapshot.get("data") as? List<*>)?.filterIsInstance<Map<*, *>>()
                val mapped = data?.mapNotNull { map ->
                    try {
                        // An entry without a String id is skipped. Other absent fields default to
                        // "" or 0 and status to "pendente", and any exception drops only that
                        // entry.
                        ContentReport(
                            id = map["id"] as? String ?: return@mapNotNull null,
                            tipo = map["tipo"] as? String ?: "",
                            mediaType = map["mediaType"] as? String ?: "",
                            contentId = (map["contentId"] as? Number)?.toLong() ?: 0L,
                            descricao = map["descricao"] as? String ?: "",
                            reporterId = map["reporterId"] as? String ?: "",
                            createdAt = (map["createdAt"] as? Number)?.toLong() ?: 0L,
                            status = map["status"] as? String ?: "pendente",
                            adminNote = map["adminNote"] as? String,
                            null,
                            null
                        )
                    } catch (e: Exception) { null }
                } ?: emptyList()
                // Filtrar por mediaType e contentId
                val filtered = mapped.filter {
                    val currentContentId = activity.contentId
                    // The media type comparison ignores letter case. A null contentId on the
                    // activity excludes every report.
                    it.mediaType.equals(activity.mediaType, ignoreCase = true) &&
                        currentContentId != null && it.contentId == currentContentId
                }
                val sorted = filtered.sortedWith(ReportComparator(7))
                activity.reportsAdapter.value.submitList(sorted)
                // Loading is cleared only after the sorted list has been submitted.
                activity.setLoading(false)
                resultUnit
            }
        }
    }
}
