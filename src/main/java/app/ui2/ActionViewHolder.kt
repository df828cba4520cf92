/*
 * Holds the views of one order row for ContentAdapter, looking each one up by id once, when the
 * holder is built, together with three buttons. It then exposes the same views again under the
 * names that adapter reads.
 */
package app.ui2

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ContentAdapter
import com.valnoria.iptvmax.R

class ActionViewHolder(val listener: ContentAdapter,
                       view: View
) : RecyclerView.ViewHolder(view) {
    val posterView: ImageView = itemView.findViewById(R.id.poster_order)
    val titleView: TextView = itemView.findViewById(R.id.name_order)
    val yearView: TextView = itemView.findViewById(R.id.year_order)
    val infoView: TextView = itemView.findViewById(R.id.type_requested)
    val detailView: TextView = itemView.findViewById(R.id.info_order)
    val statusView: TextView = itemView.findViewById(R.id.data)
    /**
     * The status getter below returns this field, so status text goes into the R.id.status view,
     * while statusView is bound to R.id.data.
     */
    val priceView: TextView = itemView.findViewById(R.id.status)
    val primaryButton: Button = itemView.findViewById(R.id.btn_aprovar)
    val secondaryButton: Button = itemView.findViewById(R.id.btn_negar)
    val cancelButton: Button = itemView.findViewById(R.id.btn_cancelar)

    // Names the grouped-orders adapter (app.ui.ContentAdapter) reads: meta is year_order, the
    // premium badge type_requested, note info_order, lastRequest data and status status.
    val adapter: ContentAdapter get() = listener
    val poster: ImageView get() = posterView
    val title: TextView get() = titleView
    val meta: TextView get() = yearView
    val premiumBadge: TextView get() = infoView
    val note: TextView get() = detailView
    val lastRequest: TextView get() = statusView
    val status: TextView get() = priceView
    /**
     * tertiaryButton is the same Button instance as cancelButton.
     */
    val tertiaryButton: Button get() = cancelButton
}
