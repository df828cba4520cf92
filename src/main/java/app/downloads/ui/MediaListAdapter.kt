/*
 * Drives one RecyclerView adapter for seven kinds of list, picked by the `type` that each
 * constructor fixes: downloaded movies and series (0), downloaded episodes (1), channel results
 * (2), channel categories (3), chat rooms (4), content items with genres (5), and orders (6, also
 * used for any other value). Rows live untyped in `mItems`, and each override branches on `type`,
 * so the items a caller supplies must be the model class that branch casts to, or binding throws
 * ClassCastException. The RecyclerView calls getItemCount, then getItemViewType, then
 * onCreateViewHolder, which inflates the layout for the current type, and then onBindViewHolder,
 * which fills the views and attaches click listeners that receive this adapter, the row model and
 * a small integer code. Holders created for types 2 to 5 keep a reference to this adapter and
 * binding reads it back through the extension getters at the end, so state such as `itemGenres`
 * and the callbacks is shared through the adapter instance.
 */
package app.downloads.ui

import app.callbacks.CallbackDispatcher
import app.callbacks2.ChannelAdminHandler
import app.callbacks2.ChatListCallback
import app.callbacks2.ClickDispatcher
import app.callbacks2.OrderResultHandler
import app.callbacks2.ResultClickHandler
import app.chat.ChatRoom
import app.data.ContentRepository
import app.favorites.FavoritesStore
import app.series.SeriesOpenListener
import app.ui2.ActionViewHolder2
import app.ui2.BoostClickListener
import app.ui2.CategoryClickListener
import app.ui2.ChannelActionListener
import app.ui2.ChannelClickListener
import app.ui2.ChannelRowViewHolder
import app.ui2.CallbackHandler as ContentCallback
import app.ui2.ContentViewHolder
import app.ui2.Pedido as OrderItem
import app.ui2.RowViewHolder
import app.ui2.SimpleViewHolder
import android.content.Context
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.CanalCategoria
import com.valnoria.iptvmax.model.Channel
import com.valnoria.iptvmax.model.ContentItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Has no primary constructor: every secondary constructor must assign `type` and `mItems`, and
 * each one initialises only the lateinit collection its own branch reads.
 */
class MediaListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Types 2 and 3 keep the caller's own list here, not a copy, so later edits by the caller show
     * up after a notify; every other constructor starts with an empty ArrayList.
     */
    var mItems: List<Any?>
    /**
     * Assigned once per instance, so a single adapter can never switch between layouts; values
     * outside 0 to 6 bind and inflate like type 6.
     */
    val type: Int

    /**
     * Filled from the `onPlay` argument of the type 0 constructor and left null for every other
     * type.
     */
    var fragmentActivity: ((DownloadItem) -> Unit)? = null
    var onAction: ((DownloadItem, String) -> Unit)? = null
    var onEpisodeAction: ((DownloadItem, Int) -> Unit)? = null
    var activityREsultCallBack: SeriesOpenListener? = null
    /**
     * Only the type 1 constructor initialises this (to an empty map); reading it, or
     * `secondaryData`, on another type throws UninitializedPropertyAccessException. Keys are
     * episode numbers; `first` is a title and `second` a poster path.
     */
    lateinit var episodeInfoMap: Map<Int, Pair<String?, String?>>

    var resultClickHandler: ((Any?) -> Unit)? = null
    var favoriteListener: ((Any?) -> Unit)? = null

    var callbackHandler: ChatListCallback? = null
    var activityCallback: ChatListCallback? = null

    var channelAdminHandler: ChannelAdminHandler? = null
    var listener: ChannelAdminHandler? = null

    /**
     * Initialised only by the type 5 constructor; bind looks genres up here by `tmdbId` through
     * the holder's adapter, and a missing entry sends it on to the global cache or a network
     * fetch.
     */
    lateinit var itemGenres: LinkedHashMap<Int, List<String>>
    var resultCallback: ((Any?) -> Unit)? = null

    var orderResultHandler: ((OrderItem) -> Unit)? = null
    /**
     * Initialised only by the type 6 constructor; an order whose `orderId` is in this set binds
     * with a disabled, half-transparent boost button.
     */
    lateinit var boostingIds: LinkedHashSet<String>

    /** Constructor para Filmes e Séries (Downloads) */
    constructor(onPlay: (DownloadItem) -> Unit, onAction: (DownloadItem, String) -> Unit) : super() {
        // Type 0 starts with no rows; items are later MovieItem or SeriesItem values and nothing
        // else, since getItemViewType casts every row to DownloadListItem.
        this.onAction = onAction
        this.fragmentActivity = onPlay
        this.type = 0
        this.mItems = ArrayList()
    }

    /** Constructor exclusivo para EPISODIOS (Downloads) */
    constructor(onAction: (DownloadItem, Int) -> Unit) : super() {
        // Type 1 rows must be DownloadItem values; the empty map makes every episode fall back to
        // its own title and to no poster until `secondaryData` is set.
        this.onEpisodeAction = onAction
        this.type = 1
        this.mItems = ArrayList()
        this.episodeInfoMap = emptyMap()
    }

    /** Constructor para Resultados (Canais) */
    constructor(items: MutableList<Channel>, onClick: (Any?) -> Unit, onFavorite: (Any?) -> Unit) : super() {
        // The list is stored by reference, so setItems later writes into this same caller-owned
        // list.
        this.mItems = items
        this.resultClickHandler = onClick
        this.type = 2
        this.favoriteListener = onFavorite
    }

    /** Constructor para Categorias */
    constructor(categories: ArrayList<CanalCategoria>, onEdit: ChannelAdminHandler, onDelete: ChannelAdminHandler) : super() {
        this.channelAdminHandler = onEdit
        // As with type 2, the categories list is stored by reference and not copied.
        this.mItems = categories
        this.listener = onDelete
        this.type = 3
    }

    /** Constructor para Chats */
    constructor(listener: ChatListCallback, callback: ChatListCallback) : super() {
        // Both chat callbacks are stored but the type 4 bind only passes the adapter itself to its
        // listeners, which can read these back through it.
        this.callbackHandler = listener
        this.mItems = ArrayList()

        this.activityCallback = callback
        this.type = 4
    }

    /** Constructor para Conteúdos (gêneros por item) */
    constructor(itemGenres: LinkedHashMap<Int, List<String>>, callback: (Any?) -> Unit) : super() {
        // Type 5 shares the caller's genre map, so genres added to it elsewhere show on the next
        // bind of a matching row.
        this.type = 5
        this.itemGenres = itemGenres
        this.resultCallback = callback
        this.mItems = ArrayList()
    }

    /** Constructor para Pedidos */
    constructor(callback: (OrderItem) -> Unit) : super() {
        // Type 6 starts with no boosting orders, so every pending order first binds with an
        // enabled "Impulsionar" button.
        this.type = 6
        this.mItems = ArrayList()
        this.orderResultHandler = callback
        this.boostingIds = LinkedHashSet()
    }


    // Names the screens and callbacks use for the same state.
    val items: MutableList<Any?> get() = mItems as MutableList<Any?>
    /**
     * Setting `data` swaps in a fresh ArrayList copy, which detaches a type 2 or 3 adapter from
     * its caller's list; it does not call notifyDataSetChanged, so the caller must.
     */
    var data: List<Any?>
        get() = mItems
        set(value) { mItems = ArrayList(value) }
    /**
     * Replaces the episode info map without redrawing; rows pick up new titles and posters only on
     * their next bind.
     */
    var secondaryData: Map<Int, Pair<String?, String?>>
        get() = episodeInfoMap
        set(value) { episodeInfoMap = value }
    val primaryData: List<Any?> get() = mItems
    val clickListener: ChatListCallback? get() = callbackHandler
    val onItemClick: ((Any?) -> Unit)? get() = resultCallback
    var showDelete = false

    /** Atualiza a lista de itens e redesenha a lista */
    fun setItems(newItems: List<*>) {
        // Copies into the existing list instead of replacing it, so the cast requires `mItems` to
        // be an ArrayList; for example with three rows and a two-item `newItems`, the list ends
        // with exactly those two and the whole list is redrawn.
        val list = this.mItems as ArrayList<Any?>
        // newItems may be this very list (the one a type 2 or 3 caller passed): clearing it first would empty both.
        if (newItems === list) return notifyDataSetChanged()
        list.clear()
        list.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Every branch, including `else`, returns the size of `mItems`, so the count is the same
     * whatever the type.
     */
    override fun getItemCount(): Int {
        when (type) {

            0 -> {
                return mItems.size
            }

            1 -> {
                return mItems.size
            }


            2 -> {
                return mItems.size
            }


            3 -> {
                return mItems.size
            }


            4 -> {
                return mItems.size
            }


            5 -> {
                return mItems.size
            }


            6 -> {
                return mItems.size
            }

            else -> return mItems.size
        }
    }

    /**
     * Only type 0 mixes layouts; every other type returns the default view type, and
     * onCreateViewHolder ignores `viewType` for them.
     */
    override fun getItemViewType(position: Int): Int {
        when (type) {

            0 -> {
                // The `when` has no `else`, which compiles only if MovieItem and SeriesItem are
                // the only subtypes of DownloadListItem; 0 makes a movie row and 1 a series card
                // in onCreateViewHolder.
                return when (mItems[position] as DownloadListItem) {
                    is MovieItem -> 0   // Filme
                    is SeriesItem -> 1   // Série
                }
            }

            1 -> {
                return super.getItemViewType(position)
            }


            2 -> {
                return super.getItemViewType(position)
            }


            3 -> {
                return super.getItemViewType(position)
            }


            4 -> {
                return super.getItemViewType(position)
            }


            5 -> {
                return super.getItemViewType(position)
            }


            6 -> {
                return super.getItemViewType(position)
            }

            else -> return super.getItemViewType(position)
        }
    }

    /**
     * Each branch casts the holder to the class onCreateViewHolder made for the same type and view
     * type, so the two methods must be changed together.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (type) {

            0 -> {
                val item = mItems[position] as DownloadListItem
                when (item) {

                    is MovieItem -> {
                        // Safe only because a MovieItem gets view type 0, which onCreateViewHolder
                        // turns into a MediaRowViewHolder.
                        val viewHolder: MediaRowViewHolder = holder as MediaRowViewHolder
                        val downloadvideos: DownloadItem = item.download
                        // The cast from the nullable field throws if the play callback was never
                        // set; the type 0 constructor always sets it.
                        val fragmentActivity = fragmentActivity as (DownloadItem) -> Unit
                        val btnDelete: View = viewHolder.secondaryActionButton
                        val btnMenu: View = viewHolder.tertiaryActionButton
                        val playButton: View = viewHolder.actionButton
                        val status: TextView = viewHolder.subtitleView
                        val poster: ImageView = viewHolder.thumbnail
                        val progressBar: ProgressBar = viewHolder.progressBar
                        val progressValue: Int = downloadvideos.progress
                        val statusKey: String = downloadvideos.status
                        // A relative path such as "/abc.jpg" gets the 342-pixel TMDB image prefix,
                        // a value starting with "http" is used as is, and null leaves Glide
                        // showing the placeholder.
                        var posterPath: String? = downloadvideos.posterPath

                        if (posterPath != null) {
                            if (!posterPath.startsWith("http")) {
                                posterPath = "https://image.tmdb.org/t/p/w342$posterPath"
                            }
                        } else {
                            posterPath = null
                        }

                        // Loading null still replaces the recycled row's previous poster with the
                        // placeholder.
                        Glide.with(poster)
                            .load(posterPath)
                            .placeholder(R.drawable.ic_image_previa)
                            .into(poster)

                        // A null title shows as "Filme".
                        viewHolder.titleView
                            .setText(downloadvideos.title ?: "Filme")

                        // For example a running download at 42 percent reads "Baixando 42%"; any
                        // status without a case, such as "pending", is shown as its raw key.
                        val statusText: String = when (statusKey) {
                            "running" -> "Baixando ${progressValue}%"
                            "success" -> "Concluído"
                            "failed" -> "Falhou"
                            "canceled" -> "Cancelado"
                            else -> statusKey // demais status
                        }

                        // The status line is written on every bind, so a recycled row never keeps
                        // the previous download's text.
                        status.setText(statusText)

                        // --------- PROGRESSO REAL ---------
                        progressBar.setVisibility(if (statusKey == "running") View.VISIBLE else View.GONE)
                        // A total of zero or less means the size is unknown, so the bar spins
                        // instead of showing a percentage.
                        progressBar.setIndeterminate(downloadvideos.totalBytes <= 0L)
                        // Clamped so that 130 shows as 100 and -5 as 0.
                        progressBar.setProgress(
                            progressValue.coerceIn(0, 100)
                        )

                        // Botão Play
                        val localPath = downloadvideos.localPath
                        // Play needs both a finished download and a non-blank local path; a
                        // "success" row with an empty path shows no play button.
                        val hasFile = statusKey == "success" && !localPath.isNullOrBlank()
                        // Visibility is set on every bind, so a recycled row never keeps a play
                        // button from an earlier finished download.
                        playButton.setVisibility(if (hasFile) View.VISIBLE else View.GONE)
                        // The trailing 0 marks a movie row; the episode branch passes 1 to the
                        // same listener class.
                        playButton.setOnClickListener(
                            DialogContext(
                                this,
                                downloadvideos,
                                0
                            )
                        )

                        // Reads status, progress and visibility back from the views after setting
                        // them, so the log shows what the row really displays.
                        Log.d(
                            "DownloadsUI",
                            "bind(Movie): id=${downloadvideos.id} " +
                                    "uiStatus='${status.text}' uiProgress=${progressBar.progress} visible=${progressBar.visibility == View.VISIBLE}"
                        )

                        // Delete shows only for failed downloads.
                        btnDelete.setVisibility(if (statusKey == "failed") View.VISIBLE else View.GONE)
                        // Codes 0, 1 and 2 tell MediaActionListener whether the delete button, the
                        // menu button or the row's menu button was tapped.
                        btnDelete.setOnClickListener(
                            MediaActionListener(viewHolder, downloadvideos, 0)
                        )

                        // The menu shows while a download is running or pending, which hides it
                        // for successful, failed and canceled rows.
                        btnMenu.setVisibility(if (statusKey == "running" || statusKey == "pending") View.VISIBLE else View.GONE)
                        btnMenu.setOnClickListener(
                            MediaActionListener(viewHolder, downloadvideos, 1)
                        )

                        // The first argument tells MediaLongClickListener what it holds: 0 a movie
                        // download, 1 a series, 2 an episode and 4 a chat room.
                        viewHolder.itemView.setOnLongClickListener(
                            MediaLongClickListener(0, viewHolder, downloadvideos)
                        )
                        // `menuButton` is always wired, with no visibility rule, unlike the two
                        // action buttons above.
                        viewHolder.menuButton.setOnClickListener(
                            MediaActionListener(viewHolder, downloadvideos, 2)
                        )
                    }

                    is SeriesItem -> {
                        // Safe only because a SeriesItem gets view type 1, which creates a
                        // MediaCardViewHolder.
                        val viewHolder: MediaCardViewHolder = holder as MediaCardViewHolder

                        val serieList: Group = item.group

                        // A new SeriesOpenListener is built from the row's context on every bind;
                        // the `activityREsultCallBack` field is not used here.
                        val fragmentManager = SeriesOpenListener(viewHolder.itemView.context)

                        val view: View = viewHolder.itemView
                        val imageView: ImageView = viewHolder.thumbnail

                        // Same prefix rule as movies: a path not starting with "http" gets the
                        // 342-pixel prefix, and null stays null.
                        val posterPath: String? = serieList.posterPath?.let {
                            if (it.startsWith("http")) it else "https://image.tmdb.org/t/p/w342$it"
                        }

                        // A null path makes Glide show the placeholder.
                        Glide.with(imageView)
                            .load(posterPath)
                            .placeholder(R.drawable.ic_image_previa)
                            .into(imageView)

                        // Título
                        viewHolder.titleView.setText(serieList.title)

                        // Temporadas e episódios (resumo)
                        val seasons: Int = serieList.episodes
                            .mapNotNull<DownloadItem, Int> { it.seasonNumber }
                            .distinct()
                            .size

                        // Counts every episode, including ones with no season number.
                        val episodes: Int = serieList.episodes.size

                        // For example episodes with seasons 1, 1, 2 and null count 2 distinct
                        // seasons and 4 episodes, giving "2 temp • 4 eps".
                        viewHolder.subtitleView.setText("$seasons temp • $episodes eps")

                        // Clique: abrir detalhes da série
                        view.setOnClickListener(
                            ClickDispatcher(10, fragmentManager, serieList)
                        )

                        // The long press passes the whole series group, not a single download.
                        view.setOnLongClickListener(
                            MediaLongClickListener(1, viewHolder, serieList)
                        )
                    }
                }
            }

            1 -> {
                // Type 1 always uses EpisodeViewHolder, so every row must be a DownloadItem.
                val holder: EpisodeViewHolder = holder as EpisodeViewHolder

                val item: DownloadItem = this.mItems[position] as DownloadItem

                // Missing season or episode numbers become 0 and show as "S00" or "E00".
                val seasonNumber: Int = item.seasonNumber ?: 0
                val episodeNumber: Int = item.episodeNumber ?: 0
                val map: Map<Int, Pair<String?, String?>> = episodeInfoMap

                // The lookup uses the episode number alone, so episodes with the same number in
                // different seasons read the same entry.
                val episodeInfo: Pair<String?, String?>? = map[episodeNumber]
                // The title falls back from the map entry to the download's own title and then to
                // "Episódio"; season 1, episode 5 titled "Pilot" shows as "S01E05 • Pilot".
                val title = episodeInfo?.first ?: item.title ?: "Episódio"
                val posterPath: String? = episodeInfo?.second


                // The three buttons follow the same rules as movie rows: play when finished with a
                // file, delete when failed, menu while running or pending.
                val btnDelete: View = holder.secondaryButton
                val btnMenu: View = holder.tertiaryButton
                val btnPlay: View = holder.primaryButton

                val status: TextView = holder.subtitleText
                val poster: ImageView = holder.thumbnail
                val progressCircle: CircularProgressIndicator = holder.circularProgress

                val progressValue: Int = item.progress
                val statusKey: String = item.status

                /* -------------------- TÍTULO -------------------- */
                holder.titleText.text =
                    "S" + seasonNumber.toString().padStart(2, '0') +
                            "E" + episodeNumber.toString().padStart(2, '0') +
                            " • " + title

                /* -------------------- POSTER -------------------- */
                val fullPoster: String? = posterPath?.let {
                    "https://image.tmdb.org/t/p/w300$it"
                }

                // Episode posters always get the 300-pixel prefix with no "http" check; a null
                // path shows the placeholder.
                Glide.with(poster)
                    .load(fullPoster)
                    .placeholder(R.drawable.ic_image_previa)
                    .into(poster)

                /* -------------------- STATUS -------------------- */

                val statusText: String = when (statusKey) {
                    "running" -> "Baixando ${progressValue}%"
                    "success" -> "Concluído"
                    "failed" -> "Falhou"
                    else -> statusKey // demais status
                }

                // Unlike movie rows there is no "canceled" case, so a canceled episode shows its
                // raw status key.
                status.setText(statusText)

                // --------- PROGRESSO REAL ---------
                holder.progressBar.setVisibility(View.GONE)
                // Episodes show progress in the circular indicator only; the linear bar is hidden
                // just above, and the circle also shows while pending.
                progressCircle.setVisibility(
                    if (statusKey == "running" || statusKey == "pending")
                        View.VISIBLE else View.GONE
                )
                // An unknown total (zero or less) makes the circle spin.
                progressCircle.setIndeterminate(item.totalBytes <= 0L)
                // Progress is written only in determinate mode and is clamped to 0 to 100.
                if (!progressCircle.isIndeterminate) {
                    progressCircle.setProgress(
                        progressValue.coerceIn(0, 100)
                    )
                }

                // Logs the raw status and progress, not the text shown.
                Log.d(
                    "DownloadsDebug",
                    "bind(Episode): id=${item.id} status=$statusKey progress=$progressValue"
                )

                /* -------------------- PLAY -------------------- */
                val hasFile = statusKey == "success" && !item.localPath.isNullOrBlank()
                // Shown only for a "success" download with a non-blank local path.
                btnPlay.setVisibility(if (hasFile) View.VISIBLE else View.GONE)
                // Mode 1 marks an episode for the shared play listener.
                btnPlay.setOnClickListener(
                    DialogContext(this, item, 1)
                )

                /* -------------------- AÇÕES -------------------- */
                btnDelete.setVisibility(if (statusKey == "failed") View.VISIBLE else View.GONE)
                // EpisodeActionListener codes match the movie branch: 0 delete, 1 menu, 2 the
                // row's menu button.
                btnDelete.setOnClickListener(
                    EpisodeActionListener(holder, item, 0)
                )

                btnMenu.setVisibility(
                    if (statusKey == "running" || statusKey == "pending") View.VISIBLE else View.GONE
                )
                // The listener is attached even while the button is hidden, so it is ready once
                // the status changes.
                btnMenu.setOnClickListener(
                    EpisodeActionListener(holder, item, 1)
                )

                // Code 2 marks an episode for the long-press handler.
                holder.itemView.setOnLongClickListener(
                    MediaLongClickListener(2, holder, item)
                )

                // Always wired, whatever the status.
                holder.menuButton.setOnClickListener(
                    EpisodeActionListener(holder, item, 2)
                )
            }


            2 -> {
                // Holders of this type were built with this adapter, which the `adapter` getter
                // reads back.
                val rowViewHolder: ChannelRowViewHolder = holder as ChannelRowViewHolder

                val channel: Channel = this.mItems[position] as Channel

                // This is the same instance as `this`, handed to both listeners below.
                val adapter: MediaListAdapter = rowViewHolder.adapter

                val favoriteIcon: View = rowViewHolder.favoriteIcon
                val playIcon: View = rowViewHolder.playButton

                val itemView: View = rowViewHolder.itemView
                val context: Context = itemView.context

                /* ---------------- TEXTOS ---------------- */

                rowViewHolder.titleView.setText(channel.getName())
                // The category name shows as the subtitle under the channel name.
                rowViewHolder.subtitleView.setText(channel.getCategoryName())

                /* ---------------- LOGO ---------------- */

                Glide.with(rowViewHolder.logoView.context)
                    .load(channel.getLogoUrl())
                    .placeholder(R.drawable.img_channel_default)
                    .error(R.drawable.img_channel_default)
                    .centerCrop()
                    .into(rowViewHolder.logoView)

                /* ---------------- STATUS (🔒 / ❌) ---------------- */

                // 🔒 Canal premium
                rowViewHolder.statusIconView.setVisibility(
                    if (channel.isPremium) View.VISIBLE else View.GONE
                )

                // ❌ Canal indisponível
                rowViewHolder.detailView.setVisibility(
                    if (!channel.isAvailable) View.VISIBLE else View.GONE
                )

                /* ---------------- OPACIDADE ---------------- */

                itemView.alpha = if (!channel.isAvailable) 0.5f else 1f

                /* ---------------- CORES ---------------- */

                val isFavorite = FavoritesStore.favoriteIds(context)
                    .contains(channel.getId())

                // Favourite status is read from FavoritesStore on every bind, so a change made
                // elsewhere shows the next time the row is bound.
                val favoriteColor = ContextCompat.getColor(
                    context,
                    android.R.color.holo_orange_light
                )

                val notFavoriteColor = ContextCompat.getColor(
                    context,
                    android.R.color.darker_gray
                )

                // Passes both colours and the flag so the holder can pick which one the icon gets.
                rowViewHolder.updateFavoriteIcon(
                    favoriteColor,
                    notFavoriteColor,
                    isFavorite
                )

                /* ---------------- FAVORITO ---------------- */

                favoriteIcon.bringToFront()
                // The listener receives the holder, the channel, the adapter and both colours, so
                // a toggle can recolour this row; favoriteIcon is raised above its siblings just
                // before, so it gets the touch.
                favoriteIcon.setOnClickListener(
                    ChannelClickListener(
                        rowViewHolder,
                        context,
                        channel,
                        adapter,
                        favoriteColor,
                        notFavoriteColor
                    )
                )

                /* ---------------- PLAY ---------------- */
                // Desabilita se o canal estiver indisponível ou sem URL

                val hasStream = channel.streamUrls.isNotEmpty()
                // Disabled when the channel is unavailable or has no stream URLs; a disabled view
                // does not deliver clicks, so the play listener below fires only for playable
                // channels.
                playIcon.isEnabled = channel.isAvailable && hasStream

                // Code 0 is the play icon and code 1 the whole row, which stays clickable even for
                // unavailable channels.
                playIcon.setOnClickListener(
                    ChannelActionListener(
                        adapter,
                        channel,
                        0
                    )
                )

                /* ---------------- ITEM CLICK ---------------- */

                itemView.setOnClickListener(
                    ChannelActionListener(
                        adapter,
                        channel,
                        1
                    )
                )
            }


            3 -> {
                // Category rows show the name and an "ID: " line, for example "ID: 12".
                val viewHolder: ActionViewHolder2 = holder as ActionViewHolder2

                val category: CanalCategoria = mItems[position] as CanalCategoria

                viewHolder.titleView.setText(category.getName())
                viewHolder.subtitleView.setText("ID: ${category.getId()}")

                val btnAdd: View = viewHolder.leftButton
                val btnOptions: View = viewHolder.rightButton
                // The adapter comes from the holder, which was created with this instance.
                val adapter: MediaListAdapter = viewHolder.adapter

                // CategoryClickListener gets code 0 from the left button and 1 from the right one.
                btnAdd.setOnClickListener(
                    CategoryClickListener(adapter, category, 0)
                )

                btnOptions.setOnClickListener(
                    CategoryClickListener(adapter, category, 1)
                )
            }

            4 -> {
                // Chat rows must be ChatRoom values.
                val holder: RowViewHolder = holder as RowViewHolder
                val room: ChatRoom = mItems[position] as ChatRoom
                val adapter: MediaListAdapter = holder.adapter
                val imageView: ImageView = holder.imageView
                val timeTextView: TextView = holder.timeView
                val itemView: View = holder.itemView
                // A null time hides the time view below instead of showing an empty one.
                val lastMessageAt: Long? = room.lastMessageAt


                holder.titleView.setText(room.title)
                val subtitleTextView: TextView = holder.subtitleView
                val lastMessage: String? = room.lastMessage
                // A room with no last message shows an empty subtitle, which clears text left over
                // from a recycled row.
                subtitleTextView.setText(lastMessage ?: "")

                val aba: String? = room.photoUrl
                // Only a non-null, non-blank photo URL is loaded; otherwise the default icon is
                // set directly so a recycled row does not keep an earlier room's photo.
                if (aba != null && !aba.isBlank()) {
                    try {
                        // The catch only covers exceptions thrown while the request is being set
                        // up; a failed download shows the `error` drawable instead.
                        Glide.with(itemView.getContext())
                            .load(aba)
                            .placeholder(android.R.drawable.sym_def_app_icon)
                            .error(android.R.drawable.sym_def_app_icon)
                            .centerCrop()
                            .into(imageView)
                    } catch (e: Exception) {
                        // Falha ao carregar a foto é ignorada
                    }
                } else {
                    imageView.setImageResource(android.R.drawable.sym_def_app_icon)
                }

                // Data da última mensagem
                if (lastMessageAt != null) {
                    // The pattern shows day/month hour:minute in the device's time zone.
                    val formatter = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())
                    timeTextView.text = formatter.format(Date(lastMessageAt))
                    timeTextView.visibility = View.VISIBLE
                } else {
                    // Hidden when the room has no message time.
                    timeTextView.visibility = View.GONE
                }

                // Clique no item
                itemView.setOnClickListener(ClickDispatcher(12, adapter, room))

                // Clique longo
                itemView.setOnLongClickListener(
                    MediaLongClickListener(4, adapter, room)
                )
            }


            5 -> {
                // Content rows must be ContentItem values; genres go to `yearView` and the content
                // type to the subtitle.
                val viewHolder: ContentViewHolder = holder as ContentViewHolder
                val content: ContentItem = mItems[position] as ContentItem

                val posterView: ImageView = viewHolder.posterView
                val yearView: TextView = viewHolder.yearView
                // This is this adapter's own `itemGenres`, reached through the holder.
                val cache: Map<Int, List<String>> = viewHolder.adapter.itemGenres

                // Guarda o item atual para uso no callback
                viewHolder.item = content

                // ===== TÍTULO =====
                viewHolder.titleView.setText(content.title)

                // ===== SUBTÍTULO (tipo de conteúdo) =====
                val contentType: String = content.type ?: "?"
                // A null type shows "?".
                viewHolder.subtitleView.setText(contentType)

                // ===== GÊNEROS =====
                val genresFromCache: List<String>? = cache[content.tmdbId]

                // Local genres win: for example ["Ação", "Drama"] shows "Ação, Drama", and an
                // empty list counts as missing.
                if (!genresFromCache.isNullOrEmpty()) {
                    // Usa cache se já existir
                    yearView.setText(genresFromCache.joinToString(", "))
                } else {
                    // Faz um placeholder enquanto carrega da API
                    yearView.setText("-")

                    // Until genres arrive the row shows "-"; ContentCallback with code 0 later
                    // fills in genres through the holder.
                    val id: Int = content.tmdbId
                    // A null type is treated as a movie for the genre lookup, while the poster
                    // fetch below is skipped for a null or empty type.
                    val type: String = content.type ?: "movie"

                    val genreCallback = ContentCallback(viewHolder, 0)

                    // Se já estiver em cache global
                    val key = Pair(id, type.lowercase())
                    // The global cache key uses the lower-cased type, so "Movie" and "movie" share
                    // one entry.
                    val globalCachedGenres: List<String>? = ContentRepository.cache[key]


                    // A global hit fills the genres straight away, on the binding thread.
                    if (globalCachedGenres != null) {
                        genreCallback.invoke(globalCachedGenres)
                    } else {
                        // "filme" or "movie" in any case hits the movie endpoint and everything
                        // else the TV endpoint, in Portuguese; each uncached bind then starts its
                        // own background thread running UrlFetchTask with mode 2 and the cache
                        // key.
                        val url: String =
                            if (type.lowercase() == "filme" || type.lowercase() == "movie")
                                "https://api.themoviedb.org/3/movie/$id?api_key=YOUR_TMDB_API_KEY&language=pt-BR"
                            else
                                "https://api.themoviedb.org/3/tv/$id?api_key=YOUR_TMDB_API_KEY&language=pt-BR"

                        // Busca os gêneros em background
                        Thread(UrlFetchTask(url, 2, key, genreCallback)).start()
                    }

                }

                // ===== LIMPAR POSTER =====
                posterView.setImageResource(R.drawable.ic_image_previa)

                // ===== TMDB POSTER =====
                val posterUrl: String? = content.posterPath

                // The poster was reset to the placeholder just above so a recycled row never shows
                // the previous item's image while loading; a relative path gets the 500-pixel
                // prefix and an "http" value is used as is.
                if (!posterUrl.isNullOrEmpty()) {
                    val fullPosterUrl =
                        if (posterUrl.startsWith("http"))
                            posterUrl
                        else
                            "https://image.tmdb.org/t/p/w500$posterUrl"

                    // Errors fall back to the same placeholder image.
                    Glide.with(posterView.context)
                        .load(fullPosterUrl)
                        .placeholder(R.drawable.ic_image_previa)
                        .error(R.drawable.ic_image_previa)
                        .centerCrop()
                        .into(posterView)
                } else {
                    // Poster não existe ainda → busca via API
                    val tmdbId = content.tmdbId
                    // Without a poster path, the type decides whether one is fetched.
                    val type = content.type

                    // A null or empty type leaves the placeholder in place with no fetch.
                    if (!type.isNullOrEmpty()) {
                        // ContentCallback with code 1 receives the fetched poster for this holder.
                        ContentRepository.fetchPoster(
                            tmdbId,
                            ContentCallback(viewHolder, 1),
                            type
                        )
                    }


                }

            }

            else -> {
                // Reached for type 6 and for any other type value; rows must be orders.
                val holder: SimpleViewHolder = holder as SimpleViewHolder

                // UI Components
                val posterView = holder.posterView
                // Shows the boost count, for example 3 boosts gives "🔥 3".
                val priceView = holder.priceView

                // A missing title falls back to "TMDB #" and the content id.
                val item: OrderItem = mItems[position] as OrderItem

                val titleView: TextView = holder.titleView
                // The year and media type are joined with " • ", dropping either one when null, so
                // a row with no year shows only its media type.
                val detailView: TextView = holder.detailView // motivo da negação
                val yearView: TextView = holder.yearView
                val statusView: TextView = holder.statusView
                val infoView: TextView = holder.infoView
                val actionButton: Button = holder.actionButton

                val title = item.title
                val message = item.denialReason
                // The raw status goes to `infoView` and the creation time, formatted
                // day/month/year hour:minute, to `statusView`.
                val status = item.status

                /** TITULO **/
                titleView.text = title ?: "TMDB #${item.contentId}"

                /** ANO • TIPO **/
                yearView.text = arrayOf(item.year, item.mediaType).filterNotNull().joinToString(" • ")

                /** STATUS TEXT **/
                infoView.text = status


                /** MENSAGEM (negação) **/
                if (status.equals("negado", ignoreCase = true) && !message.isNullOrBlank()) {
                    // The reason shows only when the status is "negado" in any case and the reason
                    // has text.
                    detailView.visibility = View.VISIBLE
                    detailView.text = "Motivo: $message"
                } else {
                    detailView.visibility = View.GONE
                    // Hidden and cleared, so a recycled row never shows an earlier order's reason.
                    detailView.text = ""
                }

                /** DATA FORMATADA **/
                statusView.text =
                    DateFormat.format("dd/MM/yyyy HH:mm", item.createdAt)


                /** POSTER COM GLIDE **/
                val posterPath = item.posterPath
                // Every non-null path gets the 342-pixel prefix with no "http" check.
                val fullPoster =
                    if (posterPath != null)
                        "https://image.tmdb.org/t/p/w342$posterPath"
                    else
                        null

                // A null poster leaves the grey placeholder.
                Glide.with(posterView.context)
                    .load(fullPoster)
                    .placeholder(android.R.color.darker_gray)
                    .into(posterView)

                /** IMPULSOS **/
                priceView.text = "🔥 ${item.boosts}"


                /** IMPULSIONAR **/
                if (status.equals("pendente", ignoreCase = true)) {
                    // The boost button appears only for orders whose status is "pendente" in any
                    // case.
                    actionButton.visibility = View.VISIBLE

                    // Orders in `boostingIds` show a disabled, half-transparent "Impulsionando…"
                    // button.
                    val isBoosted = boostingIds.contains(item.orderId)

                    actionButton.isEnabled = !isBoosted
                    actionButton.alpha = if (isBoosted) 0.5f else 1f
                    actionButton.text = if (!isBoosted) "Impulsionar" else "Impulsionando…"

                    // The listener gets the boosting flag, this adapter and the order.
                    actionButton.setOnClickListener(
                        BoostClickListener(isBoosted, this, item)
                    )

                } else {
                    // The listener is removed as well, so a recycled row cannot boost an order
                    // that is no longer pending.
                    actionButton.visibility = View.GONE
                    actionButton.setOnClickListener(null)
                }
            }
        }
    }

    /**
     * The layout depends on `type`; `viewType` matters only for type 0.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (type) {

            0 -> {
                // View type 0 is a movie row and any other value a series card, matching
                // getItemViewType.
                if (viewType == 0) {
                    // Filme
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_media_download, parent, false)
                    return MediaRowViewHolder(view)
                } else {
                    // Série
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_serie, parent, false)
                    return MediaCardViewHolder(view)
                }
            }

            1 -> {
                val view: View =
                    LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_season_page,
                        parent,
                        false
                    )!!
                // One layout serves every episode row.
                return EpisodeViewHolder(view)
            }


            2 -> {
                val view: View =
                    LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_canal_lista,
                        parent,
                        false
                    )!!
                // The holder keeps this adapter, and the type 2 bind reads it back as `adapter`.
                return ChannelRowViewHolder(this, view)
            }


            3 -> {
                val view: View =
                    LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_stremio_catalogs,
                        parent,
                        false
                    )!!
                // Category holders also keep this adapter for their click listeners.
                return ActionViewHolder2(this, view)
            }


            4 -> {
                val view: View =
                    LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_list_chat,
                        parent,
                        false
                    )!!
                // Chat holders keep this adapter as `owner`.
                return RowViewHolder(this, view)
            }


            5 -> {
                val view: View =
                    LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.stremio_movie_item,
                        parent,
                        false
                    )!!
                // Content holders keep this adapter, whose `itemGenres` the bind reads.
                return ContentViewHolder(this, view)
            }


            else -> {
                // Order holders get no adapter; the bind passes `this` to BoostClickListener
                // directly.
                return SimpleViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.dados_usuario_item, parent, false
                    )
                )
            }
        }
    }
}

// Names this adapter's binding code uses for members the row models and holders declare otherwise.
private typealias UrlFetchTask = MultiTaskRunnable
/**
 * A movie row wraps exactly one DownloadItem.
 */
