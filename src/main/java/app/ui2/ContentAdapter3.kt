/*
 * Binds content reports to rows of the item_request layout through a ListAdapter that gets its
 * item diffing from a shared DiffCallback. Each bind fills in the report's own fields right away
 * and starts an asynchronous lookup of the movie or series it refers to, chosen by the lowercased
 * media type. The row view is tagged with the report object, and each lookup callback returns
 * early unless the tag is still that same object, so a recycled row never shows a title or poster
 * meant for an earlier item. Private extension properties at the end map the names this adapter
 * reads onto the models' actual fields.
 */
package app.ui2

import app.callbacks2.ContentReport as ContentRequest
import app.data.ContentRepository

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.valnoria.iptvmax.R

import java.util.Date

class ContentAdapter3 : androidx.recyclerview.widget.ListAdapter<ContentRequest, androidx.recyclerview.widget.RecyclerView.ViewHolder>(diffCallback as androidx.recyclerview.widget.DiffUtil.ItemCallback<ContentRequest>) {

    companion object {

        /**
         * It is kept in the companion so the class header can pass it to the ListAdapter
         * superclass constructor.
         */
        val diffCallback = DiffCallback(3)
    }

    /** The row's report. */
    fun a(position: Int): ContentRequest = getItem(position)

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {

        // onCreateViewHolder only ever returns ContentViewHolder2, so this cast matches every
        // holder this adapter creates.
        val h = holder as ContentViewHolder2

        val item = a(position)

        // The outer apply makes noteView the receiver for the bare visibility and text assignments
        // at the end, because the holder itself has no members with those names.
        h.noteView.apply {

            h.apply {

                val mediaId = item.mediaId

                // Type matching ignores case. "Movie" or "FILME" take the movie branch, "tv",
                // "Series" or "serie" take the series branch, and anything else shows the
                // unknown-type text.
                val type = item.mediaType.lowercase()

                val isMovie =
                    type == "movie" ||
                            type == "filme"

                val isTv =
                    type == "tv" ||
                            type == "series" ||
                            type == "serie"

                /* Título temporário */
                itemView.tag = item
                // Placeholder text and the placeholder poster are set before any lookup, so a
                // reused row does not keep the previous item's values while it waits.
                titleView.text = "Carregando título..."
                subtitleView.text = ""

                /* Poster temporário */
                thumbnail.setImageResource(R.drawable.filter24)

                /* MOVIE */
                if (isMovie) {

                    // mediaId is a Long narrowed with toInt(), so an id outside the Int range
                    // wraps around before the lookup.
                    ContentRepository.fetchMovie(
                        tmdbId = mediaId.toInt()
                    ) { movie ->

                        if (itemView.tag !== item) return@fetchMovie

                        // On a null result the row shows the not-found text and the placeholder
                        // poster, and the subtitle stays empty.
                        if (movie == null) {

                            titleView.text = "Filme não encontrado"

                            thumbnail.setImageResource(
                                R.drawable.filter24
                            )

                            return@fetchMovie
                        }

                        titleView.text =
                            movie.title

                        subtitleView.text =
                            "Filme"

                        // Glide is given only a non-empty poster URL and shows the placeholder
                        // drawable while loading and on error. Without a URL, the placeholder is
                        // set directly.
                        val poster =
                            movie.getPoster()

                        if (
                            !poster
                                .isNullOrEmpty()
                        ) {

                            Glide.with(thumbnail.context)
                                .load(poster)
                                .centerCrop()
                                .placeholder(
                                    R.drawable.filter24
                                )
                                .error(
                                    R.drawable.filter24
                                )
                                .into(thumbnail)

                        } else {

                            thumbnail.setImageResource(
                                R.drawable.filter24
                            )
                        }
                    }
                }

                else if (isTv) {

                    // Series rows start two lookups, and both write titleView, so whichever
                    // callback runs last decides the title shown.
                    ContentRepository.fetchSeries(
                        tmdbId = mediaId.toInt()
                    ) { serie ->

                        if (itemView.tag !== item) return@fetchSeries

                        if (serie == null) {

                            titleView.text =
                                "Série não encontrada"

                            thumbnail.setImageResource(
                                R.drawable.filter24
                            )

                            return@fetchSeries
                        }

                        titleView.text =
                            serie.name

                        subtitleView.text =
                            "Série"

                        val poster =
                            serie.getPoster()

                        if (
                            !poster
                                .isNullOrEmpty()
                        ) {

                            Glide.with(
                                thumbnail.context
                            )
                                .load(poster)
                                .centerCrop()
                                .placeholder(
                                    R.drawable.filter24
                                )
                                .error(
                                    R.drawable.filter24
                                )
                                .into(thumbnail)

                        } else {

                            thumbnail.setImageResource(
                                R.drawable.filter24
                            )
                        }
                    }

                    ContentRepository
                        .fetchWithTag(
                            mediaId.toInt(),
                            { pair ->

                                if (itemView.tag !== item)
                                    return@fetchWithTag

                                // A null pair or a blank name leaves the current title in place,
                                // so this lookup never clears a title set by fetchSeries.
                                if (pair == null)
                                    return@fetchWithTag

                                val name =
                                    pair.first

                                if (
                                    name.isNotBlank()
                                ) {

                                    titleView.text =
                                        name
                                }

                            },
                            "tv"
                        )
                }

                else {

                    titleView.text =
                        "Tipo desconhecido"

                    subtitleView.text = ""

                    thumbnail.setImageResource(
                        R.drawable.filter24
                    )
                }

                /* Descrição */
                descriptionView.text =
                    if (
                        item.description.isNullOrBlank()
                    ) {

                        "(sem descrição)"

                    } else {

                        // This branch is reached only when the description has text. The type line
                        // below uses the same null-or-blank test with its own fallback.
                        item.description
                    }

                /* Tipo */
                typeView.text =
                    "Tipo: " +
                            if (
                                item.requestType
                                    .isNullOrBlank()
                            ) "(sem tipo)"
                            else item.requestType

                /* Usuário */
                userView.text =
                    "Usuário: " +
                            item.userName

                /* Data */
                createdView.text =
                    "Criado em: " +
                            dateFormat.format(
                                Date(item.createdAt)
                            )

                /* Status */
                statusView.text =
                    "Status: " +
                            item.status

                /* Nota admin */
                val note =
                    item.adminNote

                // The admin note is shown only when it is not blank. Otherwise it is hidden with
                // GONE and its text cleared, so a recycled row keeps no note from an earlier
                // report.
                if (
                    !note.isNullOrBlank()
                ) {

                    visibility =
                        View.VISIBLE

                    text =
                        "Observação do admin: " +
                                note

                } else {

                    visibility =
                        View.GONE

                    text =
                        ""
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        val view = inflater.inflate(R.layout.item_request, parent, false)

        return ContentViewHolder2(view)
    }

}

// Names this adapter reads for fields the report and content models declare otherwise.
private val ContentRequest.mediaId: Long get() = contentId
private val ContentRequest.description: String get() = descricao
private val ContentRequest.requestType: String get() = tipo
/**
 * userName reads reporterId, so the "Usuário:" line shows the reporter's id.
 */
private val ContentRequest.userName: String get() = reporterId
/**
 * Gives ContentItem a name property that returns its title.
 */
private val com.valnoria.iptvmax.model.ContentItem.name: String get() = title
/** Full poster URL (w200 for relative paths), or null when the title has no poster. */
private fun com.valnoria.iptvmax.model.ContentItem.getPoster(): String? =
    posterPath.takeIf { it.isNotEmpty() }?.let { if (it.startsWith("http")) it else "https://image.tmdb.org/t/p/w200$it" }
