/*
 * Click listener whose constructor argument order chooses its job: a details dialog or the
 * ungrouped reports screen. The dialog text is built at click time from the group's sample report
 * and the holder's current state.
 */
package app.ui2

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import app.callbacks2.GroupedReport
import com.valnoria.iptvmax.UngroupedReportsActivity

/**
 * Details button (holder, item): the group's title, details and sample report. Expand button
 * (item, holder): opens UngroupedReportsActivity with every report on the group's content.
 */
class ReportDetailListener private constructor(
    val holder: ReportViewHolder,
    val item: GroupedReport,
    val expand: Boolean
) : View.OnClickListener {

    constructor(holder: ReportViewHolder, item: GroupedReport) : this(holder, item, false)

    constructor(item: GroupedReport, holder: ReportViewHolder) : this(holder, item, true)

    override fun onClick(v: View) {
        if (expand) {
            v.context.startActivity(Intent(v.context, UngroupedReportsActivity::class.java)
                .putExtra("mediaType", item.mediaType).putExtra("contentId", item.contentId))
            return
        }
        // The holder's pendingTitle is used first, then the displayed title text; a blank result
        // becomes "Report".
        val title = holder.pendingTitle ?: holder.titleView.text?.toString().orEmpty()
        val sample = item.sample
        val message = buildString {
            appendLine("Tipo: ${sample.tipo}")
            appendLine("Mídia: ${item.mediaType} • Conteúdo: ${item.contentId}")
            // The season line appears only when the sample has a season. A missing episode prints
            // as 0, e.g. "Temporada 2 • Episódio 0".
            if (sample.season != null) appendLine("Temporada ${sample.season} • Episódio ${sample.episode ?: 0}")
            appendLine("Descrição: ${sample.descricao}")
            appendLine("Status: ${item.uniqueStatuses.joinToString(", ")}")
            // Non-blank pendingInfo follows an empty line. The final trim removes the trailing
            // line break left by appendLine.
            if (!holder.pendingInfo.isNullOrBlank()) append("\n${holder.pendingInfo}")
        }.trim()
        AlertDialog.Builder(v.context)
            .setTitle(title.ifBlank { "Report" })
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }
}
