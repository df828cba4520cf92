package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.downloads.DownloadsActivity
import com.valnoria.iptvmax.downloads.DownloadsSeriesDetailActivity
import com.valnoria.iptvmax.model.ContentItem
import app.downloads.ui.DownloadStore

// One receiver class for several owners; [kind] selects how the broadcast is handled for [target].
class MultiEventReceiver(val target: Any, val kind: Int) : BroadcastReceiver() {
    /**
     * Every branch handles only the DOWNLOAD_PROGRESS action and ignores any other action. A kind
     * other than 3 to 6 does nothing at all.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Each branch casts target with "as", so a kind that does not match the target's class
        // throws ClassCastException on the first broadcast.
        when (kind) {
            3 -> {
                val obj = target as DetalhesFilmeActivity
                if (intent.action == "com.valnoria.cineeplay.DOWNLOAD_PROGRESS") {
                    val id = intent.getStringExtra("id")
                    if (id != null) {
                        // The broadcast carries only a download id, and the full record is looked
                        // up in DownloadStore. An id that has no stored record ends the handling.
                        val d = DownloadStore.getDownloads(obj).firstOrNull { it.id == id } ?: return
                        // The item on screen comes from the activity's own launch intent, not from
                        // the broadcast. If that extra is missing or is not a ContentItem, nothing
                        // is updated.
                        val serializable = obj.intent.getSerializableExtra("content_item")
                        val contentItem2 = if (serializable is ContentItem) serializable else null
                        if (contentItem2 != null) {
                            // The movie screen refreshes only for a "movie" download whose tmdbId
                            // equals the shown item's tmdbId.
                            if (d.type != "movie") return
                            if (d.tmdbId != contentItem2.tmdbId) return
                            obj.updateDownloadState(contentItem2)
                        }
                    }
                }
            }
            4 -> {
                val host = target as DetalhesSeriesActivity
                if (intent.action == "com.valnoria.cineeplay.DOWNLOAD_PROGRESS") {
                    val id = intent.getStringExtra("id") ?: return
                    // Status and progress are read only for the debug log. Progress falls back to
                    // -1 when the extra is absent.
                    val status = intent.getStringExtra("status")
                    val progress = intent.getIntExtra("progress", -1)
                    val d = DownloadStore.getDownloads(host).firstOrNull { it.id == id } ?: return
                    val ciSerial = host.intent.getSerializableExtra("content_item")
                    val contentItem = if (ciSerial is ContentItem) ciSerial else null
                    if (contentItem != null) {
                        val tmdbId = contentItem.tmdbId
                        // If no season is selected, nothing in the episode list can be matched, so
                        // handling stops.
                        val curSeason = host.selectedSeason ?: return
                        Log.d("DownloadsDebug", "details receiver: id=$id status=$status progress=$progress season=$curSeason")
                        if (d.type == "episode") {
                            if (d.tmdbId != tmdbId) return
                            // Only episode downloads of this series and of the season currently
                            // shown reach the list update.
                            if (d.season != curSeason) return
                            val epNum = d.episode ?: return
                            // This scans host.episodes for the first entry with the download's
                            // episode number and uses its index as the adapter position. For
                            // example, if the episodes are numbered 4, 5 and 6 and epNum is 6,
                            // then idx is 2.
                            var idx = -1
                            var i = 0
                            for (ep in host.episodes) {
                                if (ep.episodeNumber == epNum) { idx = i; break }
                                i++
                            }
                            val rv = host.findViewById<RecyclerView>(R.id.recyclerEpisodes)
                            if (idx >= 0) {
                                Log.d("DownloadsDebug", "details receiver: notifyItemChanged idx=$idx ep=$epNum")
                                rv.adapter?.notifyItemChanged(idx)
                            } else {
                                Log.d("DownloadsDebug", "details receiver: idx not found, calling notifyDataSetChanged()")
                                rv.adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
            5 -> {
                val act = target as DownloadsActivity
                if (intent.action == "com.valnoria.cineeplay.DOWNLOAD_PROGRESS") {
                    val id = intent.getStringExtra("id")
                    val status = intent.getStringExtra("status")
                    val progress = intent.getIntExtra("progress", -1)
                    val downloaded = intent.getLongExtra("downloaded", -1)
                    val total = intent.getLongExtra("total", -1)
                    Log.d(act.logTag, "broadcast: id=$id status=$status progress=$progress bytes=$downloaded/$total")
                    // The downloads list reloads on every progress broadcast, whatever the id. The
                    // byte counts appear only in the log and are -1 when their extras are absent.
                    act.refresh2()
                }
            }
            6 -> {
                val activity = target as DownloadsSeriesDetailActivity
                if (intent.action == "com.valnoria.cineeplay.DOWNLOAD_PROGRESS") {
                    val id = intent.getStringExtra("id")
                    val status = intent.getStringExtra("status")
                    val progress = intent.getIntExtra("progress", -1)
                    val downloaded = intent.getLongExtra("downloaded", -1)
                    val total = intent.getLongExtra("total", -1)
                    Log.d(activity.TAG, "series broadcast: id=$id status=$status progress=$progress bytes=$downloaded/$total")
                    // The broadcast's id may be null here, so a missing or unknown record simply
                    // skips the refresh.
                    val d = DownloadStore.getDownloads(activity).find { it.id == id }
                    if (d != null && d.type == "episode") {
                        // Only episode downloads belonging to this activity's tmdbId trigger a
                        // rebuild.
                        if (d.tmdbId != activity.tmdbId) return
                        // After the seasons are rebuilt, the current season is selected again so
                        // its episodes are redrawn. With no season selected, only the season chips
                        // are rendered.
                        activity.rebuildSeasons()
                        val curSeason = activity.selectedSeason
                        if (curSeason != null) activity.selectSeason(curSeason)
                        else activity.renderSeasonChips()
                    }
                }
            }
        }
    }
}
