/*
 * Runs one small job per instance, picked by `kind` in `run()`. Some jobs update a screen after a
 * search, a series load or an admin action; some fetch and parse JSON and pass the fields to a
 * callback; some bind an image or text into a view holder; one handles a timeout flag and one
 * shows the update dialog. `target` and `payload` are untyped and are cast differently for each
 * kind, so the caller must pair each kind with matching objects or the cast throws
 * ClassCastException. Kinds 3, 8–12 and 14 do blocking I/O and need a background thread, while the
 * view-touching kinds need the UI thread. Any kind without a branch, such as 5 or 13, does
 * nothing.
 */
package app.callbacks2

import app.ui2.ContentViewHolder2 as BackdropViewHolder
import app.ui2.ContentViewHolder as DetailsViewHolder
import app.ui2.LogoLabelViewHolder
import app.ui2.ImageTextViewHolder as PosterViewHolder
import app.ui2.ReportViewHolder as ResultPosterViewHolder
import app.ui2.LogoViewHolder as ThumbnailViewHolder
import app.ui2.EpisodeViewHolder as TitleViewHolder
import android.graphics.Bitmap
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.chip.Chip
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.SeriesActivity
import com.valnoria.iptvmax.UserAdminActivity
import com.valnoria.iptvmax.model.ContentItem
import app.chat.AdminUser
import app.chat.FeedRepository
import net.CachedHttp
import remote.PromptDismissListener
import app.media.TokenManager
import app.media.Manifest as UpdateInfo
import remote.UpdatePrompt

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlin.jvm.internal.Ref

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * `kind` selects the branch in `run()`; `target` and `payload` carry that branch's two inputs, and
 * their meaning and type change with `kind`.
 */
