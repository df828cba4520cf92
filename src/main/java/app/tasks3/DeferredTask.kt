/*
 * Runs one of twelve jobs chosen by an integer id: deleting a feed post and its image through a
 * cloud function, fetching a signed download URL or a pair of secrets, starting a checkout,
 * recording a daily login, loading referral status, running a search, restarting downloads through
 * WorkManager, exporting a downloaded video to the shared video collection, and binding movie or
 * series rows. Callers pack the inputs into four untyped constructor arguments and hand the object
 * to a worker or a UI thread. run() dispatches on taskId and casts the arguments. The network jobs
 * make a blocking OkHttp call, then return results through callbacks or runOnUiThread.
 */
package app.tasks3

import android.app.Dialog
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent
import app.callbacks2.ContentReport
import app.callbacks2.FeedResultCallback
import app.callbacks2.PaymentErrorToast
import app.callbacks2.ReferralInvite
import app.callbacks2.ReferralInvitee
import app.callbacks2.ReferralLoader as ActivityCallbackTask
import app.callbacks2.SecretsResultTask
import app.media.ShowAdCallback
import app.chat.FeedRepository
import app.chat.PostDeleteCallback
import app.chat.PostDeleteFailureListener
import app.chat.SuccessListener as PostDeleteSuccessListener
import app.downloads.ui.DownloadItem
import app.downloads.ui.DownloadStore
import app.holders.DownloadItemHolder
import app.media.TokenErrorTask
import app.media.TokenManager
import app.receiver.DispatchRunnable
import app.receiver.EmptyList
import app.tasks2.ActivityTask
import app.ui2.ContentViewHolder2
import app.view.MultiTypeHolder
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import com.valnoria.iptvmax.ReferralActivity
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.downloads.DownloadsActivity
import com.valnoria.iptvmax.downloads.DownloadsSeriesDetailActivity
import com.valnoria.iptvmax.downloads.VideoDownloadWorker
import com.valnoria.iptvmax.model.ContentItem
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Runnable holding four untyped arguments; taskId picks the branch and each branch casts them to
 * its own types, so a mismatched argument fails with ClassCastException. Branches that call
 * execute() block on network I/O and must run off the main thread, while branches 10 and 11 write
 * to views and must run on it.
 */
