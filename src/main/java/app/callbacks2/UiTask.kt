/*
 * Runs one of three UI updates on a thread as a Runnable, chosen by kind. The fields are untyped,
 * and each branch casts them. The count and position fields serve as season and episode, or as
 * arguments to the favorite icon update. Kind 0 handles a signed URL for a series episode
 * download, kind 1 shows or hides the next-episode button, and any other kind toggles a channel
 * favorite.
 */
package app.callbacks2

import android.content.Context
import android.util.Log
import android.widget.Button
import androidx.media3.ui.PlayerView
import app.downloads.ui.MediaListAdapter
import androidx.appcompat.app.AlertDialog
import app.view.MultiTypeHolder
import app.favorites.FavoritesStore
import app.ui2.ChannelRowViewHolder
import app.listeners.DialogActionListener
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.model.Channel
import com.valnoria.iptvmax.model.ContentItem
import java.io.Serializable

// Runs one of several UI updates, selected by kind.
class UiTask(val owner: Any?, val data: Serializable?, val view: Any?, val extra: Any?, val count: Int, val position: Int, val kind: Int) : Runnable {
    /**
     * Builds a kind-1 task that takes the activity as owner, the next URL as data, the button as
     * view and the player view as extra.
     */
    constructor(data: String?, activity: PlayerExoActivity, count: Int, position: Int, button: Button, playerView: PlayerView) : this(activity, data, button, playerView, count, position, 1)

    override fun run() {
        // Any kind other than 0 or 1 toggles the favorite. An id already in the ordered list is
        // removed, and a missing id is appended at the end, so [3,7] toggling 7 gives [3] and
        // toggling 9 gives [3,7,9]. The list is saved comma-joined, then the icon is updated, the
        // listener is notified and the icon is scaled back to 1 over 120 ms.
        when (kind) {
            // Logs only whether the URL is null, never its value. A logged-in user downloads at
            // once. Otherwise a dialog offers a free download with an ad, whose listener receives
            // season, episode, item and URL, or a premium subscription.
            0 -> { val loadingDialog = owner as MultiTypeHolder; val signedUrl = data as String?; val activity = view as DetalhesSeriesActivity; val item = extra as ContentItem; val season = count; val episode = position; val initialValue = DetalhesSeriesActivity.initialValue; loadingDialog.dismissLoadingDialog(); Log.d("SignedUrlDebug", "Series download: got signedUrl=${if (signedUrl == null) "null" else "[redacted]"}"); if (activity.isLoggedIn) { activity.startEpisodeDownload(item, season, episode, signedUrl!!) } else { val builder = AlertDialog.Builder(activity); builder.setTitle("Escolha uma opção de download"); builder.setMessage("Como você deseja baixar este episódio?"); builder.setPositiveButton("Download gratuito com anúncio", SeriesDialogClickListener(season, episode, activity, item, signedUrl)); builder.setNegativeButton("Assinar premium", DialogActionListener(activity, 2)); builder.show() } }
            // A non-empty URL caches the next episode, sets VISIBLE (0) and logs only when the
            // button was hidden. A null or empty URL clears the URL and the ready flag, keeps the
            // cached season and episode, and sets GONE (8).
            1 -> { val nextUrl = data as String?; val activity = owner as PlayerExoActivity; val tag = activity.progressPrefsName; val season = count; val episode = position; val button = view as Button; val playerView = extra as PlayerView; if (nextUrl != null && nextUrl.isNotEmpty()) { activity.cachedNextUrl = nextUrl; activity.cachedSeason = season; activity.cachedEpisode = episode; activity.nextReady = true; if (button.visibility != 0) Log.d(tag, "[next] found -> showing button url=$nextUrl S=$season E=$episode"); button.visibility = 0; try { playerView.showController() } catch (e: Throwable) {} } else { activity.cachedNextUrl = null; activity.nextReady = false; if (button.visibility == 0) Log.d(tag, "[next] not found -> hiding button"); button.visibility = 8 } }
            else -> { val context = owner as Context; val channel = data as Channel; val adapter = view as MediaListAdapter; val holder = extra as ChannelRowViewHolder; val id = channel.id; val prefs = context.getSharedPreferences("cineplay_favorites", 0); val list = FavoritesStore.favoriteIds(context).toMutableList(); val added: Boolean; if (list.contains(id)) { list.remove(id); added = false } else { list.add(id); added = true }; prefs.edit().putString("favorite_channel_ids_ordered", list.joinToString(",")).apply(); ChannelRowViewHolder.updateFavoriteIcon(holder, count, position, added); val onToggle = adapter.favoriteListener; onToggle?.invoke(channel); holder.favoriteIcon.animate().scaleX(1f).scaleY(1f).setDuration(120L).start() }
        }
    }
}
