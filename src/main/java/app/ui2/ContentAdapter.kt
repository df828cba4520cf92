/*
 * Drives two kinds of list from one class, and the constructor that runs fixes the kind. Mode 0
 * shows catalog items with a poster, a title, an episode label and a watch-progress bar. Mode 1
 * shows content items mixed with native ad rows. Each mode uses its own shared DiffCallback, and
 * the listener is stored as Any so it can hold either the ContentCallback or the function. Binding
 * may start ContentRepository lookups for missing titles and posters, and those callbacks are
 * handed the holder.
 */
package app.ui2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import callbacks.ChatCallback as ActionCallback
import app.callbacks2.ClickDispatcher
import app.callbacks2.ContentCallback
import app.data.ContentRepository
import app.downloads.ui.ActionCallback as ItemCallback
import app.media.CatalogItem
import app.media.NativeAdPool
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.ContentItem
import java.io.File

class ContentAdapter : ListAdapter<Any, ViewHolder> {
    /**
     * This is the mode flag set by the constructor: 0 for catalog rows, 1 for content rows with
     * ads. Every override branches on it, and it is separate from the row view type RecyclerView
     * passes in.
     */
    val viewType: Int
    /**
     * This holds a ContentCallback in mode 0 and a function in mode 1, and it is untyped, so code
     * that uses it must know the mode.
     */
    val listener: Any

    constructor(callback: ContentCallback) : super(catalogDiff) {
        this.viewType = 0
        this.listener = callback
        // Only mode 0 turns on stable ids, which getItemId derives from itemId. Mode 1 keeps the
        // default ids.
        setHasStableIds(true)
    }

    constructor(callback: (Any?) -> Any?) : super(contentDiff) {
        this.viewType = 1
        this.listener = callback
    }

    /** The name the home screen hands its rails' lists over by. */
    fun submitItems(items: List<Any>) = submitList(items)

    companion object {
        // Each instance is created once and shared by every adapter of that mode.
        val catalogDiff = DiffCallback(0)
        val contentDiff = DiffCallback(2)
    }

    override fun getItemId(position: Int): Long {
        return if (this.viewType != 0) {
            super.getItemId(position)
        } else {
            val item = getItem(position) as CatalogItem
            // Hashing itemId means equal ids always give the same stable id across list updates.
            // In mode 0 every list element must be a CatalogItem, or the cast throws.
            item.itemId.hashCode().toLong()
        }
    }

    /**
     * This is the same as submitItems: both hand the list to ListAdapter, which diffs it off the
     * main thread before updating rows.
     */
    fun setItems(items: List<Any>) = submitList(items)

