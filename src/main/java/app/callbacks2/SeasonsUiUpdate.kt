/*
 * Packs the arguments of three kinds of update into thirteen untyped slots, and run casts them
 * back by kind. Each slot therefore means something different per kind, and each constructor's
 * argument order must match what run reads. Kinds 0 and 1 build a ContentItem from fetched fields,
 * falling back to a stored item and then to defaults. They append it to a shared list and bump a
 * shared counter, and only the arrival that completes the expected count sorts the list and
 * refreshes the adapter. Kind 2 drops seasons numbered below 1, fills the summary views and then
 * requests TV availability for the series.
 */
package app.callbacks2

import android.annotation.SuppressLint
import android.widget.TextView
import app.ui2.ContentAdapter2 as ContentListAdapter
import app.callbacks2.ContentTmdbComparator as ContentOrderComparator
import app.callbacks2.DetailsSeriesAction as TmdbEpisodesCallback
import app.ui2.EpisodeAdapter
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.model.ContentItem
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Runnable shared by three callers: kind 0 adds a fetched movie to a result list, kind 1 adds a
 * fetched series to a result list, kind 2 fills in the season summary of [DetalhesSeriesActivity].
 */
@SuppressLint("SetTextI18n")
class SeasonsUiUpdate private constructor(
    val kind: Int,
    val owner: Any?,
    val primaryValue: Any?,
    val secondaryValue: Any?,
    val reference: Serializable?,
    val text: String?,
    val subject: Any?,
    val progress: Any?,
    val label: String?,
    val expected: Any?,
    val handler: Any?,
    val id: Int,
    val extra: Any?
) : Runnable {

    /**
     * Kind 2: the argument named type goes into text, which run shows as the details text when the
     * series has no overview of its own.
     */
    constructor(
        activity: DetalhesSeriesActivity,
        seasons: List<SeasonInfo>,
        tvNumTemporadas: TextView,
        originalSeries: Ref.ObjectRef<ContentItem>,
        type: String?,
        tvDetalhesFallback: TextView,
        tvYear: TextView,
        year: String?,
        tvRating: TextView,
        rating: Double?,
        seriesTmdbId: Int,
        episodeAdapter: EpisodeAdapter
    ) : this(
        2, activity, seasons, tvNumTemporadas, originalSeries, type, tvDetalhesFallback,
        tvYear, year, tvRating, rating, seriesTmdbId, episodeAdapter
    )

    /**
     * Kind 1 takes the viewing link first, which tells this overload apart from kind 0's. Here the
     * link cannot be null, and run replaces an empty one.
     */
    constructor(
        viewingLink: String,
        tmdbId: Int,
        results: ArrayList<*>,
        title: String?,
        item: ContentItem?,
        overview: String?,
        posterPath: String?,
        category: String?,
        counter: Ref.IntRef,
        expected: List<*>,
        adapter: ContentListAdapter,
        order: Map<*, *>
    ) : this(
        1, results, overview, posterPath, category, viewingLink, item,
        counter, title, expected, adapter, tmdbId, order
    )

    /**
     * Kind 0 keeps a nullable viewing link, which run copies into the new item unchanged.
     */
    constructor(
        results: ArrayList<*>,
        tmdbId: Int,
        title: String?,
        item: ContentItem?,
        overview: String?,
        posterPath: String?,
        category: String?,
        viewingLink: String?,
        counter: Ref.IntRef,
        expected: List<*>,
        adapter: ContentListAdapter,
        order: Map<*, *>
    ) : this(
        0, results, posterPath, category, viewingLink, title, item,
        counter, overview, expected, adapter, tmdbId, order
    )

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> {
                val results = owner as ArrayList<ContentItem>
                val item = subject as ContentItem?
                val counter = progress as Ref.IntRef
                val adapter = handler as ContentListAdapter
                val order = extra as Map<*, *>
                // Each field prefers the fetched value, then the stored item's, then a default.
                // With no fetched title but a stored one, the stored title is used; with neither,
                // the default is used.
                val title = text ?: item?.title ?: "Filme"
                val overview = label ?: item?.overview ?: ""
                val posterPath = primaryValue as String? ?: item?.posterPath ?: ""
                results.add(
                    ContentItem(
                        "", id, title, overview, posterPath, item?.backdropPath ?: "",
                        secondaryValue as String? ?: "", reference as String?, item?.views ?: 0,
                        item?.addedAt ?: "", item?.isPremium ?: false, item?.isKids ?: false
                    )
                )
                // Once every expected item has arrived, restore the requested order
                if (++counter.element == (expected as List<*>).size) {
                    // The check is equality on the shared counter. With 3 expected items, only the
                    // third call, which raises it from 2 to 3, sorts and notifies. An empty
                    // expected list is never matched, because the first call already makes the
                    // counter 1.
                    results.sortWith(ContentOrderComparator(order, 1))
                    adapter.notifyDataSetChanged()
                }
            }
            1 -> {
                val results = owner as ArrayList<ContentItem>
                val item = subject as ContentItem?
                val counter = progress as Ref.IntRef
                val adapter = handler as ContentListAdapter
                val order = extra as Map<*, *>
                // A null link throws here, and an empty one is replaced by a link built from the
                // TMDB id.
                val viewingLink = if (text!!.isEmpty()) {
                    "https://cdn.media-host.example/tv/$id"
                } else {
                    text
                }
                val title = label ?: item?.title ?: "S\u00e9rie"
                val overview = primaryValue as String? ?: item?.overview ?: ""
                val posterPath = secondaryValue as String? ?: item?.posterPath ?: ""
                results.add(
                    ContentItem(
                        "", id, title, overview, posterPath, item?.backdropPath ?: "",
                        reference as String? ?: "", viewingLink, item?.views ?: 0,
                        item?.addedAt ?: "", item?.isPremium ?: false, item?.isKids ?: false
                    )
                )
                // Once every expected item has arrived, restore the requested order
                if (++counter.element == (expected as List<*>).size) {
                    results.sortWith(ContentOrderComparator(order, 2))
                    adapter.notifyDataSetChanged()
                }
            }
            else -> {
                val activity = owner as DetalhesSeriesActivity
                val seasons = primaryValue as List<SeasonInfo>
                val tvNumTemporadas = secondaryValue as TextView
                val originalSeries = reference as Ref.ObjectRef<ContentItem>
                val tvDetalhesFallback = subject as TextView
                val tvYear = progress as TextView
                val tvRating = expected as TextView
                val rating = handler as Double?
                val episodeAdapter = extra as EpisodeAdapter
                // Leaves every view untouched when the screen is closing, since this can run after
                // the activity has gone.
                if (activity.isFinishing || activity.isDestroyed) return

                // Only real seasons (seasonNumber >= 1) are counted
                val regularSeasons = seasons.filter { it.seasonNumber >= 1 }
                activity.seasons = regularSeasons
                // Seasons numbered 0, 1 and 2 leave two entries, shown as 2 temporadas. The
                // activity keeps this filtered list, not the raw one.
                tvNumTemporadas.text = "${regularSeasons.size} temporadas"

                val originalOverview = originalSeries.element.overview
                // The fallback text is set only when the series' own overview is null or empty and
                // text has content. Otherwise the view keeps whatever it already shows.
                if ((originalOverview.isNullOrEmpty()) && !text.isNullOrEmpty()) {
                    tvDetalhesFallback.text = text
                }

                tvYear.text = label ?: "Ano desconhecido"
                // Formats with one decimal in the default locale, so 7.46 shows as 7.5, or as 7,5
                // where the locale uses a decimal comma.
                tvRating.text = if (rating != null) String.format("%.1f", rating) else "-"

                // The availability callback receives the series id and the episode adapter.
                activity.fetchTvAvailability(
                    id,
                    TmdbEpisodesCallback(activity, id, episodeAdapter, 1)
                )
            }
        }
    }
}
