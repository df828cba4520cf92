/*
 * Bundles many unrelated jobs into one Runnable. The constructor takes three untyped arguments and
 * a task number, and run() switches on that number, casts the arguments to the types that branch
 * expects, and does the work. Network branches call OkHttp or HttpURLConnection synchronously, so
 * they are meant to run off the main thread; they hand results back through runOnUiThread with
 * small helper runnables or call a supplied callback. View branches (cast lists, images, dialogs,
 * spinners, share sheets) expect the main thread, and case 11 posts a second ActivityTask with id
 * 12 this way. Arguments of the wrong type for an id fail with a ClassCastException at the first
 * cast.
 */
package app.tasks2

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks2.ActivityActionRunnable as AdminIndexResultRunnable
import app.callbacks2.CastHelper
import app.callbacks2.CastStatusCallback
import app.callbacks2.DeferredInvokeTask
import app.callbacks2.MyOrdersRunnable
import app.callbacks2.OrderItemClickListener
import app.callbacks2.OrderListAdapter
import app.callbacks2.PlayerChannelTask
import app.callbacks2.BackgroundTask as ProfileResponseRunnable
import app.callbacks2.SearchItem
import app.callbacks2.SeasonInfo
import app.callbacks2.SeriesAvailabilityCallback
import app.callbacks2.ReferralLoader as TaskRunnable
import app.callbacks2.UserActionRunnable
import app.callbacks2.WatchSummaryUpdater
import androidx.appcompat.app.AlertDialog
import app.receiver.DispatchRunnable
import app.runnables.FlagTask
import app.tasks.TaskRunner
import app.ui2.ActorAdapter
import app.ui2.CastMember
import app.chat.AdminUser
import app.view.MultiTypeHolder
import androidx.browser.customtabs.CustomTabsIntent
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import com.bumptech.glide.Glide
import com.google.android.gms.cast.framework.CastContext
import com.google.firebase.auth.FirebaseUser
import com.valnoria.iptvmax.AdminContentsConfigActivity
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.PairingAcceptActivity
import com.valnoria.iptvmax.PlayerChannelActivity
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.PremiumActivity
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.ProfilePhotoBackfillActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.ReferralActivity
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.UserAdminActivity
import com.valnoria.iptvmax.downloads.DownloadsActivity
import com.valnoria.iptvmax.downloads.DownloadsSeriesDetailActivity
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runnable that performs one of several background or UI-thread tasks, selected by [taskId].
 */
