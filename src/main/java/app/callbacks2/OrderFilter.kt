/*
 * Works as a filter predicate that returns a Boolean. Mode 0 tests an order item and any other
 * mode tests a grouped report, each against a content type and a status filter.
 */
package app.callbacks2

import app.callbacks2.GroupedReport as ReportTarget
import app.ui2.Pedido as OrderItem

class OrderFilter(
    private val contentType: String,
    private val statusFilter: String,
    private val i: Int
) : (Any?) -> Any? {

    override fun invoke(any: Any?): Any? {
        when(i) {
            0 -> {
                val item = any as OrderItem
                // filme keeps only movie and série keeps only tv; any other value keeps every
                // item.
                val matchesContentType = when (contentType) {
                    "filme" -> item.mediaType == "movie"
                    "série" -> item.mediaType == "tv"
                    else -> true
                }

                // Order statuses are compared case-insensitively, so Pendente matches pendente.
                val matchesStatus = when (statusFilter) {
                    "pendente" -> item.status.equals(
                        "pendente", ignoreCase = true
                    )

                    "negado" -> item.status.equals(
                        "negado", ignoreCase = true
                    )

                    "adicionado" -> item.status.equals(
                        "adicionado", ignoreCase = true
                    )

                    else -> true
                }

                return matchesContentType && matchesStatus
            }
        }
        val pair = any as ReportTarget
        val matchesType = when (contentType) {
            "filme" -> pair.mediaType.equals("movie", ignoreCase = true)
            "série" -> pair.mediaType.equals("tv", ignoreCase = true)
            else -> true
        }
        // Report statuses must appear exactly in uniqueStatuses, and the em andamento label maps
        // to the stored em_andamento spelling.
        val matchesStatus = when (statusFilter) {
            "pendente" -> pair.uniqueStatuses.contains("pendente")
            "em andamento" -> pair.uniqueStatuses.contains("em_andamento")
            "resolvido" -> pair.uniqueStatuses.contains("resolvido")
            else -> true
        }
        return matchesType && matchesStatus
    }
}