class ReferralLoader(
    val kind: Int,
    val target: Any?,
    val payload: Any?
) : Runnable {

    /**
     * Holds no state between calls. Each branch reads only its own casts of `target` and
     * `payload`, plus whatever objects those casts reach.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as SearchActivity
                val resp = payload as okhttp3.Response
                // Kind 0 gets the failed HTTP response as `payload` and shows its status code in a
                // long toast.
                android.widget.Toast.makeText(activity, "Falha na busca (${resp.code})", android.widget.Toast.LENGTH_LONG).show()
            }
            1 -> {
                val activity = target as SearchActivity
                val t = payload as Exception
                android.widget.Toast.makeText(activity, "Erro na busca: ${t.message}", android.widget.Toast.LENGTH_LONG).show()
                // Kind 1 handles a search that threw an exception. After the toast it also hides
                // the progress bar.
                activity.binding.progressBar.visibility = android.view.View.GONE
            }
            2 -> {
                val activity = target as SeriesActivity
                @Suppress("UNCHECKED_CAST")
                val series = payload as List<ContentItem>?
                activity.allItems = (series ?: emptyList()).sortedWith(SortComparator(6))

                // Genre chips with the number of series per genre
                val genreCounts = mutableMapOf<String, Int>()
                // Genres are normalized before counting, so two spellings that normalize to the
                // same key share one chip. An item with null genres adds nothing to any count.
                activity.allItems.forEach { item -> item.genres?.forEach { val ng = com.valnoria.iptvmax.SeriesActivity.normalizeGenre(it); genreCounts[ng] = (genreCounts[ng] ?: 0) + 1 } }
                val totalAll = activity.allItems.size
                val orderedGenres = listOf("Todos") + genreCounts.keys.sorted()
                activity.binding.chipGroup.apply {
                    removeAllViews()
                    orderedGenres.forEach { genre ->
                        val count = if (genre == "Todos") totalAll else (genreCounts[genre] ?: 0)
                        val display = if (genre == "Todos") "Todos ($count)" else "$genre ($count)"
                        // The tag stores the raw genre key rather than the display text with its
                        // count. A chip starts checked when its tag equals the activity's current
                        // genre filter.
                        addView(Chip(activity).apply { text = display; tag = genre; isCheckable = true; isChecked = (genre == activity.genreFilter); isClickable = true })
                    }
                    isSingleSelection = true
                    if (checkedChipId == View.NO_ID && childCount > 0) { (getChildAt(0) as? Chip)?.isChecked = true }
                    // The handler is attached only after the chips are built and pre-checked, so
                    // these setup checks don't reach the new handler.
                    setOnCheckedStateChangeListener(SeriesActivityHandler(activity, 0))
                }

                // Year chips: "Todos", up to three recent years that have content (never past the
                // current year), then ten-year ranges down to the oldest year with content.
                val validYears = activity.allItems.mapNotNull { com.valnoria.iptvmax.SeriesActivity.parseYear(it.ano) }
                // With no parsable year the year group is just cleared, and no year handler is
                // attached in this run.
                if (validYears.isEmpty()) {
                    activity.binding.chipGroupYear.removeAllViews()
                } else {
                    val currentYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)
                    val minYear = validYears.minOrNull() ?: currentYear
                    val latestYearAvailable = validYears.maxOrNull() ?: currentYear
                    val yearLabels = mutableListOf("Todos")
                    // The walk down starts at the newest year with content, capped at the current
                    // year. With years {2024, 2023, 2020, 2015, 2001} and 2025 as the current year
                    // it starts at 2024, adds 2024, 2023 and 2020, and stops with y = 2019.
                    var y = if (latestYearAvailable <= currentYear) latestYearAvailable else currentYear; var c = 0
                    while (y >= minYear && c < 3) {
                        if (validYears.contains(y)) { yearLabels += y.toString(); c++ }
                        y--
                    }
                    // Ranges continue from where the recent years stopped
                    if (y < minYear) y = minYear
                    var rl: Int
                    // Each range covers ten years, from y down to y−9, clipped at `minYear`.
                    // Continuing the example: 2019..2010 contains 2015 and gives "2019 a 2010",
                    // then 2009..2001 (clipped) gives "2009 a 2001", and y = 2000 ends the loop.
                    while (y >= minYear) {
                        rl = y - 9
                        if (rl < minYear) rl = minYear
                        // A range is added only when some item falls inside it, so empty decades
                        // produce no chip.
                        if (y >= rl && validYears.any { it in rl..y }) yearLabels += "$y a $rl"
                        y = rl - 1
                    }

                    activity.binding.chipGroupYear.apply {
                        removeAllViews()
                        yearLabels.forEach { label ->
                            // Tags: "Todos", "range:<high>-<low>" or "year:<n>"
                            val yearTag = when {
                                label == "Todos" -> "Todos"
                                // "2019 a 2010" becomes the tag "range:2019-2010". A label that
                                // doesn't split into exactly two parts keeps the label itself as
                                // its tag.
                                label.contains(" a ") -> label.split(" a ").let { p -> if (p.size == 2) "range:${p[0]}-${p[1]}" else label }
                                else -> "year:$label"
                            }
                            // A chip is pre-checked only when its tag exactly equals `yearFilter`.
                            // Unlike the genre and sort groups, this group never falls back to
                            // checking its first chip.
                            addView(Chip(activity).apply { text = label; tag = yearTag; isCheckable = true; isChecked = (tag == activity.yearFilter); isClickable = true })
                        }
                        isSingleSelection = true
                        setOnCheckedStateChangeListener(SeriesActivityHandler(activity, 2))
                    }
                }

                // Sort chips
                val sortOptions = listOf("Adição (↓)" to "ADDED_DESC", "Adição (↑)" to "ADDED_ASC", "Ano (↓)" to "YEAR_DESC", "Ano (↑)" to "YEAR_ASC")
                activity.binding.chipGroupSort.apply {
                    removeAllViews()
                    // Labels are shown to the user, while the constant in the tag is what gets
                    // compared with `sortOrder`. A new sort option needs both parts.
                    sortOptions.forEach { (label, tag) -> addView(Chip(activity).apply { text = label; this.tag = tag; isCheckable = true; isChecked = (tag == activity.sortOrder); isClickable = true }) }
                    isSingleSelection = true
                    // Same fallback as the genre group: if `sortOrder` matched no tag, "Adição
                    // (↓)" is checked.
                    if (checkedChipId == View.NO_ID && childCount > 0) { (getChildAt(0) as? Chip)?.isChecked = true }
                    setOnCheckedStateChangeListener(SeriesActivityHandler(activity, 1))
                }

                // Runs only after all chip groups are rebuilt, so filtering sees the new list and
                // the restored selections.
                activity.applyFilters(resetPage = true)
                // Stops the pull-to-refresh spinner once the data is applied.
                if (activity.binding.swipeRefresh.isRefreshing) activity.binding.swipeRefresh.isRefreshing = false
            }
            3 -> {
                // Kind 3 swaps the usual roles: `target` is the user entry and `payload` is the
                // admin activity. It runs the HTTP call on the current thread and sends the
                // outcome to the UI thread.
                val entry = target as AdminUser
                val activity = payload as UserAdminActivity
                try {
                    val fnUrl = "https://functions.example/getReferralStatus"
                    val conn = java.net.URL(fnUrl).openConnection() as java.net.HttpURLConnection
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                    // Connecting may take up to 15 s and each read up to 20 s before the call
                    // throws, which leads to the failure runnable below.
                    conn.connectTimeout = 15_000
                    conn.readTimeout = 20_000
                    // The request body is a JSON object with a single "uid" field taken from the
                    // entry.
                    val body = org.json.JSONObject().put("uid", entry.uid).toString()
                    try {
                        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                        val code = conn.responseCode
                        val resp = try {
                            // Non-2xx responses are read from the error stream so the server's
                            // message still reaches the status runnable. A null error stream makes
                            // the reader throw, which gives an empty response.
                            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                            BufferedReader(InputStreamReader(stream)).use { it.readText() }
                        } catch (e: Exception) { "" }
                        activity.runOnUiThread(ReferralStatusRunnable(activity, code, resp, entry, 0))
                    } finally {
                        // `disconnect` runs in `finally`, so the connection is closed before the
                        // outer catch reports a failure.
                        conn.disconnect()
                    }
                } catch (e: Exception) {
                    // This is reached only when opening, writing or getting the status code fails.
                    // Such cases get the generic failure path, not the status runnable.
                    activity.runOnUiThread(UserAdminFailureRunnable(activity, 0))
                }
            }
            4 -> {
                val activity = target as UserAdminActivity
                val e = payload as Exception
                // Kind 4 first clears the loading state, then shows the localized message of the
                // delete error.
                activity.setLoading(false)
                android.widget.Toast.makeText(activity, "Erro ao excluir: ${e.localizedMessage}", android.widget.Toast.LENGTH_LONG).show()
            }
            8 -> {
                val tmdbId = target as String
                // Kind 8 passes the season list and the overview to `callback`. Every path calls
                // it exactly once: with parsed data, or with an empty list and null.
                val callback = payload as (List<SeasonInfo>, String?) -> Unit
                val fallbackSeasons = emptyList<SeasonInfo>()
                try {
                    val cached = CachedHttp.fetch(tmdbId, 86_400_000L)
                    if (cached != null) {
                        val obj = org.json.JSONObject(cached)
                        // On Android's JSONObject, a missing "overview" key gives null here rather
                        // than an empty string.
                        val overview = obj.optString("overview", null)
                        val seasonsJson = obj.optJSONArray("seasons") ?: org.json.JSONArray()
                        val seasons = mutableListOf<SeasonInfo>()
                        for (i in 0 until seasonsJson.length()) {
                            val s = seasonsJson.getJSONObject(i)
                            val num = s.optInt("season_number", 0)
                            val name = s.optString("name", "Temporada $num")
                            // A season whose "season_number" is missing or not above zero gets 0
                            // or less and is left out. A season with no name is labeled
                            // "Temporada" plus its number.
                            if (num > 0) seasons.add(SeasonInfo(num, name))
                        }
                        callback.invoke(seasons, overview)
                    } else {
                        // A null from `CachedHttp.fetch` and a thrown exception both lead to the
                        // same empty result.
                        callback.invoke(fallbackSeasons, null)
                    }
                } catch (e: Exception) {
                    callback.invoke(fallbackSeasons, null)
                }
            }
            9 -> {
                val tmdbId = target as String
                // Kind 9 passes poster path, backdrop path, title, plot, rating and year, in that
                // order. Any field may be null, and all six are null when nothing was fetched or
                // parsing failed.
                val callback = payload as (String?, String?, String?, String?, Double?, String?) -> Unit
                try {
                    val cached = CachedHttp.fetch(tmdbId, 86_400_000L)
                    if (cached != null) {
                        val obj = org.json.JSONObject(cached)
                        val poster = obj.optString("poster_path", null)
                        val backdrop = obj.optString("backdrop_path", null)
                        val title = obj.optString("title", null)
                        val plot = obj.optString("overview", null)
                        // -1.0 marks a missing rating, and any negative value becomes null. A real
                        // 0.0 rating is kept.
                        val rating = obj.optDouble("vote_average", -1.0).takeIf { it >= 0 }
                        // Only the first four characters of the date are kept. "2019-05-01" gives
                        // "2019", while a shorter string such as "201" gives null.
                        val releaseDate = obj.optString("release_date", null)?.takeIf { it.length >= 4 }?.substring(0, 4)
                        callback.invoke(poster, backdrop, title, plot, rating, releaseDate)
                    } else {
                        callback.invoke(null, null, null, null, null, null)
                    }
                } catch (e: Exception) {
                    callback.invoke(null, null, null, null, null, null)
                }
            }
            10 -> {
                val tmdbId = target as String
                // Kind 10 turns each "cast" entry into a pair: the name, or "" if missing, and a
                // full image address built from "profile_path", or null when there is none.
                val callback = payload as (List<Pair<String, String?>>) -> Unit
                val fallbackCast = emptyList<Pair<String, String?>>()
                try {
                    val cached = CachedHttp.fetch(tmdbId, 86_400_000L)
                    if (cached != null) {
                        val arr = org.json.JSONObject(cached).optJSONArray("cast") ?: org.json.JSONArray()
                        val list = mutableListOf<Pair<String, String?>>()
                        for (i in 0 until arr.length()) {
                            val o = arr.getJSONObject(i)
                            val n = o.optString("name")
                            val p = o.optString("profile_path", null)
                            // The profile path is appended to a fixed image base at the w185 size,
                            // so the callback gets a full address and never the bare path.
                            list.add(n to (if (p != null) "https://image.tmdb.org/t/p/w185$p" else null))
                        }
                        callback.invoke(list)
                    } else {
                        callback.invoke(fallbackCast)
                    }
                } catch (e: Exception) {
                    callback.invoke(fallbackCast)
                }
            }
            11 -> {
                val tmdbId = target as String
                // Kind 11 passes seasons, title, first-air year and rating. Title comes from
                // "name" and the year from "first_air_date".
                val callback = payload as (List<SeasonInfo>, String?, String?, String?, Double?) -> Unit
                val fallbackSeasons = emptyList<SeasonInfo>()
                try {
                    val cached = CachedHttp.fetch(tmdbId, 86_400_000L)
                    if (cached != null) {
                        val obj = org.json.JSONObject(cached)
                        val seasonsJson = obj.optJSONArray("seasons") ?: org.json.JSONArray()
                        val seasons = mutableListOf<SeasonInfo>()
                        for (i in 0 until seasonsJson.length()) {
                            val s = seasonsJson.getJSONObject(i)
                            // Unlike kind 8, every entry is kept here, including season number 0.
                            // Missing numbers become 0 and missing names become "".
                            seasons.add(SeasonInfo(s.optInt("season_number"), s.optString("name")))
                        }
                        val title = obj.optString("name", null)
                        val plot = obj.optString("overview", null)
                        // The year is trimmed the same way as in kind 9: the first four
                        // characters, or null if the date is shorter.
                        val releaseDate = obj.optString("first_air_date", null)?.takeIf { it.length >= 4 }?.substring(0, 4)
                        val rating = obj.optDouble("vote_average", -1.0).takeIf { it >= 0 }
                        callback.invoke(seasons, title, plot, releaseDate, rating)
                    } else {
                        callback.invoke(fallbackSeasons, null, null, null, null)
                    }
                } catch (e: Exception) {
                    callback.invoke(fallbackSeasons, null, null, null, null)
                }
            }
            12 -> {
                val tmdbId = target as String
                // Kind 12 does exactly what kind 10 does. A change to one should be checked
                // against the other.
                val callback = payload as (List<Pair<String, String?>>) -> Unit
                val fallbackCast = emptyList<Pair<String, String?>>()
                try {
                    val cached = CachedHttp.fetch(tmdbId, 86_400_000L)
                    if (cached != null) {
                        val arr = org.json.JSONObject(cached).optJSONArray("cast") ?: org.json.JSONArray()
                        val list = mutableListOf<Pair<String, String?>>()
                        for (i in 0 until arr.length()) {
                            val o = arr.getJSONObject(i)
                            val n = o.optString("name")
                            val p = o.optString("profile_path", null)
                            list.add(n to (if (p != null) "https://image.tmdb.org/t/p/w185$p" else null))
                        }
                        callback.invoke(list)
                    } else {
                        callback.invoke(fallbackCast)
                    }
                } catch (e: Exception) {
                    callback.invoke(fallbackCast)
                }
            }
            14 -> {
                // Kind 14 asks the server to delete the old image address given in `payload`. All
                // failures are only logged, so the caller is never told the outcome.
                val feedRepo = target as FeedRepository
                val oldUrl = payload as String
                var idToken: String? = null
                try {
                    val user = feedRepo.auth.currentUser
                    // `Tasks.await` blocks until the token task finishes, and it throws when
                    // called on the main thread. `getIdToken(false)` does not force a refresh of
                    // the token.
                    val tokenResult = if (user != null) com.google.android.gms.tasks.Tasks.await(user.getIdToken(false)) else null
                    if (tokenResult != null) idToken = tokenResult.token
                } catch (e: Exception) {
                }
                try {
                    val bodyJson = JSONObject()
                    bodyJson.put("imageUrl", oldUrl)
                    val requestBody = bodyJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                    val reqBuilder = Request.Builder().url("https://functions.example/deleteFeedImage").post(requestBody).header("Content-Type", "application/json")
                    // The bearer header is added only when a non-blank token was obtained.
                    if (!idToken.isNullOrBlank()) reqBuilder.header("Authorization", "Bearer $idToken")
                    val resp = OkHttpClient().newCall(reqBuilder.build()).execute()
                    // `use` closes the response, and with it the connection, on both the success
                    // path and the failure path.
                    resp.use {
                        if (!it.isSuccessful) android.util.Log.w("FeedRepo", "[edit] old image delete failed HTTP=${resp.code}")
                    }
                } catch (e: Exception) {
                    android.util.Log.w("FeedRepo", "[edit] old image delete error: ${e.message}")
                }
            }
            15 -> {
                val holder = target as DetailsViewHolder
                val logoUrl = payload as String
                // Kind 15 loads the address into the holder's poster view, showing the placeholder
                // while loading and again if the load fails.
                com.bumptech.glide.Glide.with(holder.posterView.context).load(logoUrl).placeholder(R.drawable.ic_movie_placeholder).error(R.drawable.ic_movie_placeholder).centerCrop().into(holder.posterView)
            }
            16 -> {
                val holder = target as DetailsViewHolder
                val castNames = payload as List<*>
                // Kind 16 joins the list items with ", ". Each element goes through `toString()`,
                // since the list is untyped.
                holder.yearView.text = castNames.joinToString(", ")
            }
            17 -> {
                val holder = target as TitleViewHolder
                val title = payload as String
                // Kind 17 sets the title text on the holder.
                holder.titleView.text = title
            }
            18 -> {
                // Kinds 18, 20 and 21 take the decoded bitmap as `target`, which may be null, and
                // the holder as `payload`.
                val bitmap = target as Bitmap?
                val holder = payload as PosterViewHolder
                if (bitmap != null) {
                    holder.imageView.setImageBitmap(bitmap)
                } else {
                    // A null bitmap shows the placeholder, so the view doesn't keep an image from
                    // a recycled row.
                    holder.imageView.setImageResource(R.drawable.ic_movie_placeholder)
                }
            }
            19 -> {
                val holder = target as ResultPosterViewHolder
                val titleStr = payload as String?
                holder.pendingTitle = titleStr
                val iv = holder.posterView
                // The path is appended to a fixed image base at the w500 size. A null path leaves
                // `imageUrl` empty and leads to the placeholder branch.
                val imageUrl = titleStr?.let { "https://image.tmdb.org/t/p/w500$it" } ?: ""
                if (imageUrl.isNotEmpty()) {
                    com.bumptech.glide.Glide.with(iv.context)
                        .load(imageUrl)
                        .placeholder(R.drawable.ic_movie_placeholder)
                        .error(R.drawable.ic_movie_placeholder)
                        .centerCrop()
                        .into(iv)
                } else {
                    iv.setImageResource(R.drawable.ic_movie_placeholder)
                }
            }
            20 -> {
                val bitmap = target as Bitmap?
                val holder = payload as ThumbnailViewHolder
                // Same rule as kind 18, applied to the logo view.
                if (bitmap != null) holder.logoView.setImageBitmap(bitmap) else holder.logoView.setImageResource(R.drawable.ic_movie_placeholder)
            }
            21 -> {
                val logoBitmap = target as Bitmap?
                val vh = payload as LogoLabelViewHolder
                // Kind 21 has no else branch: a null bitmap leaves whatever the logo view already
                // shows.
                if (logoBitmap != null) {
                    vh.logoView.setImageBitmap(logoBitmap)
                }
            }
            22 -> {
                val backdropPath = target as String?
                val holder = payload as BackdropViewHolder
                // Kind 22 builds the w500 image address from the backdrop path. A null path shows
                // the placeholder instead.
                if (backdropPath != null) {
                    com.bumptech.glide.Glide.with(holder.thumbnail.context)
                        .load("https://image.tmdb.org/t/p/w500$backdropPath")
                        .placeholder(R.drawable.ic_movie_placeholder)
                        .error(R.drawable.ic_movie_placeholder)
                        .centerCrop()
                        .into(holder.thumbnail)
                } else {
                    holder.thumbnail.setImageResource(R.drawable.ic_movie_placeholder)
                }
            }
            23 -> {
                // Kind 23 shares a boolean box with whatever else holds a reference to it. Only
                // the first run that finds it false sets it and posts the follow-up, and later
                // runs do nothing.
                val timedOutBox = target as Ref.BooleanRef
                val owner = payload as app.media.TokenManager2
                if (!timedOutBox.element) {
                    timedOutBox.element = true
                    android.util.Log.w("TokenManager", "Remote flag refresh TIMEOUT -> conservative OFF")
                    // The follow-up is posted to the main looper, so it runs on the UI thread
                    // whatever thread this runs on.
                    android.os.Handler(android.os.Looper.getMainLooper()).post(app.media.UpdateCheckRunnable(owner, 2))
                }
            }
            24 -> {
                val activity = target as InicioActivity
                val info = payload as UpdateInfo
                val remoteVersion = info.versionName
                // `compareAndSet` lets at most one caller claim the prompt while the flag is true.
                // Nothing in this branch sets it back to false.
                if (!UpdatePrompt.isShowing.compareAndSet(false, true)) {
                    android.util.Log.d("UpdateLogs", "checkAndPrompt: prompt already visible, skipping")
                } else {
                    val msgBuilder = StringBuilder("Nova versão disponível: ")
                    val notes = info.notes
                    msgBuilder.append(remoteVersion)
                    if (!notes.isNullOrBlank()) {
                        // Release notes are appended only when not blank, after a blank line and a
                        // "Novidades:" heading.
                        msgBuilder.append("\n\nNovidades:\n").append(notes)
                    }
                    val msg = msgBuilder.toString()

                    val dlg = AlertDialog.Builder(activity)
                        .setTitle("Atualização disponível")
                        .setMessage(msg)
                        .setCancelable(true)
                        .setPositiveButton("Atualizar agora", DialogClickHandler2(11, activity, info))
                        .setNegativeButton("Depois", null)
                        .create()

                    // The dismiss listener runs for every way the dialog closes, whether a button,
                    // back or an outside tap, since the dialog is cancelable.
                    dlg.setOnDismissListener(PromptDismissListener())

                    dlg.show()
                    android.util.Log.d("UpdateLogs", "checkAndPrompt: prompt shown for update $remoteVersion")
                }
            }
        }
    }
}