class ActivityTask(
    val firstArg: Any?,
    val taskId: Int,
    val secondArg: Any?,
    val thirdArg: Any?,
) : Runnable {

    /**
     * Dispatches on taskId. Ids 3 through 28 each have a branch or a helper, and every other
     * value, including 0 to 2, takes the else branch that shares a link. Argument order differs
     * per branch, so callers must match the casts exactly.
     */
    override fun run() {
        when (taskId) {
            // Posts an empty JSON object to the given function URL with a bearer token and reports
            // the outcome on the UI thread. A non-2xx status becomes a failure message that
            // carries the code, e.g. 'Falha ao gerar índice (403)'. Exceptions go to a separate
            // DispatchRunnable instead.
            3 -> {
                val functionUrl = firstArg as String
                val authToken = secondArg as String
                val activity = thirdArg as AdminContentsConfigActivity
                try {
                    val client = OkHttpClient()
                    val jsonMediaType = "application/json; charset=utf-8".toMediaType()
                    val body = "{}".toRequestBody(jsonMediaType)
                    val request = Request.Builder()
                        .url(functionUrl)
                        .post(body)
                        .header("Authorization", "Bearer $authToken")
                        .header("Content-Type", "application/json")
                        .build()
                    // use closes the response even if posting the result throws.
                    client.newCall(request).execute().use { response ->
                        val ok = response.isSuccessful
                        val msg = if (ok) "Índice gerado com sucesso" else "Falha ao gerar índice (${response.code})"
                        activity.runOnUiThread(AdminIndexResultRunnable(activity, msg, ok))
                    }
                } catch (e: Exception) {
                    activity.runOnUiThread(DispatchRunnable(12, activity, e))
                }
            }
            4 -> {
                val movieActivity = firstArg as DetalhesFilmeActivity
                val castList = secondArg as List<Pair<String, String>>
                val castRecyclerView = thirdArg as RecyclerView
                // Skips binding when the activity is finishing or destroyed, so a late result
                // after the user left the screen does not touch a dead view hierarchy.
                if (!(movieActivity.isFinishing || movieActivity.isDestroyed)) {
                    // Each pair becomes a CastMember with first and second in that order; an empty
                    // list gives an empty horizontal list.
                    val castMembers = castList.map { CastMember(it.first, it.second) }
                    castRecyclerView.adapter = ActorAdapter(castMembers)
                    castRecyclerView.layoutManager = LinearLayoutManager(movieActivity, LinearLayoutManager.HORIZONTAL, false)
                }
            }
            // Failure path for a movie's signed-URL request. It closes the loading dialog first so
            // the dialog does not stay on screen, then logs the base URL and shows a short toast.
            5 -> {
                val statusView = firstArg as MultiTypeHolder
                val baseUrl = secondArg as String
                val activity = thirdArg as DetalhesFilmeActivity
                statusView.dismissLoadingDialog()
                Log.w("SignedUrlDebug", "Movie play: signed URL request failed for baseUrl=$baseUrl")
                Toast.makeText(activity, "Falha ao preparar a reprodução.", Toast.LENGTH_SHORT).show()
            }
            6 -> {
                val seriesActivity = firstArg as DetalhesSeriesActivity
                val castList = secondArg as List<Pair<String, String>>
                val castRecyclerView = thirdArg as RecyclerView
                // Same guard and binding as case 4, but for the series screen.
                if (!(seriesActivity.isFinishing || seriesActivity.isDestroyed)) {
                    val castMembers = castList.map { CastMember(it.first, it.second) }
                    castRecyclerView.adapter = ActorAdapter(castMembers)
                    castRecyclerView.layoutManager = LinearLayoutManager(seriesActivity, LinearLayoutManager.HORIZONTAL, false)
                }
            }
            // Loads per-season episode numbers for the series screen and merges them into the
            // activity. It then runs the callback on the UI thread through DeferredInvokeTask: 0
            // for a non-2xx response, 1 after a successful merge, and 2 after any exception,
            // including a JSON parse error.
            7 -> {
                val url = firstArg as String
                val activity = secondArg as DetalhesSeriesActivity
                val callback = thirdArg as () -> Unit
                try {
                    val request = Request.Builder().url(url).get().build()
                    // The client comes from the activity's lazy holder and is cast to
                    // OkHttpClient.
                    val client = activity.clientLazy.value as OkHttpClient
                    client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            activity.runOnUiThread(DeferredInvokeTask(0, callback))
                        } else {
                            // The !! assumes a successful response has a body; a missing body
                            // throws and lands in the catch, which reports 2.
                            val responseBody = response.body!!.string()
                            val videosJson = JSONObject(responseBody)

                            val seasonsObject = videosJson.optJSONObject("seasons")
                            // baseUrl is null both when the key is absent and when it holds JSON
                            // null, so the stored base URL is overwritten with null in either
                            // case.
                            val baseUrl = if (videosJson.has("baseUrl") && !videosJson.isNull("baseUrl")) videosJson.getString("baseUrl") else null

                            val updatedMap = mutableMapOf<Int, Set<Int>>()

                            if (seasonsObject != null) {
                                val keys = seasonsObject.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    // Season keys that are not integers are skipped.
                                    val idx = key.toIntOrNull() ?: continue
                                    val arr = seasonsObject.optJSONArray(key) ?: JSONArray()
                                    val eps = mutableSetOf<Int>()
                                    for (i in 0 until arr.length()) {
                                        // optInt gives 0 for an entry that is not a number, so
                                        // such entries add 0 to the set.
                                        eps.add(arr.optInt(i))
                                    }
                                    // For {"1":[1,2,3],"2":[],"x":[4]} only season 1 is kept:
                                    // season 2 has no episodes and "x" is not a number.
                                    if (eps.isNotEmpty()) {
                                        updatedMap[idx] = eps
                                    }
                                }
                            }

                            // The base URL, the per-season map and the season list are updated
                            // inside one block locked on the activity, so other code that locks
                            // the same object sees all three changes together.
                            synchronized(activity) {
                                activity.episodesBaseUrl = baseUrl
                                // A season's new set replaces any existing set rather than merging
                                // with it, and seasons absent from the response keep their old
                                // data.
                                updatedMap.forEach { (seasonNumber, episodeSet) ->
                                    activity.episodeNumbersBySeason[seasonNumber] = episodeSet

                                    // Add a season entry only if it is not listed yet, keeping the list sorted
                                    if (activity.seasons.none { it.number == seasonNumber }) {
                                        // A new sorted list is built and assigned instead of
                                        // mutating the old one in place.
                                        activity.seasons = (activity.seasons + SeasonInfo(seasonNumber, "Temporada $seasonNumber"))
                                            .sortedWith(app.sorting.ChannelComparator(4))
                                    }
                                }
                            }

                            activity.runOnUiThread(DeferredInvokeTask(1, callback))
                        }
                    }
                } catch (e: Exception) {
                    activity.runOnUiThread(DeferredInvokeTask(2, callback))
                }
            }
            // Fetches the available episodes and a base URL, then calls the callback directly on
            // this worker thread, not through runOnUiThread. Any failure (a non-2xx status, bad
            // JSON or an I/O error) is reported as an empty set with a null base URL.
            8 -> {
                val url = firstArg as String
                val activity = secondArg as DetalhesSeriesActivity
                val callback = thirdArg as SeriesAvailabilityCallback
                try {
                    val request = Request.Builder().url(url).get().build()
                    val client = activity.clientLazy.value as OkHttpClient
                    client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            callback.invoke(emptySet<Int>(), null)
                        } else {
                            val body = response.body!!.string()
                            val json = JSONObject(body)
                            // A missing episodesAvailable array is treated as empty rather than as
                            // an error.
                            val arr = json.optJSONArray("episodesAvailable") ?: JSONArray()
                            val set = mutableSetOf<Int>()
                            for (i in 0 until arr.length()) set.add(arr.optInt(i))
                            val baseUrl = if (json.has("baseUrl") && !json.isNull("baseUrl")) json.getString("baseUrl") else null
                            callback.invoke(set, baseUrl)
                        }
                    }
                } catch (_: Exception) {
                    callback.invoke(emptySet<Int>(), null)
                }
            }
            // Loads a nullable image URL into the view, using the logo resource as both
            // placeholder and error image. A null URL sets the logo directly without starting
            // Glide.
            9 -> {
                val imageUrl = firstArg as String?
                val context = secondArg as Context
                val imageView = thirdArg as ImageView
                if (imageUrl != null) {
                    // The context must be an Activity, or this cast throws; Glide ties the request
                    // to that activity's lifecycle.
                    Glide.with(context as Activity)
                        .load(imageUrl)
                        .placeholder(R.drawable.ic_logo)
                        .error(R.drawable.ic_logo)
                        .centerCrop()
                        .into(imageView)
                } else {
                    imageView.setImageResource(R.drawable.ic_logo)
                }
            }
            // Sends the prepared notifyOrderAdded request on the given client and logs the status,
            // elapsed time and body. It then posts FlagTask with the success flag; exceptions are
            // logged and passed to DispatchRunnable instead.
            10 -> {
                val manageOrdersActivity = firstArg as ManageOrdersActivity
                val client = secondArg as OkHttpClient
                val request = thirdArg as Request
                try {
                    // t0 measures wall-clock time from just before the call until after the body
                    // is read.
                    val t0 = System.currentTimeMillis()
                    Log.d(manageOrdersActivity.logTag, "Enviando POST notifyOrderAdded...")
                    client.newCall(request).execute().use { resp ->
                        val ok = resp.isSuccessful
                        val code = resp.code
                        // A failure to read the body is only logged as null and does not change
                        // ok.
                        val body = try { resp.body?.string() } catch (_: Exception) { null }
                        Log.d(manageOrdersActivity.logTag, "Resposta notifyOrderAdded: ok=$ok code=$code ms=${System.currentTimeMillis()-t0} body=${body}")
                        manageOrdersActivity.runOnUiThread(FlagTask(ok, manageOrdersActivity, 3))
                    }
                } catch (e: Exception) {
                    Log.e(manageOrdersActivity.logTag, "Erro ao chamar notifyOrderAdded", e)
                    manageOrdersActivity.runOnUiThread(DispatchRunnable(16, manageOrdersActivity, e))
                }
            }
            // Runs a search request and turns up to the first ten results into SearchItems. The
            // type string picks the field names: 'movie' reads title and release_date, and any
            // other value reads name and first_air_date.
            11 -> {
                val url = firstArg as String
                val activity = secondArg as MyOrdersActivity
                val type = thirdArg as String
                try {
                    val request = Request.Builder().url(url).build()
                    (activity.clientLazy.value as OkHttpClient).newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            activity.runOnUiThread(MyOrdersRunnable(activity, 0))
                        } else {
                            val responseBody = response.body?.string()
                            val json = JSONObject(responseBody)
                            val resultsArray = json.getJSONArray("results")
                            val resultList = ArrayList<SearchItem>()
                            // Caps the scan at 10 entries. For 25 results only indices 0 to 9 are
                            // examined, and filtering may leave fewer.
                            val limit = minOf(resultsArray.length(), 10)

                            for (i in 0 until limit) {
                                val item = resultsArray.getJSONObject(i)
                                // getJSONObject and getInt throw on a non-object entry or a
                                // missing id, which aborts the whole search into the outer catch.
                                val id = item.getInt("id")
                                val title = item.optString(if (type == "movie") "title" else "name", "")
                                val dateStr: String? = item.optString(if (type == "movie") "release_date" else "first_air_date", null)
                                // The year is the first four characters, e.g. '2019-05-03' gives
                                // '2019'; shorter strings give null.
                                val year = dateStr?.takeIf { it.length >= 4 }?.substring(0, 4)
                                val posterPath: String? = item.optString("poster_path", null)
                                // Only released titles with a valid date are listed
                                if (dateStr != null) {
                                    try {
                                        // Each continue here moves to the next result, skipping
                                        // one whose date is blank, unparsable or later than the
                                        // current time.
                                        if (dateStr.isBlank()) continue
                                        val parsedDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateStr)
                                        if (parsedDate == null || parsedDate.time > System.currentTimeMillis()) continue
                                    } catch (e: Exception) {
                                        continue
                                    }

                                    resultList.add(SearchItem(id, title, year, posterPath, dateStr))
                                }
                            }

                            // Two UI posts run in order: the list dialog from case 12 first, then
                            // MyOrdersRunnable with 1.
                            activity.runOnUiThread(ActivityTask(activity, 12, resultList, type))
                            activity.runOnUiThread(MyOrdersRunnable(activity, 1))
                        }
                    }
                } catch (e: Exception) {
                    // On any exception, MyOrdersRunnable with 2 is posted before the error is
                    // passed to DispatchRunnable.
                    activity.runOnUiThread(MyOrdersRunnable(activity, 2))
                    activity.runOnUiThread(DispatchRunnable(17, activity, e))
                }
            }
            // UI-thread step that shows case 11's results as a pick list in a dialog, or a 'Sem
            // resultados' toast when nothing survived filtering. When posted from case 11, the
            // third argument is the type string.
            12 -> {
                val activity = firstArg as MyOrdersActivity
                val items = secondArg as ArrayList<SearchItem>
                val activityUrl = thirdArg as String
                if (items.isEmpty()) {
                    Toast.makeText(activity, "Sem resultados", Toast.LENGTH_SHORT).show()
                } else {
                    val listView = ListView(activity)
                    listView.adapter = OrderListAdapter(items, activity)

                    val dialog = AlertDialog.Builder(activity)
                        .setTitle("Selecione o conteúdo")
                        .setView(listView)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()

                    // The listener receives the dialog, so it can only be attached after create().
                    listView.setOnItemClickListener(
                        OrderItemClickListener(items, dialog, activity, activityUrl)
                    )
                    dialog.show()
                }
            }
            // Confirms a pairing code by posting {"code": …} to the activity's confirmUrl with a
            // bearer token. A 2xx reply posts TaskRunner 25, and any other status calls
            // showFailure with the code, e.g. 'status=404'.
            13 -> {
                val activity = firstArg as PairingAcceptActivity
                val confirmUrl = activity.confirmUrl
                val token = secondArg as String
                val pairingCode = thirdArg as String

                try {
                    val json = JSONObject().apply { put("code", pairingCode) }.toString()
                    Log.d("PAIR_HTTP", "POST ${confirmUrl}")

                    val request = Request.Builder()
                        .url(confirmUrl)
                        .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
                        .header("Authorization", "Bearer $token")
                        .build()

                    activity.httpClient.newCall(request).execute().use { response ->
                        val code = response.code
                        // Body read errors become an empty string, so the log line and the status
                        // handling still run.
                        val body = runCatching { response.body?.string() }.getOrNull().orEmpty()

                        Log.d("PAIR_HTTP", "response code=$code body='${body}'")

                        if (response.isSuccessful) {
                            activity.runOnUiThread(TaskRunner(activity, 25))
                        } else {
                            activity.runOnUiThread { activity.showFailure("status=$code") }
                        }
                    }

                } catch (e: Throwable) {
                    // Throwable is caught, not just Exception, so errors also end up in the
                    // DispatchRunnable report.
                    Log.e("PAIR_HTTP", "confirm(): exception", e)
                    activity.runOnUiThread(DispatchRunnable(21, activity, e))
                }
            }
            // These ids delegate to private helpers that read the same three constructor
            // arguments.
            14 -> checkCastSession()
            15 -> fetchWatchSummary()
            16 -> attachSubtitles()
            17 -> probeStreamUrl()
            18 -> {
                // Opens the third argument as a URI in the given CustomTabsIntent, launched from
                // the premium screen.
                val downloadTask = firstArg as CustomTabsIntent
                val premiumActivity = secondArg as PremiumActivity
                val signedUrl = thirdArg as String
                val uri = Uri.parse(signedUrl)
                downloadTask.launchUrl(premiumActivity, uri)
            }
            19 -> fetchProfile()
            20 -> fetchAccessFlag()
            21 -> {
                // Appends one success line per account in the form '[OK] email -> url'.
                val applyBackfillTask = firstArg as ProfilePhotoBackfillActivity
                val email = secondArg as String
                val url = thirdArg as String
                applyBackfillTask.appendOutput("[OK] $email -> $url")
            }
            22 -> logBackfillError()
            23 -> logDryRunResult()
            24 -> requestReferralCode()
            25 -> {
                val categories = firstArg as List<String>
                val activity = secondArg as SearchActivity
                val spinner = thirdArg as Spinner
                // Prepends 'Todas', so the spinner always has that entry at position 0, even when
                // the category list is empty.
                val items = listOf("Todas") + categories
                val adapter = ArrayAdapter(activity, R.layout.filter_spinner_item, items)
                adapter.setDropDownViewResource(R.layout.filter_spinner_dropdown_item)
                spinner.adapter = adapter
            }
            26 -> deleteAccount()
            27 -> dispatchDownloadAction()
            28 -> shareLink()
            else -> {
                val actionProvider = firstArg as MultiTypeHolder
                val share = secondArg as DownloadsSeriesDetailActivity
                val videoUrl = thirdArg as String
                // Fallback for every unmatched id. Any throwable from dismissing the loading
                // dialog is swallowed, so the share chooser below still opens.
                try {
                    actionProvider.dismissLoadingDialog()
                } catch (_: Throwable) {
                }
                val sendIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, videoUrl)
                }
                share.startActivity(Intent.createChooser(sendIntent, "Compartilhar link"))
            }
        }
    }

    /**
     * Checks for an active Cast session and, if there is one, shows a status text and sends the
     * channel's playable URL to it. Any throwable from CastContext.getSharedInstance or its
     * session manager counts as no session, in which case the method only logs.
     */
    private fun checkCastSession() {
        val activity = firstArg as PlayerChannelActivity
        val statusView = secondArg as TextView
        val anchorView = thirdArg as View
        val tag = activity.logTag
        Log.d(tag, "Cast: verificando sessão ativa…")
        Log.d("CastFlow", "Channel: checkingSession")
        val hasSession = try {
            val ctx = CastContext.getSharedInstance(activity)
            ctx.sessionManager.currentCastSession != null
        } catch (_: Throwable) {
            false
        }
        Log.d(tag, "Cast: hasSession=$hasSession")
        Log.d("CastFlow", "Channel: hasSession=$hasSession")
        if (hasSession) {
            try {
                // Errors from the status display are ignored so the load below still happens.
                PlayerChannelActivity.showStatus(statusView, "Conectado. Enviando vídeo…", anchorView)
            } catch (_: Throwable) {
            }
            val fallbackUrl = PlayerChannelActivity.findPlayableUrl(activity)
            Log.d(tag, "Cast: enviando URL inicial ao conectar -> $fallbackUrl")
            Log.d("CastFlow", "Channel: autoLoad url=$fallbackUrl")
            CastHelper.loadUrlIfConnected(activity, fallbackUrl, CastStatusCallback(activity, statusView, anchorView, 1), false)
        }
    }

    /**
     * Runs the watch-summary request and posts the result. A non-empty 2xx body posts
     * WatchSummaryUpdater with minutesToday; a parse error posts PlayerChannelTask 3, an empty
     * body or non-2xx status posts 4, and a network exception posts 5. The exception is kept and
     * handled after the try, once use has closed the response.
     */
    private fun fetchWatchSummary() {
        val client = firstArg as OkHttpClient
        val request = secondArg as Request
        val activity = thirdArg as PlayerChannelActivity
        val tag = activity.logTag
        var error: Exception? = null
        try {
            client.newCall(request).execute().use { resp ->
                val code = resp.code
                val body = resp.body?.string().orEmpty()
                Log.d(tag, "[watch] getWatchSummary: http $code bodyLen=${body.length}")
                if (resp.isSuccessful && body.isNotEmpty()) {
                    try {
                        // A body without minutesToday gives 0.0, so the updater still runs.
                        val minutesToday = JSONObject(body).optDouble("minutesToday", 0.0)
                        activity.runOnUiThread(WatchSummaryUpdater(activity, minutesToday, 0))
                    } catch (e: Exception) {
                        Log.e(tag, "[watch] parse summary error", e)
                        activity.runOnUiThread(PlayerChannelTask(activity, 3))
                    }
                } else {
                    activity.runOnUiThread(PlayerChannelTask(activity, 4))
                }
            }
        } catch (e: Exception) {
            error = e
        }
        if (error != null) {
            Log.e(tag, "[watch] getWatchSummary error", error)
            activity.runOnUiThread(PlayerChannelTask(activity, 5))
        }
    }

    /**
     * Attaches a downloaded SRT file to the player by rebuilding the media item. This happens only
     * if the first argument still equals the activity's current video URL and a player exists; a
     * subtitle that arrives after the video changed is ignored.
     */
    private fun attachSubtitles() {
        val vtt = firstArg as String
        val activity = secondArg as PlayerExoActivity
        val srtFile = thirdArg as File
        val currentVideoUrl = activity.videoUrl
        val tag = activity.tag
        val player = activity.player
        if (vtt == currentVideoUrl && player != null) {
            try {
                val mediaUri = Uri.parse(vtt)
                try {
                    // The preview read, at most 500 characters, is only logged; a failure to read
                    // it does not stop the attachment.
                    val preview = srtFile.readText(Charsets.UTF_8)
                    Log.d(tag, "[subs] File preview (UTF-8): ${preview.take(500)}")
                } catch (e: Exception) {
                    Log.e(tag, "[subs] Error reading file preview", e)
                }
                val fileUri = Uri.fromFile(srtFile)
                val subtitle = MediaItem.SubtitleConfiguration.Builder(fileUri)
                    .setMimeType(MimeTypes.normalizeMimeType("application/x-subrip"))
                    .setLanguage("pt")
                    .setLabel("Português (Brasil)")
                    .setId("pt-subtitle-track")
                    .build()
                val mediaItem = MediaItem.Builder()
                    .setUri(mediaUri)
                    .setSubtitleConfigurations(listOf(subtitle))
                    .build()
                // Play state and position are captured before the item is replaced. For example, a
                // player at 73500 ms gets the new item at 73500 ms and is restored to its earlier
                // playWhenReady after prepare().
                val playWhenReady = player.playWhenReady
                val currentPosition = player.currentPosition
                Log.d(tag, "[subs] Attaching subtitles at pos=${currentPosition}ms state=${player.playbackState}")
                // Replace the current source with one carrying the subtitle track, resuming at the same position
                player.setMediaItem(mediaItem, currentPosition)
                player.prepare()
                // bindPlayer is called again with the same player after prepare().
                activity.bindPlayer(player)
                player.setPlayWhenReady(playWhenReady)
                Log.d(tag, "[subs] SRT anexada com sucesso: ${srtFile.absolutePath}")
                // The file and saved offset are stored only after the player calls succeed; an
                // earlier exception leaves them unchanged.
                activity.subtitleFile = srtFile
                val savedOffset = activity.loadSavedSubtitleOffset()
                activity.subtitleOffsetMs = savedOffset
                // A zero offset needs no work. Any other value is applied through DispatchRunnable
                // 23, posted to the main looper one second later.
                if (savedOffset != 0L) {
                    Log.d(tag, "[subs] Auto-applying saved sync offset: ${savedOffset}ms")
                    Handler(Looper.getMainLooper()).postDelayed(
                        DispatchRunnable(23, activity, srtFile),
                        1000
                    )
                }
            } catch (e: Throwable) {
                // Any throwable from URI parsing or the player calls is logged and swallowed.
                Log.e(tag, "[subs] Erro ao anexar SRT", e)
            }
        }
    }

    /**
     * Tests whether a stream URL answers and reports the result through the callback on the
     * calling thread. A 2xx HEAD reply gives true; otherwise a GET for the first byte decides, and
     * any exception gives false.
     */
    private fun probeStreamUrl() {
        val streamUrl = firstArg as String
        val tag = (secondArg as PlayerExoActivity).tag
        val onResult = thirdArg as (Boolean) -> Any?
        try {
            val client = OkHttpClient()
            val headRequest = Request.Builder()
                .url(streamUrl)
                .method("HEAD", null)
                .build()
            val executed = client.newCall(headRequest).execute()
            executed.use { headResp ->
                Log.d(tag, "[next] HEAD ${headResp.isSuccessful} code=${headResp.code} url=$streamUrl")
                if (headResp.isSuccessful) {
                    onResult.invoke(true)
                } else {
                    // Some servers reject HEAD; fall back to a one-byte ranged GET
                    val getRequest = Request.Builder()
                        .url(streamUrl)
                        .header("Range", "bytes=0-0")
                        .get()
                        .build()
                    client.newCall(getRequest).execute().use { getResp ->
                        val ok = getResp.code in 200..299 || getResp.code == 206
                        Log.d(tag, "[next] GET(Range) $ok code=${getResp.code} url=$streamUrl")
                        onResult.invoke(ok)
                    }
                }
            }
        } catch (e: Exception) {
            Log.d(tag, "[next] HEAD error url=$streamUrl")
            onResult.invoke(false)
        }
    }

    /**
     * Runs the profile request and posts ProfileResponseRunnable with the success flag, the body
     * and the user. An unreadable body is passed as null, and the flag is left as it was.
     */
    private fun fetchProfile() {
        val activity = firstArg as ProfileActivity
        val request = secondArg as Request
        val user = thirdArg as FirebaseUser
        var error: Exception? = null
        try {
            val client = activity.clientLazy.value as OkHttpClient
            val response = client.newCall(request).execute()
            response.use { resp ->
                val ok = resp.isSuccessful
                val body = try {
                    resp.body?.string()
                } catch (_: Exception) {
                    null
                }
                activity.runOnUiThread(
                    ProfileResponseRunnable(ok, activity, body, user)
                )
            }
        } catch (e: Exception) {
            error = e
        }
        // Only an exception from the call itself reaches TaskRunner 27.
        error?.let {
            activity.runOnUiThread(TaskRunner(activity, 27))
        }
    }

    /**
     * Reduces a request to one success flag: true only for a 2xx reply, false for any other status
     * or exception. The callback and the flag holder are then handed to DispatchRunnable 26 on the
     * UI thread.
     */
    private fun fetchAccessFlag() {
        val activity = firstArg as ProfileActivity
        val request = secondArg as Request
        val callback = thirdArg as (Boolean) -> Any?
        val flag = Ref.BooleanRef()
        try {
            val client = activity.clientLazy.value as OkHttpClient
            val response = client.newCall(request).execute()
            response.use { resp ->
                flag.element = resp.isSuccessful
            }
        } catch (_: Exception) {
            flag.element = false
        }
        activity.runOnUiThread(DispatchRunnable(26, callback, flag))
    }

    /**
     * Appends a failure line '[ERR] email -> message'; a null exception message prints as 'null'.
     */
    private fun logBackfillError() {
        val activity = firstArg as ProfilePhotoBackfillActivity
        val email = secondArg as String
        val error = thirdArg as Exception
        activity.appendOutput("[ERR] $email -> ${error.message}")
    }

    /**
     * Appends the dry-run totals from the two counters, then calls setControlsEnabled(false). For
     * example, found 12 and missing 3 gives 'Encontrados=12, Ausentes=3'.
     */
    private fun logDryRunResult() {
        val activity = firstArg as ProfilePhotoBackfillActivity
        val found = secondArg as Ref.IntRef
        val missing = thirdArg as Ref.IntRef
        activity.appendOutput("[dry-run] Concluído. Encontrados=${found.element}, Ausentes=${missing.element}")
        activity.setControlsEnabled(false)
    }

    /**
     * Requests a referral code and reports it through the callback on this worker thread. Success
     * gives (code, null) and failure gives (null, message), e.g. (null, 'Erro 500') for a 500
     * reply.
     */
    private fun requestReferralCode() {
        val referralActivity = firstArg as ReferralActivity
        val request = secondArg as Request
        val callback = thirdArg as (String?, String?) -> Any?
        try {
            val response = referralActivity.httpClient.newCall(request).execute()
            response.use { resp ->
                if (!resp.isSuccessful) {
                    callback.invoke(null, "Erro ${resp.code}")
                    // This return leaves the whole method; use still closes the response on the
                    // way out.
                    return
                }

                val responseBody = resp.body!!.string()
                // A missing or empty code field counts as failure and reports 'Sem código'.
                val code = JSONObject(responseBody).optString("code", "")
                if (code.isNotEmpty()) {
                    callback.invoke(code, null)
                } else {
                    callback.invoke(null, "Sem código")
                }
            }
        } catch (e: Exception) {
            // e.message can be null, so the callback may receive two nulls.
            callback.invoke(null, e.message)
        }
    }

    /**
     * Deletes a user account by posting {"uid": …} with a bearer ID token over HttpURLConnection,
     * then posts UserActionRunnable with the status code and the response text. Timeouts are 15 s
     * to connect and 20 s to read. Errors while connecting or writing go to TaskRunnable 4
     * instead.
     */
    private fun deleteAccount() {
        val userSession = firstArg as AdminUser
        val activity = secondArg as UserAdminActivity
        val idToken = thirdArg as String
        try {
            val url = URL("https://functions.example/deleteUserAccount")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            conn.setRequestProperty("Authorization", "Bearer $idToken")
            conn.connectTimeout = 15000
            conn.readTimeout = 20000

            val body = JSONObject().put("uid", userSession.uid).toString()
            try {
                conn.outputStream.use { os ->
                    os.write(body.toByteArray(Charsets.UTF_8))
                }

                val code = conn.responseCode
                // An unreadable response body is reported as empty
                val response = try {
                    // A 2xx code reads inputStream and any other code reads errorStream, which may
                    // be null; either problem ends in the empty-string fallback.
                    BufferedReader(InputStreamReader(if (code in 200..299) conn.inputStream else conn.errorStream))
                        .use { it.readText() }
                } catch (_: Exception) {
                    ""
                }

                activity.runOnUiThread(UserActionRunnable(activity, code, response, userSession, 1))
            } finally {
                // disconnect runs in finally, so the connection is released whether the response
                // was read or an exception was thrown.
                conn.disconnect()
            }
        } catch (e: Exception) {
            activity.runOnUiThread(TaskRunnable(4, activity, e))
        }
    }

    /**
     * Forwards the dialog, the shared ObjectRef and the activity to
     * DownloadsActivity.handleDialogResult and does nothing else.
     */
    private fun dispatchDownloadAction() {
        val dialog = firstArg as Dialog
        val orderList = secondArg as Ref.ObjectRef<*>
        val activity = thirdArg as DownloadsActivity
        DownloadsActivity.handleDialogResult(dialog, orderList, activity)
    }

    /**
     * Same share flow as run()'s else branch, except that an error from dismissLoadingDialog is
     * not caught here and stops the share.
     */
    private fun shareLink() {
        val actionProvider = firstArg as MultiTypeHolder
        val context = secondArg as DownloadsActivity
        val videoUrl = thirdArg as String
        actionProvider.dismissLoadingDialog()
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, videoUrl)
        }
        context.startActivity(Intent.createChooser(sendIntent, "Compartilhar link"))
    }
}
