/*
 * Caches every view of one report row and carries the ReportsCallback handed in by ReportAdapter,
 * plus mutable string fields for per-row state. ReportAdapter clears the pending fields on each
 * bind and, for series, fills pendingTitle and pendingInfo from a details lookup, so their values
 * belong to whichever report the holder last bound.
 */
package app.ui2

import app.callbacks2.ReportsCallback

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class ReportViewHolder(view: View, onChangeStatus: ReportsCallback) : RecyclerView.ViewHolder(view) {
    /**
     * Kept on the holder so that listeners built during binding can reach the status callback
     * through the holder alone.
     */
    val onChangeStatus: ReportsCallback = onChangeStatus
    val typeView: TextView = itemView.findViewById(2131362884)
    val mediaTypeView: TextView = itemView.findViewById(2131362852)
    val contentCountView: TextView = itemView.findViewById(2131362829)
    val descriptionView: TextView = itemView.findViewById(2131362836)
    val userView: TextView = itemView.findViewById(2131362872)
    val dateView: TextView = itemView.findViewById(2131362833)
    val statusView: TextView = itemView.findViewById(2131362879)
    val detailsButton: Button = itemView.findViewById(2131362008)
    val posterView: ImageView = itemView.findViewById(2131362354)
    val titleView: TextView = itemView.findViewById(2131362889)
    val subtitleView: TextView = itemView.findViewById(2131362888)
    val actionButton: Button = itemView.findViewById(2131362045)
    val expandButton: Button = itemView.findViewById(2131362042)
    val reportsView: TextView = itemView.findViewById(2131362871)
    val observationView: TextView = itemView.findViewById(2131362821)
    
    var pendingTitle: String? = null
    var pendingPoster: String? = null
    var pendingSubtitle: String? = null
    var pendingInfo: String? = null
    var currentTitle: String? = null
    var currentSeriesName: String? = null
}