class DeferredTask(
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
    @JvmField val thirdArg: Any?,
    @JvmField val fourthArg: Any?,
    @JvmField val taskId: Int
) : Runnable {

    // Asks the cloud function to delete the feed image, then always removes the feed document.
    private fun deleteFeedItem() {
        val repo = firstArg as FeedRepository
        val docId = secondArg as String
        val imageUrl = thirdArg as String
        val callback = fourthArg as FeedResultCallback
        // The token stays null when no user is signed in or the lookup fails, and the request then
        // goes out without an Authorization header.
        var token: String? = null
        try {
            val user = repo.auth.currentUser
            // Tasks.await blocks this thread until the token task completes and throws when called
            // on the main thread; the empty catch swallows that and any token failure.
            if (user != null) token = Tasks.await(user.getIdToken(false)).token
        } catch (_: Exception) {
        }
        try {
            val bodyJson = JSONObject().apply { put("imageUrl", imageUrl) }
            val rb =
                bodyJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val req = okhttp3.Request.Builder()
                .url("https://functions.example/deleteFeedImage")
                .post(rb)
                .addHeader("Content-Type", "application/json").apply {
                    if (!token.isNullOrBlank()) addHeader(
                        "Authorization",
                        "Bearer $token"
                    )
                }.build()
            // A non-2xx reply is only logged; control falls through to the document delete after
            // the try.
            okhttp3.OkHttpClient().newCall(req).execute().use { r ->
                if (!r.isSuccessful) Log.w("FeedRepo", "[delete] image delete failed HTTP=${r.code}")
            }
        } catch (e: Exception) {
            // Network or JSON errors skip the image delete but still remove the document, passing
            // 1 to the success listener instead of the 0 used on the normal path. It then returns
            // so the final delete below does not run a second time.
            Log.w("FeedRepo", "[delete] image delete error: ${e.message}")
            repo.posts.document(docId).delete()
                .addOnSuccessListener(PostDeleteSuccessListener(PostDeleteCallback(callback, 1), 1))
                .addOnFailureListener(PostDeleteFailureListener(callback, 1))
            return
        } catch (e: Throwable) {
            // Throwables that are not Exceptions, such as Errors, also remove the document, with 2
            // as the listener argument, and are then rethrown to whoever runs this task.
            repo.posts.document(docId).delete()
                .addOnSuccessListener(PostDeleteSuccessListener(PostDeleteCallback(callback, 1), 2))
                .addOnFailureListener(PostDeleteFailureListener(callback, 1))
            throw e
        }
        repo.posts.document(docId).delete()
            .addOnSuccessListener(PostDeleteSuccessListener(PostDeleteCallback(callback, 1), 0))
            .addOnFailureListener(PostDeleteFailureListener(callback, 1))
    }

    /**
     * Performs a blocking signed-URL lookup. On HTTP success it reads the url field and passes it
     * to onUrl; a non-2xx code, a missing or empty url, unparsable JSON or any thrown error calls
     * onError instead. Both callbacks run on the calling thread, not the main thread.
     */
    @Suppress("UNCHECKED_CAST")
    private fun fetchSignedUrl() {
        val manager = firstArg as TokenManager
        val request = secondArg as Request
        val onError = thirdArg as () -> Unit
        val onUrl = fourthArg as (String) -> Unit
        try {
            manager.httpClient.newCall(request).execute().use { response ->
                val code = response.code
                // On a successful code, a missing body becomes an empty string, which JSONObject
                // rejects, so that case ends in the catch and onError.
                val body = response.body?.string() ?: ""
                Log.d("TokenManager", "getSignedDownloadUrl: resp.code=" + code + " bodyLen=" + body.length)
                if (!response.isSuccessful) {
                    onError.invoke()
                } else {
                    val url = JSONObject(body).optString("url", "")
                    if (url.length > 0) {
                        onUrl.invoke(url)
                    } else {
                        onError.invoke()
                    }
                }
            }
        } catch (e: Throwable) {
            Log.e("TokenManager", "getSignedDownloadUrl: exception", e)
            onError.invoke()
        }
    }

    /**
     * Performs a blocking secrets lookup that, unlike fetchSignedUrl, posts every outcome to the
     * main thread through TokenManager.postToMainThread; both callbacks stay untyped here and are
     * only forwarded to the posted tasks.
     */
    private fun fetchSecrets() {
        val manager = firstArg as TokenManager
        val request = secondArg as Request
        val onError = thirdArg
        val onSecrets = fourthArg
        try {
            manager.httpClient.newCall(request).execute().use { response ->
                Log.d("TokenManager", "Function response code=" + response.code)
                if (!response.isSuccessful) {
                    // Each failure kind posts TokenErrorTask with its own number: 2 for a non-2xx
                    // code, 3 for a missing field, 4 for any thrown error.
                    TokenManager.postToMainThread(TokenErrorTask(onError, 2))
                } else {
                    val body = response.body?.string() ?: ""
                    val json = JSONObject(body)
                    val secret = json.optString("playflixSecret", "")
                    val channelToken = json.optString("channelToken", "")
                    Log.d(
                        "TokenManager",
                        "Function payload parsed secret.len=" + secret.length + " channel.len=" + channelToken.length
                    )
                    // Both fields must be non-empty; for example, a present secret with an absent
                    // channelToken gives length 0 and posts error 3.
                    if (secret.length > 0 && channelToken.length > 0) {
                        TokenManager.postToMainThread(SecretsResultTask(onSecrets, secret, channelToken))
                    } else {
                        TokenManager.postToMainThread(TokenErrorTask(onError, 3))
                    }
                }
            }
        } catch (_: Throwable) {
            TokenManager.postToMainThread(TokenErrorTask(onError, 4))
        }
    }

    // Runs the job selected by taskId with the four captured arguments.
    @Suppress("UNCHECKED_CAST")
    override fun run() { when (taskId) {
        // Any taskId without a branch here, such as 0, 1 or 14, matches nothing, and run() returns
        // without doing anything. Branch 2 posts a checkout request, then hands the returned
        // init_point link and a Custom Tabs intent to ActivityTask on the UI thread.
        2 -> {
            val checkoutClient = this.firstArg as okhttp3.OkHttpClient
            val request = this.secondArg as okhttp3.Request
            val activity = this.thirdArg as com.valnoria.iptvmax.PremiumActivity
            val afterCheckout = this.fourthArg as MultiTypeHolder

            var bodyStr = ""
            try {
                checkoutClient.newCall(request).execute().use { response ->
                    val success = response.isSuccessful
                    try {
                        // A failed body read is swallowed and leaves bodyStr empty, which later
                        // fails the init_point parse.
                        bodyStr = response.body?.string() ?: bodyStr
                    } catch (_: Exception) {
                    }
                    android.util.Log.d(
                        "PremiumActivity",
                        "checkout resp=${response.code} bodyLen=${bodyStr.length}",
                    )

                    // Dismissal is posted for any response that arrives, successful or not, before
                    // the status check.
                    activity.runOnUiThread(
                        ShowAdCallback(1, afterCheckout::dismissLoadingDialog),
                    )

                    if (!success) {
                        activity.runOnUiThread(
                            PaymentErrorToast(activity, 1),
                        )
                        // Because use is inline, this return leaves run() itself, and use still
                        // closes the response.
                        return
                    }
                }

                // getString throws when init_point is absent or the body is not JSON; both map to
                // null and then to toast variant 0, while an HTTP failure used variant 1.
                val initPoint: String? = try {
                    org.json.JSONObject(bodyStr).getString("init_point")
                } catch (_: Exception) {
                    null
                }
                if (initPoint.isNullOrEmpty()) {
                    activity.runOnUiThread(
                        PaymentErrorToast(activity, 0),
                    )
                    return
                }

                val startPayment = CustomTabsIntent.Builder()
                    .build()
                activity.runOnUiThread(
                    ActivityTask(
                        startPayment,
                        18,
                        activity,
                        initPoint,
                    ),
                )
            } catch (e: Exception) {
                android.util.Log.e("PremiumActivity", "checkout error", e)
                // Exceptions from execute(), such as a connection failure, skip the dismissal
                // above; DispatchRunnable 25 receives both the holder and the activity instead.
                activity.runOnUiThread(DispatchRunnable(25, afterCheckout, activity))
            }
        }
        // Records a daily login as fire-and-forget: the response is only logged by status code,
        // its body is never read, and failures end in a log line.
        3 -> {
            val activity = firstArg as ReferralActivity
            val tag = activity.logTag
            val url = secondArg as String
            val logPayload = thirdArg as String
            val req = fourthArg as okhttp3.Request
            try {
                Log.d(tag, "recordDailyLogin: request -> $url payload=$logPayload")
                activity.httpClient.newCall(req).execute().use { r ->
                    Log.d(tag, "recordDailyLogin: http ${r.code}")
                }
            } catch (e: Exception) {
                Log.e(tag, "recordDailyLogin: exception", e)
                // recordDailyLogin errors non-fatal (não propaga)
            }
        }
        // Loads referral status and passes the callback the code, the invites, the claimed flag,
        // the invitee progress and an error message. The callback runs on this worker thread, so
        // it has to switch threads itself before touching views.
        4 -> {
            val activity = firstArg as ReferralActivity
            val tag = activity.logTag
            val url = secondArg as String
            val req = thirdArg as okhttp3.Request
            val callback = fourthArg as (String?, List<ReferralInvite>, Boolean, ReferralInvitee?, String?) -> Unit
            try {
                Log.d(tag, "fetchReferralStatus: request -> " + url)
                activity.httpClient.newCall(req).execute().use { resp ->
                    Log.d(tag, "fetchReferralStatus: http " + resp.code)
                    if (!resp.isSuccessful) {
                        // For example, a 404 reply yields the message Erro 404 with a null code,
                        // no invites and claimed false.
                        val msg = "Erro " + resp.code
                        callback.invoke(null, emptyList(), false, null, msg)
                        return
                    } else {
                        // A null body makes !! throw, and the outer catch turns that into an error
                        // callback.
                        val body = resp.body!!.string()
                        Log.d(tag, "fetchReferralStatus: body length=" + body.length)
                        val json = JSONObject(body)
                        // JSONObject.isNull is true both for a missing key and for an explicit
                        // JSON null, so either one becomes a null code.
                        val code = if (json.isNull("code")) null else json.optString("code", "")
                        val claimed = json.optBoolean("claimed", false)
                        val invitesArr = json.optJSONArray("invites") ?: JSONArray()
                        Log.d(tag, "fetchReferralStatus: invites array length=" + invitesArr.length())
                        val list = ArrayList<ReferralInvite>(invitesArr.length())
                        for (i in 0 until invitesArr.length()) {
                            // Entries that are not JSON objects are skipped rather than failing
                            // the whole list.
                            val inv = invitesArr.optJSONObject(i) ?: continue
                            val inviteeUid = if (inv.isNull("inviteeUid")) null else inv.optString("inviteeUid", "")
                            val iStatus = inv.optString("status", "pending")
                            // Date and reason fields also turn blank strings into null. inviteeUid
                            // keeps an empty string if the server sends one, and status defaults
                            // to pending.
                            val createdAt = if (inv.isNull("createdAt")) null else inv.optString("createdAt", "").ifBlank { null }
                            val activatedAt = if (inv.isNull("activatedAt")) null else inv.optString("activatedAt", "").ifBlank { null }
                            val reason = if (inv.isNull("reason")) null else inv.optString("reason", "").ifBlank { null }
                            list.add(ReferralInvite(inviteeUid, iStatus, createdAt, activatedAt, reason))
                        }
                        Log.d(tag, "fetchReferralStatus: parsed invites=" + list.size)
                        val iObj = json.optJSONObject("invitee")
                        var progress: ReferralInvitee? = null
                        if (iObj != null) {
                            val deadline = if (iObj.isNull("deadlineAt")) null else iObj.optString("deadlineAt", "").ifBlank { null }
                            // Missing progress fields default to false, 0 days and 0.0 minutes.
                            progress = ReferralInvitee(
                                iObj.optBoolean("bonusGiven", false),
                                iObj.optInt("progressDaysMet", 0),
                                iObj.optDouble("minutesToday", 0.0),
                                deadline,
                            )
                        }
                        // Builds a summary of the invitee progress for logging only.
                        val progressText = if (progress != null) {
                            "bonusGiven=" + progress.bonusGiven + ", days=" + progress.progressDaysMet +
                                ", minutesToday=" + progress.minutesToday + ", deadline=" + progress.deadlineAt
                        } else {
                            "<null>"
                        }
                        Log.d(tag, "fetchReferralStatus: inviteeProgress=" + progressText)
                        callback.invoke(code, list, claimed, progress, null)
                    }
                }
            } catch (e: Exception) {
                Log.e(tag, "fetchReferralStatus: exception", e)
                val msg = e.message
                callback.invoke(null, emptyList(), false, null, msg)
            }
        }
        // Runs a search: the JSON body is posted to url, and each element of items is mapped to
        // ContentItem with Gson.
        5 -> {
            val url = firstArg as String
            val body = secondArg as String
            val activity = thirdArg as SearchActivity
            val callback = fourthArg as (List<ContentItem>, Int) -> Unit

            try {
                val requestBuilder = Request.Builder()
                    .url(url)
                    .post(body.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
                    .addHeader("Content-Type", "application/json")

                val response = activity.httpClient.newCall(requestBuilder.build()).execute()
                response.use { resp ->
                    if (!resp.isSuccessful) {
                        // On a non-2xx reply the error handler is posted to the UI thread, but the
                        // callback is invoked right here on the worker thread with an empty list
                        // and total 0. The success path instead reaches the callback through
                        // EmptyList on the UI thread.
                        activity.runOnUiThread(ActivityCallbackTask(0, activity, resp))
                        callback.invoke(emptyList(), 0)
                        // return@use only leaves the lambda; nothing follows it inside the try, so
                        // the branch ends.
                        return@use
                    }
                    // An empty or non-object body makes asJsonObject throw, which lands in the
                    // catch and posts ActivityCallbackTask with 1 and the exception.
                    val json = com.google.gson.JsonParser.parseString(resp.body?.string() ?: "").asJsonObject
                    // A missing total counts as 0 and missing items as an empty array, so for
                    // example {"total":3} yields total 3 with no items.
                    val total = if (json.has("total")) json["total"].asInt else 0
                    val items = if (json.has("items")) json["items"].asJsonArray else com.google.gson.JsonArray()
                    val list = ArrayList<ContentItem>()
                    val gson = Gson()
                    val type = object : com.google.gson.reflect.TypeToken<ContentItem>() {}.type
                    for (i in 0 until items.size()) {
                        list.add(gson.fromJson(items[i].asJsonObject, type))
                    }
                    activity.runOnUiThread(EmptyList(callback, list, total))
                }
            } catch (e: Exception) {
                activity.runOnUiThread(ActivityCallbackTask(1, activity, e))
            }
        }
        // Restarts a movie download. The input Data mirrors the stored item with type movie,
        // tmdbId 0 when null, and the given collection URL. Toast.makeText needs a thread with a
        // Looper, normally the main thread.
        6 -> {
            val bindingRef = firstArg as DownloadItemHolder
            val item = secondArg as DownloadItem
            val collectionUrl = thirdArg as String
            val activity = fourthArg as DownloadsActivity
            bindingRef.notifyRetry()
            val data = androidx.work.Data.Builder()
                .putString("id", item.id)
                .putString("title", item.title)
                .putString("posterPath", item.posterPath)
                .putString("type", "movie")
                .putInt("tmdbId", item.tmdbId ?: 0)
                .putString("url", collectionUrl)
                .build()
            val wr = androidx.work.OneTimeWorkRequest.Builder(VideoDownloadWorker::class.java)
                .setInputData(data)
                .addTag(item.id)
                .build()
            androidx.work.WorkManager.getInstance(activity).enqueue(wr)
            android.widget.Toast.makeText(activity, "Reiniciando download...", android.widget.Toast.LENGTH_SHORT).show()
            // The stored item is marked running with progress 0 before refresh2, so that refresh
            // sees the new state.
            DownloadStore.update(activity, item.id, "running", 0)
            activity.refresh2()
        }
        // Exports a downloaded file into the shared video collection under Movies. result.element
        // stays null on success and holds the thrown error otherwise, and it is passed with the
        // dialog to ActivityTask 27 on the UI thread.
        7 -> {
            val activity = firstArg as DownloadsActivity
            val item = secondArg as DownloadItem
            val file = thirdArg as File
            val dialog = fourthArg as Dialog
            val result = kotlin.jvm.internal.Ref.ObjectRef<Throwable>()
            try {
                @Suppress("DEPRECATION")
                val cv = android.content.ContentValues().apply {
                    // A null title gives the file name filme.mp4.
                    put(android.provider.MediaStore.Video.Media.DISPLAY_NAME, (item.title ?: "filme") + ".mp4")
                    put(android.provider.MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    put(android.provider.MediaStore.Video.Media.RELATIVE_PATH, "Movies/CinePlay")
                    put(android.provider.MediaStore.Video.Media.IS_PENDING, 1)
                }
                val resolver = activity.contentResolver
                val uri = resolver.insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv)
                    ?: throw RuntimeException("Falha ao criar entrada na galeria")
                try {
                    resolver.openOutputStream(uri)?.use { out ->
                        java.io.FileInputStream(file).use { inp -> inp.copyTo(out) }
                    }
                } catch (e: Throwable) {
                    // A failed copy deletes the half-written entry before rethrowing, so no
                    // pending row is left behind. Errors from that delete are ignored, so the copy
                    // error is the one recorded.
                    try { resolver.delete(uri, null, null) } catch (_: Throwable) {}
                    throw e
                }
                // Clearing and reusing cv updates only IS_PENDING, which publishes the finished
                // file.
                cv.clear()
                cv.put(android.provider.MediaStore.Video.Media.IS_PENDING, 0)
                resolver.update(uri, cv, null, null)
            } catch (e: Throwable) {
                result.element = e
            }
            activity.runOnUiThread(ActivityTask(dialog, 27, result, activity))
        }
        // Restarts an episode download, like branch 6, and also sends season and episode (0 when
        // null), then reselects a season on the detail screen.
        8 -> {
            val bindingRef = firstArg as DownloadItemHolder
            val item = secondArg as DownloadItem
            val collectionUrl = thirdArg as String
            val activity = fourthArg as DownloadsSeriesDetailActivity
            val downloadId = item.id
            // Unlike branch 6, a failing notifyRetry is ignored, so the re-enqueue still happens.
            try { bindingRef.notifyRetry() } catch (_: Throwable) {}
            val data = androidx.work.Data.Builder()
                .putString("id", downloadId)
                .putString("title", item.title)
                .putString("posterPath", item.posterPath)
                .putString("type", "episode")
                .putInt("tmdbId", item.tmdbId ?: 0)
                .putInt("season", item.season ?: 0)
                .putInt("episode", item.episode ?: 0)
                .putString("url", collectionUrl)
                .build()
            val wr = androidx.work.OneTimeWorkRequest.Builder(VideoDownloadWorker::class.java)
                .setInputData(data)
                .addTag(downloadId)
                .build()
            androidx.work.WorkManager.getInstance(activity).enqueue(wr)
            DownloadStore.update(activity, item.id, "running", 0)
            // The season is the item's own, else the first key of seasonEpisodes in the map's
            // iteration order, else 0. For example, a null season with keys 2 and 3 in that order
            // selects 2.
            val targetSeason = item.season ?: activity.seasonEpisodes.keys.firstOrNull() ?: 0
            activity.selectSeason(targetSeason)
            android.widget.Toast.makeText(activity, "Reiniciando download...", android.widget.Toast.LENGTH_SHORT).show()
        }
        9 -> {
            // deleteFeedItem blocks on the token wait and the HTTP call, so this branch belongs on
            // a worker thread.
            deleteFeedItem()
        }
        // Binds a movie row; for example, a null title with year 2021 gives (sem título) and Filme
        // • 2021.
        10 -> {
            val holder = firstArg as ContentViewHolder2
            val title = secondArg as String?
            val year = thirdArg as String?
            val poster = fourthArg as String?
            holder.titleView.text = title ?: "(sem título)"
            val sub = if (year != null) "Filme • $year" else "Filme"
            holder.subtitleView.text = sub
            if (poster == null) {
                // The same drawable resource is the fallback when there is no poster and also
                // Glide's placeholder and error image.
                holder.thumbnail.setImageResource(2131231404)
            } else {
                // poster is appended to the w500 image base, so a path like /abc.jpg ends the URL
                // with /t/p/w500/abc.jpg.
                val url = "https://image.tmdb.org/t/p/w500$poster"
                com.bumptech.glide.Glide.with(holder.thumbnail.context).load(url).placeholder(2131231404)
                    .error(2131231404).centerCrop().into(holder.thumbnail)
            }
        }
        // Binds a series row; unlike branch 10, it leaves the thumbnail untouched.
        11 -> {
            val holder = firstArg as ContentViewHolder2
            val title = secondArg as String?
            val year = thirdArg as String?
            val extra = fourthArg as ContentReport
            holder.titleView.text = title ?: "(sem título)"
            var sub = if (year != null) "Série • $year" else "Série"
            val season = extra.season
            val episode = extra.episode
            // The season/episode prefix is added only when both values are present.
            if (season != null && episode != null) {
                // For example, season 2, episode 5 and year 2019 give S2 • E5 • Série • 2019.
                sub = "S$season • E$episode • $sub"
            }
            holder.subtitleView.text = sub
        }
        12 -> {
            // fetchSignedUrl invokes its callbacks on this same thread, so callers that touch
            // views must post back themselves.
            fetchSignedUrl()
        }
        13 -> {
            // fetchSecrets posts its results to the main thread, so only the HTTP call runs on the
            // thread executing this task.
            fetchSecrets()
        }
        }
    }
}
