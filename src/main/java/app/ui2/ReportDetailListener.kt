package app.ui2

import android.app.AlertDialog
import android.view.View
import app.callbacks2.GroupedReport

/**
 * Details button (holder, item): the group's title, details and sample report. Expand button
 * (item, holder): the ids of every report in the group.
 */
class ReportDetailListener private constructor(
    val holder: ReportViewHolder,
    val item: GroupedReport,
    val expand: Boolean
) : View.OnClickListener {

    constructor(holder: ReportViewHolder, item: GroupedReport) : this(holder, item, false)

    constructor(item: GroupedReport, holder: ReportViewHolder) : this(holder, item, true)

    override fun onClick(v: View) {
        val title = holder.pendingTitle ?: holder.titleView.text?.toString().orEmpty()
        val message = if (expand) {
            "Reports: ${item.count}\n\n" + item.ids.joinToString("\n")
        } else {
            val sample = item.sample
            buildString {
                appendLine("Tipo: ${sample.tipo}")
                appendLine("Mídia: ${item.mediaType} • Conteúdo: ${item.contentId}")
                if (sample.season != null) appendLine("Temporada ${sample.season} • Episódio ${sample.episode ?: 0}")
                appendLine("Descrição: ${sample.descricao}")
                appendLine("Status: ${item.uniqueStatuses.joinToString(", ")}")
                if (!holder.pendingInfo.isNullOrBlank()) append("\n${holder.pendingInfo}")
            }.trim()
        }
        AlertDialog.Builder(v.context)
            .setTitle(title.ifBlank { "Report" })
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }
}
