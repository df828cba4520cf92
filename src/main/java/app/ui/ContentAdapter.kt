/*
 * Binds grouped media requests into item_group_order rows. Each row shows the title, type, year,
 * request and boost counts, a premium badge, a status, a denial reason, a TMDB poster and the
 * latest request time, and wires three buttons to PostClickListener. The shown constructor starts
 * with an empty list and isTextList false, so data, or its alias items, must later be set to a
 * List<GroupedOrder>, because binding always casts to that list.
 */
package app.ui

import app.callbacks2.ManageOrdersDialogAction
import app.ui2.ActionViewHolder
import app.ui2.GroupedPedido as GroupedOrder
import app.ui2.PostClickListener
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valnoria.iptvmax.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ContentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    var data: Any
    /**
     * Alias of data; writing either one replaces the same value.
     */
    var items: Any get() = data; set(value) { data = value }
    val extra1: Any
    val extra2: Any
    val extra3: Any
    val isTextList: Boolean

    constructor (
        post: ManageOrdersDialogAction,
        post2: ManageOrdersDialogAction,
        post3: ManageOrdersDialogAction
    ) : super() {
        this.isTextList = false
        this.data = emptyList<Any>()
        this.extra1 = post
        this.extra2 = post2
        this.extra3 = post3
    }

    override fun getItemCount(): Int =
        if (isTextList) (data as Array<String>).size
        else (data as List<GroupedOrder>).size

    /**
     * Stable ids equal the position only in the string-array mode; otherwise the framework default
     * applies.
     */
    override fun getItemId(position: Int): Long =
        if (isTextList) position.toLong()
        else super.getItemId(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_group_order, parent, false)

        // Every row uses the same layout and ActionViewHolder, whatever the viewType.
        return ActionViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // ===== GROUPED ORDERS =====

        val vh = holder as ActionViewHolder
        val g = (data as List<GroupedOrder>)[position]

        val poster = vh.poster
        val layout = vh.premiumBadge
        val adapter = vh.adapter
        val timestampView = vh.lastRequest
        val note = vh.note
        val title = vh.title
        val meta = vh.meta
        val status = vh.status

        val denialReason = g.denialReason
        val statusSummary = g.statusSummary

        title.text = g.title ?: "(sem título)"

        // Only a mediaType of "movie", in any letter case, is labelled Filme; every other value
        // becomes Série. Example: movie, year 2021, count 3 and boosts 5 give "Filme · 2021 · 3
        // pedidos · 🔥 5", and a null year shows —.
        val mediaTypeLabel =
            if (g.mediaType.lowercase(Locale.ROOT) == "movie") "Filme" else "Série"

        meta.text =
            mediaTypeLabel + " · " +
                    (g.year ?: "—") +
                    " · " + g.count +
                    " pedidos · 🔥 " + g.boosts

        layout.visibility =
            if (g.hasPremium) View.VISIBLE else View.GONE

        // Matching here is case-sensitive, so any other spelling or value shows as misto.
        status.text = when (statusSummary) {
            "adicionado" -> "Status: adicionado"
            "negado" -> "Status: negado"
            "pendente" -> "Status: pendente"
            else -> "Status: misto"
        }

        // The note and the timestamp are set in both branches because rows are recycled and would
        // otherwise keep a previous item's text.
        if (
            statusSummary.equals("negado", ignoreCase = true) &&
            denialReason != null &&
            !denialReason.isBlank()
        ) {
            note.visibility = View.VISIBLE
            note.text = "Motivo: $denialReason"
        } else {
            note.visibility = View.GONE
            note.text = ""
        }

        // A null posterPath gives a null model, so Glide shows only the grey placeholder; w185
        // selects the TMDB image width.
        val posterUrl = g.posterPath?.let {
            "https://image.tmdb.org/t/p/w185$it"
        }

        Glide.with(poster.context)
            .load(posterUrl)
            .placeholder(android.R.color.darker_gray)
            .into(poster)

        // latestTs is read as epoch milliseconds; a null or non-positive value hides the line.
        val ts = g.latestTs ?: 0L
        if (ts > 0L) {
            val sdf = SimpleDateFormat(
                "dd/MM/yyyy HH:mm",
                Locale.getDefault()
            )
            timestampView.text =
                "Último pedido: " + sdf.format(Date(ts))
            timestampView.visibility = View.VISIBLE
        } else {
            timestampView.text = ""
            timestampView.visibility = View.GONE
        }

        // Listeners are replaced on every bind so a recycled holder acts on the current group; the
        // last argument tells the three buttons apart.
        vh.primaryButton.setOnClickListener(
            PostClickListener(adapter, g, 0)
        )

        vh.secondaryButton.setOnClickListener(
            PostClickListener(adapter, g, 1)
        )

        vh.tertiaryButton.setOnClickListener(
            PostClickListener(adapter, g, 2)
        )
    }
}
