/*
 * Runs one of four UI or media jobs on whatever thread posts it, casting the five untyped slots to
 * the types that job expects, so a mismatched slot fails with a ClassCastException inside run.
 * Case 1 swaps the Cast session listener kept in CastHelper.listener for a new one. Case 2
 * finishes a play intent using a fallback URL and launches it behind the interstitial ad gate.
 * Case 3 copies a downloaded file into MediaStore and reports the outcome on the UI thread. Case 4
 * fills a series row's title and subtitle. Any other caseId does nothing.
 */
package app.runnables

import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import app.callbacks2.CastHelper
import core.CastSessionListener
import app.callbacks2.GroupedReport
import app.callbacks2.PlayerLaunchAction
import app.downloads.ui.DownloadItem
import app.media.CatalogItem
import app.media.InterstitialAdGate
import app.media.PlayflixUrl
import app.ui2.SeriesViewHolder
import app.view.MultiTypeHolder
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.downloads.DownloadsSeriesDetailActivity
import kotlin.jvm.internal.Ref
import java.io.File
import java.io.FileInputStream

class DispatchTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val caseId: Int,
) : Runnable {
    // The case id selects the job; the five slots carry its arguments.
    override fun run() {
        when (caseId) {
            1 -> {
                val activity = first as AppCompatActivity
                val accumulator = second as Ref.ObjectRef<Any?>
                val firstCallback = third as (Any?) -> Unit
                val secondCallback = fourth as (Any?) -> Unit
                val action = fifth as () -> Unit
                // Stays null if getSharedInstance throws, in which case nothing is registered and
                // the accumulator keeps its old value.
                var ctx: CastContext? = null
                try {
                    ctx = CastContext.getSharedInstance(activity)
                } catch (t: Throwable) {
                    Log.e("CastHelper", "getSharedInstance failed in register", t)
                }
                if (ctx != null) {
                    try {
                        // Removing the listener from an earlier call first keeps at most one
                        // listener registered through this path when registration repeats.
                        val prev = CastHelper.listener
                        if (prev != null) {
                            ctx.sessionManager.removeSessionManagerListener(prev, CastSession::class.java)
                            Log.d("CastHelper", "register: removed previous globalSessionListener")
                        }
                    } catch (t: Throwable) {
                        Log.e("CastHelper", "register: failed to remove old listener", t)
                    }
                    val lst = CastSessionListener(action, firstCallback, secondCallback, activity)
                    try {
                        ctx.sessionManager.addSessionManagerListener(lst, CastSession::class.java)
                    } catch (t: Throwable) {
                        Log.e("CastHelper", "addSessionManagerListener failed", t)
                    }
                    // The new listener is stored and handed back through the accumulator even if
                    // addSessionManagerListener threw, so a later call will still try to remove
                    // it.
                    CastHelper.listener = lst
                    accumulator.element = lst
                }
            }
            2 -> {
                val holder = first as MultiTypeHolder
                val base = second as String
                val item = third as CatalogItem
                val playIntent = fourth as Intent
                val activity = fifth as InicioActivity
                try {
                    // Any failure while dismissing the loading dialog is swallowed so the fallback
                    // launch still goes ahead.
                    holder.dismissLoadingDialog()
                } catch (_: Throwable) {
                }
                Log.w("CW_HomeClick", "Signed FAIL base='$base' -> fallback PlayflixUrl.generate")
                // If PlayflixUrl.generate throws, the item's raw videoUrl is used instead.
                val finalUrl = try {
                    PlayflixUrl.generate(activity, base)
                } catch (_: Throwable) {
                    item.videoUrl
                }
                playIntent.putExtra("videoUrl", finalUrl)
                try { Log.d("CW_SignedUrl", "finalUrl(fallback)='${finalUrl}'") } catch (_: Throwable) {}
                // Every type other than "movie" is treated as an episode; a null tmdbId, season or
                // episode is sent as 0.
                if (item.type == "movie") {
                    playIntent.putExtra("content_type", "movie")
                    playIntent.putExtra("tmdbId", item.tmdbId ?: 0)
                    playIntent.putExtra("title", item.title)
                    playIntent.putExtra("posterPath", item.posterPath)
                } else {
                    playIntent.putExtra("content_type", "episode")
                    playIntent.putExtra("tmdbId", item.tmdbId ?: 0)
                    playIntent.putExtra("seriesTitle", item.title)
                    playIntent.putExtra("posterPath", item.posterPath)
                    playIntent.putExtra("season", item.season ?: 0)
                    playIntent.putExtra("episode", item.episode ?: 0)
                    playIntent.putExtra("baseViewingLink", item.baseViewingLink)
                }
                // The premium flag is passed to the gate, and the player is launched only from the
                // gate's completion callback.
                InterstitialAdGate.getInstance(activity)
                    .showAdIfAvailable(activity, activity.isPremiumUser) { PlayerLaunchAction(playIntent, activity, 0).invoke() }
            }
            3 -> {
                // Copies the downloaded file into the shared video collection and reports the result on the UI thread.
                val activity = first as DownloadsSeriesDetailActivity
                val ep = second as DownloadItem
                val fallbackTitle = third as String
                val tmpFile = fourth as File
                val holder = fifth as Dialog
                val result = Ref.ObjectRef<Throwable?>()
                var inserted: Uri? = null
                try {
                    val values = ContentValues()
                    // The display name is the episode title, or the fallback title when it is
                    // null, plus ".mp4"; "Ep 3" becomes "Ep 3.mp4".
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, (ep.title ?: fallbackTitle) + ".mp4")
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/CinePlay")
                    // IS_PENDING set to 1 keeps the new entry hidden from other apps until the
                    // copy finishes and the flag is cleared.
                    values.put(MediaStore.Video.Media.IS_PENDING, 1)
                    val resolver = activity.contentResolver
                    val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                        ?: throw RuntimeException("Falha ao criar entrada na galeria")
                    inserted = uri
                    resolver.openOutputStream(uri)?.use { output ->
                        FileInputStream(tmpFile).use { input -> input.copyTo(output) }
                    }
                    // Clearing the values means the update below changes only IS_PENDING and
                    // leaves name, type and path as inserted.
                    values.clear()
                    values.put(MediaStore.Video.Media.IS_PENDING, 0)
                    resolver.update(uri, values, null, null)
                } catch (t: Throwable) {
                    result.element = t
                    // On any failure after the insert, the half-written entry is deleted; a delete
                    // error is ignored so the original error is the one reported.
                    inserted?.let { try { activity.contentResolver.delete(it, null, null) } catch (_: Throwable) {} }
                } finally {
                    // The finally block reports on success and failure alike; result.element stays
                    // null when every step succeeded.
                    activity.runOnUiThread { DownloadsSeriesDetailActivity.showSaveResult(holder, result, activity) }
                }
            }
            4 -> {
                val viewHolder = first as SeriesViewHolder
                val selection = second as String?
                val seriesName = third as String?
                val subtitle = fourth as String?
                val history = fifth as GroupedReport

                // The holder keeps the raw title and series name, so currentTitle can be null even
                // though the shown title falls back to "(sem título)".
                viewHolder.currentTitle = selection
                viewHolder.currentSeriesName = seriesName

                viewHolder.titleView.text = selection ?: "(sem título)"

                val seasonEp = history.sample
                val temp = seasonEp.season
                val episode = seasonEp.episode
                // A tag appears only when season and episode are both present: season 2, episode
                // 5, subtitle "Drama" gives "S2 • E5 • Série • Drama"; missing either gives "Série
                // • Drama"; a null subtitle too gives "Série".
                val seTag = if (temp != null && episode != null) "S$temp • E$episode" else null
                val seriesPart = subtitle?.let { "Série • $it" } ?: "Série"
                val finalSub = seTag?.let { "$it • $seriesPart" } ?: seriesPart

                viewHolder.subtitleView.text = finalSub
            }
        }
    }
}
