package app.ui2

import android.content.Context
import android.view.View
import app.downloads.ui.MediaListAdapter
import app.favorites.FavoritesStore
import com.valnoria.iptvmax.model.Channel

/**
 * Favourite star of a channel row: the screen toggles the favourite, then the star is redrawn from
 * the stored favourites.
 */
class ChannelClickListener(
    val holder: ChannelRowViewHolder,
    val context: Context,
    val channel: Channel,
    val adapter: MediaListAdapter,
    val favoriteColor: Int,
    val notFavoriteColor: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.favoriteListener?.invoke(channel)
        val isFavorite = FavoritesStore.favoriteIds(context).contains(channel.id)
        ChannelRowViewHolder.updateFavoriteIcon(holder, favoriteColor, notFavoriteColor, isFavorite)
    }
}
