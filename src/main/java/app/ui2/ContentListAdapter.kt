/*
 * Backs a RecyclerView of movie or series cards. The constructor overload chosen fixes viewMode (0
 * for movies, 1 for series) for the adapter's life, and every other method branches on it. The
 * list holds ContentItem entries plus sentinel AdMarker objects, and one footer row always follows
 * them. getItemViewType maps each position to content (0), footer (1) or ad (2), and
 * onCreateViewHolder inflates the matching layout for the mode. onBindViewHolder then fills the
 * row, reading posters from a file cache or fetching them, pulling native ads from NativeAdPool,
 * and wiring click dispatchers to each holder's owner.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.activity.ActivityCallback
import app.callbacks2.ClickDispatcher
import app.callbacks2.FilmesClickHandler
import app.callbacks2.SeriesResultCallback
import app.data.ContentRepository
import app.downloads.ui.ActionCallback
import app.media.NativeAdPool
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.ContentItem
import java.io.File

class ContentListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference from the caller, so the caller's later additions or removals show up here.
     * Every non-ad entry must be a ContentItem, because content rows are cast to it when bound.
     */
    val items: ArrayList<Any>
    /**
     * Typed loosely so that either handler kind fits; the kind it holds matches viewMode.
     */
    val clickHandler: Function1<*, *>
    val itemHandler: () -> Unit
    val viewMode: Int      // 0 = filmes, 1 = séries
    var loading = false
    val pageSize = 24
    var selectedIndex = 0
    var pageIndex = 0
    var maxPrefetch = Int.MAX_VALUE
    // Native-ad rows mixed into the list by the screens: one after every adInterval items, up to
    // maxAds; contentCount and adCount count what was added so far.
    var showAds = false
    /**
     * Alias of showAds, so reading or writing either one touches the same flag.
     */
    var adsEnabled: Boolean
        get() = showAds
        set(value) { showAds = value }
    var adInterval = 10
    var maxAds = 10
    var contentCount = 0
    var adCount = 0

    /**
     * Movie mode: passing a FilmesClickHandler selects viewMode 0.
     */
    constructor(
        listase: ArrayList<Any>,
        clickHandler: FilmesClickHandler,
        itemHandler: () -> Unit
    ) : super() {
        viewMode = 0
        this.items = listase
        this.clickHandler = clickHandler
        this.itemHandler = itemHandler
        // Stable ids have to be enabled before the adapter gets observers; getItemId supplies
        // them.
        setHasStableIds(true)
    }

    /**
     * Series mode: passing a SeriesResultCallback selects viewMode 1, and the ActivityCallback is
     * stored as itemHandler.
     */
    constructor(
        listase: ArrayList<Any>,
        clickHandler: SeriesResultCallback,
        itemHandler: ActivityCallback
    ) : super() {
        viewMode = 1
        this.items = listase
        this.clickHandler = clickHandler
        this.itemHandler = itemHandler
        setHasStableIds(true)
    }

    /**
     * Both modes count one footer row after the items, so an empty list still shows a single
     * footer at position 0.
     */
    override fun getItemCount(): Int = when (viewMode) {
        0 -> items.size + 1
        1 -> items.size + 1
        else -> items.size + 1
    }

    // anúncios recebem IDs negativos para não colidir com os tmdbId
    override fun getItemId(position: Int): Long = when (viewMode) {
        // Example: an ad at position 10 gets Long.MIN_VALUE + 10, which is negative. A ContentItem
        // uses its tmdbId, any other entry uses its position, and the footer (position items.size)
        // gets Long.MAX_VALUE.
        0 -> {
            if (position < items.size) {
                val item = items[position]
                if (item === AdMarker.MOVIES) position.toLong() + Long.MIN_VALUE
                else if (item is ContentItem) item.tmdbId.toLong()
                else position.toLong()
            } else Long.MAX_VALUE
        }
        else -> {
            // Same rules as movie mode, except that only AdMarker.SERIES counts as an ad here, so
            // a MOVIES marker falls through to its position.
            if (position < items.size) {
                val item = items[position]
                if (item === AdMarker.SERIES) position.toLong() + Long.MIN_VALUE
                else if (item is ContentItem) item.tmdbId.toLong()
                else position.toLong()
            } else Long.MAX_VALUE
        }
    }

    // 0 = conteúdo, 1 = rodapé, 2 = anúncio
    override fun getItemViewType(position: Int): Int = when(viewMode) {
        // Ads are found by identity with this mode's marker, not by type, and the footer is the
        // one position equal to items.size.
        0 -> if (position < items.size) {
                if (items[position] === AdMarker.MOVIES) 2 else 0
            } else 1
        else -> if (position < items.size) {
                if (items[position] === AdMarker.SERIES) 2 else 0
            } else 1
    }

    /**
     * Dispatches on the holder's class rather than on viewType; each holder class is created by
     * onCreateViewHolder for one mode only.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewMode) {
            0 -> {
                if (holder is ImageTextViewHolder) {
                    val item = items[position] as ContentItem
                    val img = holder.imageView
                    val titulo = holder.titleView
                    titulo.text = item.title

                    val view = holder.itemView
                    val context = view.context
                    val tmdbId = item.tmdbId
                    // Posters are cached per item as filesDir/posters/poster_<tmdbId>.jpg, and the
                    // directory is created on demand.
                    val postersDir = File(context.filesDir, "posters")
                    if (!postersDir.exists()) postersDir.mkdirs()
                    val posterFile = File(postersDir, "poster_$tmdbId.jpg")
                    // A file that exists but fails to decode yields null and is then handled like
                    // a missing file.
                    val bitmap = if (posterFile.exists()) android.graphics.BitmapFactory.decodeFile(
                        posterFile.absolutePath
                    ) else null
                    if (bitmap != null) img.setImageBitmap(bitmap)
                    else {
                        // The placeholder is set first so a recycled cell does not keep the
                        // previous item's poster. ActionCallback 8 gets the target file and this
                        // holder for the fetched result.
                        img.setImageResource(R.drawable.ic_movie)
                        ContentRepository.fetchPoster(
                            item.tmdbId,
                            ActionCallback(8, posterFile, holder), "movie"
                        )
                    }
                    // The listener is set again on every bind so that a recycled row dispatches
                    // code 17 for the item it now shows.
                    view.setOnClickListener(ClickDispatcher(17, holder.owner, item))
                } else if (holder is NativeAdViewHolder) {
                    val media = holder.mediaView
                    val view = holder.headlineView
                    val ad = holder.adView
                    val itemView = holder.itemView
                    val context = itemView.context
                    // Resolves to NativeAdPool.getInstance(context).take() through the extensions
                    // at the end of this file.
                    val nativeAd =
                        NativeAdPool.adManager.getConsentManager(context).take()
                    // With no ad available the row keeps its space but is hidden. VISIBLE is
                    // restored explicitly because holders are reused.
                    if (nativeAd == null) itemView.visibility = View.INVISIBLE
                    else {
                        itemView.visibility = View.VISIBLE
                        ad.mediaView = media
                        ad.headlineView = view
                        // Falls back to the ad_headline string resource when the ad has no
                        // headline.
                        view.text = nativeAd.headline ?: context.getString(R.string.ad_headline)
                        ad.setNativeAd(nativeAd)
                    }
                } else if (holder is ContainerViewHolder) {
                    val container = holder.container
                    val owner = holder.owner
                    // A click on the footer sends code 18 to the holder's owner through the
                    // listeners package's ClickDispatcher.
                    container.setOnClickListener(app.ui.listeners.ClickDispatcher(owner, 18))
                }
            }
            else -> {
                // Series rows mirror the movie branch. They differ only in holder classes,
                // ActionCallback code 9, the "tv" media type, click code 18 and footer code 19.
                if (holder is LogoViewHolder) {
                    val item = items[position] as ContentItem
                    val img = holder.logoView
                    val titulo = holder.labelView
                    titulo.text = item.title
                    val view = holder.itemView
                    val context = view.context
                    val tmdbId = item.tmdbId
                    val postersDir = File(context.filesDir, "posters")
                    if (!postersDir.exists()) postersDir.mkdirs()
                    val posterFile = File(postersDir, "poster_$tmdbId.jpg")
                    val bitmap = if (posterFile.exists()) android.graphics.BitmapFactory.decodeFile(
                        posterFile.absolutePath
                    ) else null
                    if (bitmap != null) img.setImageBitmap(bitmap)
                    else {
                        img.setImageResource(R.drawable.ic_movie)
                        ContentRepository.fetchPoster(
                            item.tmdbId,
                            ActionCallback(9, posterFile, holder), "tv"
                        )
                    }
                    view.setOnClickListener(ClickDispatcher(18, holder.owner, item))
                } else if (holder is NativeAdViewHolder2) {
                    val view = holder.adHeadlineView
                    val ad = holder.adView
                    val media = holder.mediaView
                    val itemView = holder.itemView
                    val context = itemView.context
                    val nativeAd =
                        NativeAdPool.adManager.getConsentManager(context).take()
                    if (nativeAd == null) itemView.visibility = View.INVISIBLE
                    else {
                        itemView.visibility = View.VISIBLE
                        ad.mediaView = media
                        ad.headlineView = view
                        view.text = nativeAd.headline ?: context.getString(R.string.ad_headline)
                        ad.setNativeAd(nativeAd)
                    }
                } else if (holder is PlaceholderViewHolder) {
                    val container = holder.placeholderView
                    val owner = holder.listener
                    container.setOnClickListener(app.ui.listeners.ClickDispatcher(owner, 19))
                }
            }
        }
    }

    /**
     * viewType comes from getItemViewType, and both modes share the ad layout. Any other type
     * throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewMode) {
            0 -> when (viewType) {
                0 -> {
                    val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.ui2_item_filmes, parent, false
                    )
                    ImageTextViewHolder(this, view)
                }
                1 -> {
                    val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.ui2_item_progress, parent, false
                    )
                    ContainerViewHolder(this, view)
                }
                2 -> {
                    val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.ui2_item_admob, parent, false
                    )
                    NativeAdViewHolder(view)
                }
                else -> throw IllegalArgumentException("Tipo de view desconhecido")
            }
            else -> when (viewType) {
                0 -> {
                    val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.ui2_item_series, parent, false
                    )
                    LogoViewHolder(this, view)
                }
                1 -> {
                    val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.ui2_item_progress2, parent, false
                    )
                    PlaceholderViewHolder(this, view)
                }
                2 -> {
                    val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.ui2_item_admob, parent, false
                    )
                    NativeAdViewHolder2(view)
                }
                else -> throw IllegalArgumentException("Tipo de view desconhecido")
            }
        }
    }

}

// Names this adapter uses for members declared otherwise: the series cell's owner and the ad pool.
private val LogoViewHolder.owner: ContentListAdapter get() = listener
/**
 * Returns the companion itself, so adManager.getConsentManager(context) is simply another way of
 * calling getInstance(context).
 */
private val NativeAdPool.Companion.adManager: NativeAdPool.Companion get() = this
private fun NativeAdPool.Companion.getConsentManager(context: android.content.Context): NativeAdPool = getInstance(context)
