/*
 * Shows grouped content reports through a ListAdapter, so rows come from currentList and updates
 * are diffed by DiffCallback. Binding fills report fields from the group's sample and resets the
 * title and poster to placeholders. It then starts repository lookups by media type, and their
 * callbacks write back only while the holder still shows the same group. Button listeners are
 * rebuilt on every bind.
 */
package app.ui2

import app.callbacks2.GroupedReport as ReportTarget
import app.callbacks2.ReportsCallback
import app.data.ContentRepository

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valnoria.iptvmax.model.ContentItem

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ReportAdapter(val statusListener: ReportsCallback) : ListAdapter<ReportTarget, RecyclerView.ViewHolder>(diffCallback as androidx.recyclerview.widget.DiffUtil.ItemCallback<ReportTarget>) {
    companion object {

        val diffCallback = DiffCallback(1)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131558552, parent, false)
        return ReportViewHolder(view, statusListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ReportViewHolder

        // For a group of several reports, the row shows the sample's type, description, reporter
        // and date, while count and the set of distinct statuses summarise the rest.
        val item = getItem(position) as ReportTarget
        val statuses = item.uniqueStatuses
        val reportType = item.mediaType
        val contentId = item.contentId
        val count = item.count
        val sample = item.sample
        holder.typeView.text = "Tipo: ${sample.tipo.ifBlank { "(sem tipo)" }}"
        holder.mediaTypeView.text = "Mídia: $reportType"
        holder.contentCountView.text = "Conteúdo: $contentId"
        holder.descriptionView.text = sample.descricao.ifBlank { "(sem descrição)" }

        // With count 3, the reporter becomes "múltiplos" and the expand button appears; with count
        // 1, the sample's reporter id is shown and the button is hidden.
        holder.userView.text = if (count > 1) "Usuário: múltiplos" else "Usuário: ${sample.reporterId}"
        holder.statusView.text = if (statuses.size == 1) {
            "Status: ${statuses.first()}"
        } else {
            "Status: múltiplos"
        }
        holder.reportsView.text = "Reports: $count"
        holder.expandButton.visibility = if (count > 1) View.VISIBLE else View.GONE

        val obs = sample.adminNote.orEmpty()
        if (obs.isNotBlank()) {
            holder.observationView.visibility = View.VISIBLE
            holder.observationView.text = "Observação: $obs"
        } else {
            holder.observationView.visibility = View.GONE
            holder.observationView.text = "" // garante limpeza
        }
        val fmt = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        // createdAt is read as epoch milliseconds and shown in the device's default locale and
        // time zone.
        holder.dateView.text = fmt.format(Date(sample.createdAt))

        // Configura o clique no botão de detalhes
        val detailsListener = ReportDetailListener(holder, item)
        holder.detailsButton.setOnClickListener(detailsListener)
        // Poster e títulos com fallback amigável
        holder.titleView.text = "Carregando título..."
        // These resets must run before any fetch starts; otherwise a recycled holder would show
        // the previous report's title, poster and pending details until its callback arrives, or
        // for good if it never does.
        holder.subtitleView.text = ""
        holder.posterView.setImageResource(2131231404)
        holder.pendingTitle = null
        holder.pendingPoster = null
        holder.pendingSubtitle = null
        holder.pendingInfo = null
        // Matching is case-insensitive: "MOVIE" or "Filme" count as a movie, and "TV", "series" or
        // "serie" count as a series; a null or any other type falls through to the unknown-type
        // branch.
        val m = reportType?.lowercase()
        val isMovie = m == "movie" || m == "filme"
        val isSeries = m == "tv" || m == "series" || m == "serie"


        when {
            isMovie -> ContentRepository.fetchMovie(contentId.toInt()) { content: ContentItem? ->
                // A holder rebound to another report while this fetch ran keeps that report's row.
                if (currentList.getOrNull(holder.bindingAdapterPosition) != item) return@fetchMovie

                // A null result means the lookup found nothing, so the row shows the not-found
                // subtitle with an empty title and the placeholder poster.
                if (content != null) {
                    holder.titleView.text = content.title.orEmpty()
                    val poster = content.posterPath
                    holder.subtitleView.text = "Filme"
                    if (poster.isNullOrBlank()) {
                        holder.posterView.setImageResource(2131231404)
                    } else {

                        Glide.with(holder.itemView).load(if (poster.startsWith("http")) poster else "https://image.tmdb.org/t/p/w200$poster").placeholder(2131231404).error(2131231404).centerCrop().into(holder.posterView)
                    }
                } else {

                    holder.subtitleView.text = "Filme não encontrado"
                    holder.titleView.text = ""
                    holder.posterView.setImageResource(2131231404)

                }

            }

            isSeries -> {
                // As in the movie callback, this checks that the holder still shows this group; an
                // unbound holder has position NO_POSITION, getOrNull returns null for it, and the
                // update is dropped.
                ContentRepository.fetchSeries(contentId.toInt()) { series ->
                    if (currentList.getOrNull(holder.bindingAdapterPosition) != item) return@fetchSeries

                    if (series != null) {
                        holder.titleView.text = series.title.orEmpty()
                        holder.subtitleView.text = "Série"
                        val seriesPoster = series.posterPath
                        if (seriesPoster.isNullOrBlank()) {
                            holder.posterView.setImageResource(2131231404)
                        } else {
                            Glide.with(holder.itemView).load(if (seriesPoster.startsWith("http")) seriesPoster else "https://image.tmdb.org/t/p/w200$seriesPoster").placeholder(2131231404).error(2131231404).centerCrop().into(holder.posterView)
                        }
                    } else {
                        holder.subtitleView.text = "Série não encontrada (${item.contentId})"
                        holder.titleView.text = ""
                        holder.posterView.setImageResource(2131231404)
                    }
                }
                // A second lookup for the same id; its result is not shown in the row but is
                // stored on the holder as pendingTitle and pendingInfo.
                ContentRepository.fetchDetails(contentId.toInt(), { details ->
                    if (currentList.getOrNull(holder.bindingAdapterPosition) != item) return@fetchDetails
                    val plot = details.plot
                    val cast = details.cast
                    val director = details.director
                    // Only non-blank parts become lines, and the final trim drops the trailing
                    // newline, so plot "A" with director "B" and no cast gives "A\nDiretor: B".
                    holder.pendingInfo = buildString {
                        if (!plot.isNullOrBlank()) appendLine(plot)
                        if (!cast.isNullOrBlank()) appendLine("Elenco: $cast")
                        if (!director.isNullOrBlank()) appendLine("Diretor: $director")
                    }.trim()
                    val title = details.title.orEmpty()
                    holder.pendingTitle = title
                }, "tv")


            }

            else -> {
                holder.titleView.text = "Tipo desconhecido"
                holder.subtitleView.text = ""
                holder.posterView.setImageResource(2131231404)
            }
        }
        // Listeners are replaced on every bind, so a recycled holder's buttons act on this group
        // and its resolved media kind, not on a previous one.
        holder.actionButton.setOnClickListener(ReportActionListener(holder, isMovie, isSeries, item))
        holder.expandButton.setOnClickListener(ReportDetailListener(item, holder))


    }
}