private val MovieItem.download: DownloadItem get() = item
private val SeriesItem.group: EpisodeFilter get() = series
private val EpisodeFilter.title: String get() = seriesTitle
/**
 * Season and episode numbers are nullable; the episode bind turns null into 0.
 */
private val DownloadItem.seasonNumber: Int? get() = season
private val DownloadItem.episodeNumber: Int? get() = episode
private val DownloadItem.localPath: String? get() = localUri
private val OrderItem.orderId: String get() = id
private fun Channel.getName(): String = name
private fun Channel.getCategoryName(): String = categoryName
private fun Channel.getLogoUrl(): String? = logoUrl
private fun Channel.getId(): String = id
private fun CanalCategoria.getName(): String = name
private fun CanalCategoria.getId(): String = id
/**
 * Each getter returns the holder's field as is, so that field must already be typed
 * MediaListAdapter.
 */
private val ChannelRowViewHolder.adapter: MediaListAdapter get() = clickListener
private val ActionViewHolder2.adapter: MediaListAdapter get() = clickListener
private val RowViewHolder.adapter: MediaListAdapter get() = owner
private val ContentViewHolder.adapter: MediaListAdapter get() = onItemClick
/**
 * Forwards to the static-style function reached through ChannelRowViewHolder, passing the holder
 * as the first argument.
 */
private fun ChannelRowViewHolder.updateFavoriteIcon(favoriteColor: Int, notFavoriteColor: Int, isFavorite: Boolean) =
    ChannelRowViewHolder.updateFavoriteIcon(this, favoriteColor, notFavoriteColor, isFavorite)