    override fun getItemViewType(position: Int): Int {
        // Mode 0 has one row type, the default 0. Mode 1 returns 1 for AdMarker rows and 0 for
        // content rows, and onCreateViewHolder reads that value back.
        return if (this.viewType != 1) {
            super.getItemViewType(position)
        } else {
            val item = getItem(position)
            // the ad slot is marked by a shared sentinel item
            if (item is AdMarker) 1 else 0
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (this.viewType) {
            0 -> {
                val episodeHolder = holder as EpisodeViewHolder
                val item = getItem(position) as CatalogItem

                val progressBar = episodeHolder.progressBar
                val titleView = episodeHolder.titleView
                val subtitleView = episodeHolder.subtitleView
                val tmdbId = item.tmdbId
                
                val posterView = episodeHolder.posterView
                // This cancels any load still aimed at the recycled view and resets it to the
                // placeholder resource, so an earlier item's poster does not stay visible while
                // the new one loads.
                Glide.with(posterView.context).clear(posterView)
                posterView.setImageResource(2131231404)
                
                var finalTitle = item.title
                val type = item.type

                var episodeLabel = ""
                if (type == "episode") {
                    val season = item.season ?: 0
                    val episode = item.episode ?: 0
                    // A missing season or episode counts as 0, so season 2 episode 5 gives T2EP5
                    // and a null season with episode 5 gives T0EP5.
                    episodeLabel = "T${season}EP$episode"
                }

                if (type == "episode" && episodeLabel.isNotEmpty()) {
                    // The subtitle view may be absent, so it is touched only through safe calls.
                    // It is shown for episodes and hidden for every other type.
                    subtitleView?.visibility = 0
                    subtitleView?.text = episodeLabel
                } else {
                    subtitleView?.visibility = 8
                }

                // For a null or blank title, the row first shows the label for episodes or the
                // fixed text otherwise. When tmdbId is positive it then asks ContentRepository for
                // the series name or the movie title.
                if (finalTitle == null || finalTitle.isBlank()) {
                    if (type == "episode") {
                        titleView.text = episodeLabel
                    } else {
                        // Other titles show "Filme" until the lookup answers, not a recycled title.
                        titleView.text = "Filme"
                    }

                    val id = tmdbId ?: 0
                    if (id > 0) {
                        if (type == "episode") {
                            ContentRepository.fetchSeriesName(id, EpisodeErrorHandler(0, episodeLabel, episodeHolder))
                        } else {
                            ContentRepository.fetchMovieTitle(id, RangeUtilPlaceholder(episodeHolder, 0))
                        }
                    } else {
                        titleView.text = if (type == "episode") episodeLabel else "Filme"
                    }
                } else {
                    // A title of Lost with label T1EP3 shows Lost T1EP3, and non-episodes keep the
                    // bare title.
                    if (episodeLabel.isNotEmpty()) {
                        finalTitle = "$finalTitle $episodeLabel"
                    }
                    titleView.text = finalTitle
                }

                val posterPath = item.posterPath
                if (posterPath != null && posterPath.isNotEmpty()) {
                    // A relative path such as /abc.jpg gets the TMDB w500 image base prepended,
                    // while any path starting with http is loaded as it is.
                    val imageUrl = if (!posterPath.startsWith("http")) {
                        "https://image.tmdb.org/t/p/w500$posterPath"
                    } else {
                        posterPath
                    }

                    val itemId = item.itemId
                    // Only this branch sets the tag, so when the path is empty the view keeps
                    // whatever tag it already had.
                    posterView.setTag(R.id.poster, itemId)
                    Glide.with(posterView.context)
                        .load(imageUrl)
                        .placeholder(2131231404)
                        .error(2131231404)
                        .centerCrop()
                        .into(posterView)
                } else {
                    posterView.setImageResource(2131231404)
                    // With no poster path, the poster is requested by tmdbId as series for
                    // episodes and movie for everything else. A null or non-positive id leaves the
                    // placeholder.
                    val id = tmdbId ?: 0
                    if (id > 0) {
                        val tmdbType = if (type == "episode") "series" else "movie"
                        ContentRepository.fetchPoster(id, ItemCallback(7, episodeHolder, item), tmdbType)
                    }
                }

                val durationMs = item.durationMs
                // The fraction watched is scaled to 0..10000, which gives steps finer than whole
                // percent. For example, 90000 of 3600000 ms gives 250. A zero duration gives 0,
                // and a position past the end clamps to 10000.
                val progress = if (durationMs > 0) (item.positionMs.toDouble() / durationMs.toDouble() * 10000.0).toInt() else 0
                progressBar.max = 10000
                progressBar.progress = progress.coerceIn(0, 10000)

                val root = episodeHolder.itemView
                val adapter = episodeHolder.parent
                // A new dispatcher is built on each bind and captures the current item, replacing
                // the listener the recycled row had.
                root.setOnClickListener(ClickDispatcher(14, adapter, item))
            }
            else -> {
                // Mode 1 binds by holder class, which matches the layout onCreateViewHolder chose
                // from the row type.
                if (holder is LogoLabelViewHolder) {
                    val item = getItem(position) as ContentItem
                    val imageView = holder.logoView
                    val root = holder.itemView
                    val titleView = holder.labelView
                    val addonLabel = item.title ?: ""
                    titleView.text = addonLabel

                    val context = root.context
                    val id = item.tmdbId.toString()
                    // Posters are cached per tmdbId as poster_<id>.jpg in a posters folder under
                    // filesDir, and the folder is created on first use.
                    val posterDir = File(context.filesDir, "posters")
                    if (!posterDir.exists()) posterDir.mkdirs()
                    val fileName = File(posterDir, "poster_$id.jpg")
                    // The cached file is decoded here. A missing file, or one BitmapFactory cannot
                    // decode, leaves the placeholder resource.
                    val existingPoster: Bitmap? = if (fileName.exists()) BitmapFactory.decodeFile(fileName.absolutePath) else null
                    if (existingPoster != null) {
                        imageView.setImageBitmap(existingPoster)
                    } else {
                        imageView.setImageResource(2131231404)
                    }

                    // The poster is requested on every bind, cached or not, and the target file,
                    // the context and the holder are passed to the callback.
                    ContentRepository.fetchPoster(item.tmdbId, ActionCallback(fileName, 20, context, holder), item.type)

                    val adapter = holder.listener
                    root.setOnClickListener(ClickDispatcher(19, adapter, item))
                } else if (holder is AdViewHolder) {
                    val textView2 = holder.adHeadlineView
                    val adView = holder.adView
                    val root2 = holder.itemView

                    val context = root2.context
                    // Each bind of an ad row takes an ad from the shared pool. When none is
                    // available the whole row is hidden rather than left blank.
                    val nativeAd = NativeAdPool.getInstance(context).getPlaceholder()
                    if (nativeAd == null) {
                        root2.visibility = 8
                    } else {
                        root2.visibility = 0
                        // The media and headline views are registered on the ad view before
                        // setNativeAd hands it the ad.
                        adView.setMediaView(holder.mediaView)
                        adView.setHeadlineView(textView2)

                        // A null headline falls back to a string resource.
                        val headline = nativeAd.headline ?: context.getString(2132017182)
                        textView2.text = headline
                        adView.setNativeAd(nativeAd)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Here this.viewType is the adapter mode, while the viewType parameter is the row type
        // from getItemViewType. The parameter is used only in mode 1: 1 picks the ad layout and
        // anything else picks the content layout.
        return when (this.viewType) {
            0 -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(2131558535, parent, false)
                // The holder is given this adapter along with its view.
                EpisodeViewHolder(this, view)
            }
            else -> {
                val layoutInflater = LayoutInflater.from(parent.context)
                if (viewType == 1) {
                    val inflate2 = layoutInflater.inflate(2131558548, parent, false)
                    AdViewHolder(inflate2)
                } else {
                    val inflate3 = layoutInflater.inflate(2131558555, parent, false)
                    LogoLabelViewHolder(this, inflate3)
                }
            }
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        when (this.viewType) {
            0 -> {
                val episodeHolder = holder as EpisodeViewHolder
                super.onViewRecycled(episodeHolder)

                val root = episodeHolder.itemView
                val poster = root.findViewById<ImageView>(R.id.poster)
                
                // Glide.with(root) runs only while the poster is attached to a window, so a
                // detached poster is left alone here. Mode 0 binding clears its own poster view
                // before every load anyway.
                if (poster.isAttachedToWindow) {
                    Glide.with(root).clear(poster)
                }
            }
            else -> super.onViewRecycled(holder)
        }
    }
}

// Names this adapter uses for members declared otherwise: the ad pool's next ad and the series
// lookup that hands (seasons, name, ...) to ResultCallback.
private typealias EpisodeErrorHandler = ResultCallback
/**
 * This maps the adapter's name for the next ad to NativeAdPool.take().
 */
private fun NativeAdPool.getPlaceholder() = take()
/**
 * Series name lookups go through getSeriesDetails with the ResultCallback built during mode 0
 * binding.
 */
private fun ContentRepository.fetchSeriesName(tmdbId: Int, callback: ResultCallback) = getSeriesDetails(tmdbId, callback)
