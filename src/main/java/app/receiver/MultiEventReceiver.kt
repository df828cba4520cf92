package app.receiver

import sync.SyncTask
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.telephony.TelephonyManager
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.downloads.DownloadsActivity
import com.valnoria.iptvmax.downloads.DownloadsSeriesDetailActivity
import com.valnoria.iptvmax.model.ContentItem
import v2.BatteryEventTag
import v2.PowerEventTag
import v2.PowerStateTracker
import v2.StorageEventTag
import app.runnables.FlagTask
import app.runnables.ReceiverCallback
import app.runnables.ReceiverConfig
import app.runnables.ReceiverResult
import app.tasks2.ReceiverHolder
import app.downloads.ui.DownloadStore
import refresh.RefreshTask
import settings.ReceiverSettings

// One receiver class for several owners; [kind] selects how the broadcast is handled for [target].
class MultiEventReceiver(val target: Any, val kind: Int) : BroadcastReceiver() {
    /**
     * The kind must match the runtime type of target; each branch casts it, and a mismatch throws
     * ClassCastException inside onReceive.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            0 -> {
                val obj = target as TaskFailureListener
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                // Maps the active network's type and subtype to an internal network type code
                val code = when {
                    // Without a ConnectivityManager the code is 0, the same value a
                    // SecurityException gives below.
                    cm == null -> 0
                    else -> {
                        try {
                            val ni = cm.activeNetworkInfo
                            // Having no active network and having one that is not connected are
                            // both reported as 1.
                            if (ni == null || !ni.isConnected) 1
                            else when (ni.type) {
                                // ni.type is compared against ConnectivityManager TYPE_* values;
                                // only these three types look at the subtype.
                                0, 4, 5 -> when (ni.subtype) {
                                    1, 2 -> 3
                                    13 -> 5
                                    18 -> 2
                                    // Subtype 20 gives 9 only on API 29 or later; on older
                                    // releases it falls back to 0.
                                    20 -> if (SystemInfo.sdkInt >= 29) 9 else 0
                                    3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                                    else -> 6
                                }
                                1 -> 2
                                6 -> 5
                                9 -> 7
                                else -> 8
                            }
                        } catch (e: SecurityException) {
                            0
                        }
                    }
                }

                // On API 31+, code 5 is not reported here when registration succeeds. The callback
                // is registered and then unregistered straight away. Only a RuntimeException from
                // this sequence reports 5 directly.
                if (SystemInfo.sdkInt >= 31 && code == 5) {
                    try {
                        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val cb = TelephonyStateCallback(obj)
                        tm.registerTelephonyCallback(context.mainExecutor, cb)
                        tm.unregisterTelephonyCallback(cb)
                    } catch (ignored: RuntimeException) {
                        TaskFailureListener.report(5, obj)
                    }
                } else {
                    TaskFailureListener.report(code, obj)
                }
            }
            1 -> {
                // The sticky replay delivered at registration is skipped, so onResult runs only
                // for broadcasts sent after registering.
                if (!isInitialStickyBroadcast) {
                    val obj = target as ReceiverCallback
                    obj.onResult(ReceiverResult.create(context, intent, obj.settings as ReceiverSettings, obj.config as ReceiverConfig))
                }
            }
            2 -> {
                val obj = target as SyncTask
                obj.sync()
            }
            3 -> {
                val obj = target as DetalhesFilmeActivity
                if (intent.action == "com.valnoria.cineeplay.DOWNLOAD_PROGRESS") {
                    val id = intent.getStringExtra("id")
                    if (id != null) {
                        // A broadcast for an id that DownloadStore does not know ends onReceive.
                        val d = DownloadStore.getDownloads(obj).firstOrNull { it.id == id } ?: return
                        val serializable = obj.intent.getSerializableExtra("content_item")
                        val contentItem2 = if (serializable is ContentItem) serializable else null
                        if (contentItem2 != null) {
                            // Only a movie download whose tmdbId matches this screen's content
                            // item refreshes its state.
                            if (d.mediaType != "movie") return
                            if (d.tmdbId != contentItem2.tmdbId) return
                            obj.updateDownloadState(contentItem2)
                        }
                    }
                }
            }
            4 -> {
                val host = target as DetalhesSeriesActivity
                if (intent.action == "com.valnoria.cineeplay.DOWNLOAD_PROGRESS") {
                    // Without an id nothing can be matched, so handling stops.
                    val id = intent.getStringExtra("id") ?: return
                    val status = intent.getStringExtra("status")
                    val progress = intent.getIntExtra("progress", -1)
                    val d = DownloadStore.getDownloads(host).firstOrNull { it.id == id } ?: return
                    val ciSerial = host.intent.getSerializableExtra("content_item")
                    val contentItem = if (ciSerial is ContentItem) ciSerial else null
                    if (contentItem != null) {
                        val tmdbId = contentItem.tmdbId
                        // With no season selected, no episode row can be located.
                        val curSeason = host.selectedSeason ?: return
                        Log.d("DownloadsDebug", "details receiver: id=$id status=$status progress=$progress season=$curSeason")
                        if (d.mediaType == "episode") {
                            if (d.tmdbId != tmdbId) return
                            // Episodes of other titles or other seasons are ignored because their
                            // rows are not shown.
                            if (d.season != curSeason) return
                            val epNum = d.episode ?: return
                            // This is a linear search, so the first episode with that number wins.
                            // idx stays -1 when none matches.
                            var idx = -1
                            var i = 0
                            for (ep in host.episodes) {
                                if (ep.episodeNumber == epNum) { idx = i; break }
                                i++
                            }
                            val rv = host.findViewById<RecyclerView>(R.id.recyclerEpisodes)
                            // A matched row is redrawn alone; otherwise the whole list is
                            // refreshed as a fallback.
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
                    // The -1 defaults only mark missing extras in the log line.
                    val progress = intent.getIntExtra("progress", -1)
                    val downloaded = intent.getLongExtra("downloaded", -1)
                    val total = intent.getLongExtra("total", -1)
                    Log.d(act.logTag, "broadcast: id=$id status=$status progress=$progress bytes=$downloaded/$total")
                    // The list is refreshed for every progress broadcast, whatever its id.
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
                    val d = DownloadStore.getDownloads(activity).find { it.id == id }
                    if (d != null && d.mediaType == "episode") {
                        if (d.tmdbId != activity.tmdbId) return
                        // Seasons are rebuilt first, so reselecting the current season renders
                        // from the updated data. Without a selection, only the chips are redrawn.
                        activity.rebuildSeasons()
                        val curSeason = activity.selectedSeason
                        if (curSeason != null) activity.selectSeason2(curSeason)
                        else activity.renderSeasonChips()
                    }
                }
            }
            7 -> {
                // The screen turning off dismisses the dialog.
                if ("android.intent.action.SCREEN_OFF".equals(intent.action)) {
                    val d = target as androidx.mediarouter.app.e_2
                    d.dismiss()
                }
            }
            8 -> {
                val act = target as RefreshTask
                act.refresh()
            }
            9 -> {
                val obj = target as PowerStateTracker
                // obj.state decides which action family this receiver handles: 0 is power, 1 is
                // battery, anything else is storage.
                when (obj.state) {
                    0 -> {
                        // Broadcasts without an action are dropped before logging.
                        val action = intent.action ?: return
                        androidx.work.r_2.d().a(PowerEventTag.TAG, "Received $action")
                        when (action) {
                            "android.intent.action.ACTION_POWER_CONNECTED" -> obj.update(true)
                            "android.intent.action.ACTION_POWER_DISCONNECTED" -> obj.update(false)
                            "android.os.action.CHARGING" -> obj.update(true)
                            "android.os.action.DISCHARGING" -> obj.update(false)
                        }
                    }
                    1 -> {
                        if (intent.action == null) return
                        androidx.work.r_2.d().a(BatteryEventTag.TAG, "Received ${intent.action}")
                        when (intent.action) {
                            "android.intent.action.BATTERY_LOW" -> obj.update(false)
                            "android.intent.action.BATTERY_OKAY" -> obj.update(true)
                        }
                    }
                    else -> {
                        if (intent.action == null) return
                        androidx.work.r_2.d().a(StorageEventTag.TAG, "Received ${intent.action}")
                        when (intent.action) {
                            "android.intent.action.DEVICE_STORAGE_LOW" -> obj.update(false)
                            "android.intent.action.DEVICE_STORAGE_OK" -> obj.update(true)
                        }
                    }
                }
            }
            else -> {
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.action)) {
                    // A missing extra defaults to -1, so it counts as unplugged along with 0.
                    val plugged = intent.getIntExtra("plugged", -1)
                    // True when the device is not plugged in
                    val c = plugged <= 0
                    val holder = target as ReceiverHolder
                    val handler = holder.handler as Handler
                    // The flag is handed to the holder's Handler, so it is applied on that
                    // handler's thread after onReceive returns.
                    handler.post(FlagTask(this, 6, c))
                }
            }
        }
    }
}
