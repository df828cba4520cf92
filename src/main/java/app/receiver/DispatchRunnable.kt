/*
 * Runs one of many unrelated screen steps, chosen by an integer code, using two untyped payload
 * slots whose roles change from code to code. In some codes the activity comes first and in others
 * second, so a caller must match both the code and the slot order. Most branches touch views and
 * so belong on the main thread. Codes 27 and 28 make blocking OkHttp calls and hand each result
 * back through runOnUiThread. Any code without its own branch, including the 29 that code 27 posts
 * on failure, falls into the final error branch for ProfilePhotoBackfillActivity.
 */
package app.receiver

import actions.DeferredAction
import app.callbacks2.CallbackDispatcher
import app.callbacks2.ContentSearchWatcher
import app.callbacks2.FilmesListeners
import app.callbacks2.ManageOrdersFailureListener
import app.callbacks2.PhotoBackfillLogTask
import app.callbacks2.SuccessCallbackRouter
import app.callbacks2.TmdbSuggestionClickListener
import app.tasks2.ActivityTask
import backfill.BackfillResultTask
import app.callbacks2.SortComparator as ContentComparator
import loaders.InsetsHandler
import com.google.android.material.snackbar.Snackbar as MessageBar
import androidx.core.view.ViewCompat
import androidx.activity.enableEdgeToEdge
import android.app.Activity
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.media3.exoplayer.ExoPlayer
import com.google.android.material.chip.Chip
import com.valnoria.iptvmax.AdminContentsConfigActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.MainActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.NotificationsActivity
import com.valnoria.iptvmax.PairingAcceptActivity
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.PremiumActivity
import com.valnoria.iptvmax.ProfilePhotoBackfillActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.ContentItem
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.util.Calendar
import java.util.Locale
import java.io.IOException

/**
 * A single Runnable whose work depends on type, with first and second cast inside run. If a
 * payload has the wrong runtime type for its code, run throws ClassCastException before doing any
 * work.
 */
class DispatchRunnable(
    val type: Int,
    val first: Any?,
    val second: Any?,
) : Runnable {

    override fun run() {
        // Codes 12 to 28 have their own branches, and every other value takes the else branch. A
        // new code therefore needs its own arm here, or it will be read as a backfill error.
        when (type) {

            // ---- AdminContentsConfigActivity: function call error ----
            12 -> {
                // The progress indicator is hidden before the toast, so the screen stops showing
                // work once the call has failed.
                val activity = first as AdminContentsConfigActivity
                val ex = second as Exception

                val progress = activity.progress
                progress.visibility = View.GONE
                Toast.makeText(
                    activity,
                    "Erro ao chamar função: ${ex.message}",
                    Toast.LENGTH_LONG
                ).show()
            }

            // ---- FilmesActivity: render contents and filter chips ----
            13 -> {
                val activity = first as FilmesActivity
                // A null list is treated like an empty one. allItems is then sorted once, and
                // every chip count below is taken from that sorted copy.
                val list = second as List<ContentItem>?

                activity.allItems = (list ?: emptyList()).sortedWith(ContentComparator(6))

                // Genres
                val genreCountMap = mutableMapOf<String, Int>()
                // Counts are per occurrence, so an item that lists the same genre twice adds two.
                // For example, items with genres [Ação, Drama] and [Drama] give Ação=1 and
                // Drama=2.
                for (it in activity.allItems) {
                    val genres = it.genres
                    if (genres != null) {
                        for (genre in genres) {
                            genreCountMap[genre] = (genreCountMap[genre] ?: 0) + 1
                        }
                    }
                }
                val totalItems = activity.allItems.size
                val genreTags = listOf("Todos") + genreCountMap.keys.toList()
                val binding = activity.binding
                val chipGroup = binding.genreChips
                chipGroup.removeAllViews()
                for (genre in genreTags) {
                    val displayName = if (genre == "Todos") {
                        "Todos (${totalItems})"
                    } else {
                        val count = genreCountMap[genre] ?: 0
                        "$genre ($count)"
                    }
                    val chip = Chip(activity, null).apply {
                        text = displayName
                        tag = genre
                        isCheckable = true
                        // A chip is checked when its tag equals activity.genreFilter, which brings
                        // back the user's earlier choice after a reload.
                        isChecked = genre == activity.genreFilter
                        isClickable = true
                    }
                    chipGroup.addView(chip)
                }
                chipGroup.isSingleSelection = true

                // Ensure first chip is selected if none is checked
                if (chipGroup.checkedChipId == -1 && chipGroup.childCount > 0) {
                    (chipGroup.getChildAt(0) as? Chip)?.isChecked = true
                }

                // Listener
                chipGroup.setOnCheckedStateChangeListener(FilmesListeners(activity, 0))

                // Years

                val allYears = activity.allItems
                    .mapNotNull { item -> activity.parseYear(item.ano) }

                // Build the year chips to show
                val yearChips = run {
                    // With no parseable years the year group is only cleared. It gets no chips, no
                    // default selection and no listener.
                    if (allYears.isEmpty()) return@run emptyList<String>()
                    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                    val earliestYear = allYears.minOrNull() ?: currentYear
                    val latestYear = allYears.maxOrNull() ?: currentYear

                    val displayChips = mutableListOf<String>()
                    displayChips.add("Todos")

                    // Show up to 3 latest individual years that actually exist, descending
                    var countMostRecent = 0
                    // Starting at the smaller of latestYear and the current year means years later
                    // than the current calendar year never get their own chip.
                    var year = minOf(latestYear, currentYear)
                    // Worked example: years {2024, 2023, 2021, 2015, 2010} in 2025. This loop adds
                    // 2024, 2023 and 2021, skips 2022, and stops with year at 2020.
                    while (year >= earliestYear && countMostRecent < 3) {
                        if (allYears.contains(year)) {
                            displayChips.add(year.toString())
                            countMostRecent++
                        }
                        year--
                    }

                    // Now, group by decade ("2020 a 2011", ...), only if those years exist
                    var startYear = year.coerceAtLeast(earliestYear)
                    while (startYear >= earliestYear) {
                        // Each span covers at most ten years and is clipped at earliestYear. A
                        // span with no matching year gets no chip, but the walk still moves on
                        // below it.
                        val endYear = maxOf(startYear - 9, earliestYear)
                        // Only show if at least one year within the range actually exists
                        if (startYear >= endYear && allYears.isNotEmpty() && allYears.any { yr -> yr in endYear..startYear }) {
                            displayChips.add("$startYear a $endYear")
                        }
                        startYear = endYear - 1
                    }
                    displayChips
                }

                val chipGroup2 = binding.yearChips

                if (yearChips.isEmpty()) {
                    chipGroup2.removeAllViews()
                } else {
                    chipGroup2.removeAllViews()
                    for (chipText in yearChips) {
                        val chip = Chip(activity, null).apply {
                            text = chipText
                            tag = when {
                                chipText == "Todos" -> "Todos"
                                chipText.contains(" a ") -> {
                                    val years = chipText.split(" a ")
                                    // Splitting on " a " gives two parts for a span label. Any
                                    // other part count keeps the label text as the tag.
                                    if (years.size == 2)
                                        "range:${years[0]}-${years[1]}"
                                    else chipText
                                }
                                else -> "year:$chipText"
                            }
                            isCheckable = true
                            isChecked = tag == activity.yearFilter
                            isClickable = true
                        }
                        chipGroup2.addView(chip)
                    }
                    chipGroup2.isSingleSelection = true
                    chipGroup2.setOnCheckedStateChangeListener(FilmesListeners(activity, 1))
                }

                // SortBy
                val sortOptions = listOf(
                    "Adição (↓)" to "ADDED_DESC",
                    "Adição (↑)" to "ADDED_ASC",
                    "Ano (↓)" to "YEAR_DESC",
                    "Ano (↑)" to "YEAR_ASC"
                )
                val chipGroup3 = binding.sortChips
                chipGroup3.removeAllViews()
                // Sort tags are the value codes, compared with sortOrder to restore the
                // selection.
                for ((label, value) in sortOptions) {
                    val chip = Chip(activity, null).apply {
                        text = label
                        tag = value
                        isCheckable = true
                        isChecked = value == activity.sortOrder
                        isClickable = true
                    }
                    chipGroup3.addView(chip)
                }
                chipGroup3.isSingleSelection = true

                // Ensure first sort chip is selected if none is checked
                if (chipGroup3.checkedChipId == -1 && chipGroup3.childCount > 0) {
                    (chipGroup3.getChildAt(0) as? Chip)?.isChecked = true
                }

                // Set up listener for sort chips
                chipGroup3.setOnCheckedStateChangeListener(FilmesListeners(activity, 2))

                // All three chip groups and their listeners are in place before the filtered page
                // is built, so the listing and the chips come from the same allItems.
                activity.applyFiltersAndPage(true)
                val binding2 = activity.binding
                val swipeRefresh = binding2.swipeRefresh
                // This ends a pull-to-refresh gesture once the new list is rendered, and leaves
                // the indicator alone if no refresh was running.
                if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false
            }

            // ---- MainActivity: edge-to-edge and content view ----
            14 -> {
                val activity = first as MainActivity
                val fragment = second as DeferredAction

                // Edge-to-edge is turned on before the content view is set. The insets listener is
                // then attached to fragment_container, which exists only after setContentView.
                activity.enableEdgeToEdge()

                activity.setContentView(R.layout.activity_main)
                val fragmentContainer = activity.findViewById<View>(R.id.fragment_container)
                ViewCompat.setOnApplyWindowInsetsListener(fragmentContainer, InsetsHandler(10))

                // The deferred action runs last, once the layout and the insets handling are in
                // place.
                fragment.execute()
            }

            // ---- ManageOrdersActivity: contents loaded ----
            15 -> {
                // Unlike most codes, this one carries the list first and the activity second.
                val result = first as List<ContentItem>?
                val activity = second as ManageOrdersActivity
                // On a null result, the refresh spinner and the sync button are reset here. The
                // non-null path leaves both to the Firestore callbacks.
                if (result == null) {
                    activity.swipe.isRefreshing = false
                    activity.buttonSync.isEnabled = true
                    MessageBar.make(activity.recycler, "Falha ao carregar conteúdos", 0).show()
                } else {
                    // Each item becomes a (mediaType, tmdbId) pair. Types "tv" and "series" map to
                    // "tv" in any letter case, and everything else maps to "movie", so "Series"
                    // gives ("tv", id) and "Anime" gives ("movie", id).
                    val mediaIdsList = result.map {
                        val _mediaType = it.type.lowercase(Locale.getDefault())
                        val mediaType = if (_mediaType != "tv" && _mediaType != "series") "movie" else "tv"
                        val id = it.tmdbId
                        mediaType to id
                    }.toSet()

                    // The pair set is deduplicated by toSet. It is passed to the handler for the
                    // pedidos/all document read, and a failed read goes to a separate failure
                    // listener.
                    activity.firestore.collection("pedidos")
                        .document("all")
                        .get()
                        .addOnSuccessListener(SuccessCallbackRouter(CallbackDispatcher(18, mediaIdsList, activity), 22))
                        .addOnFailureListener(ManageOrdersFailureListener(activity, 4))
                }
            }

            // ---- ManageOrdersActivity: notify error ----
            16 -> {
                val activity = first as ManageOrdersActivity
                val e = second as Exception

                val recyclerView = activity.recycler
                // The exception message is embedded in the text, so a null message shows as
                // "null".
                val snackbar = MessageBar.make(recyclerView, "Erro ao notificar: ${e.message}", 0)
                snackbar.show()
            }

            // ---- MyOrdersActivity: search error ----
            17 -> {
                val activity = first as MyOrdersActivity
                val exception = second as Exception

                Toast.makeText(
                    activity,
                    "Erro na busca: ${exception.message}",
                    Toast.LENGTH_LONG
                ).show()
                // The full exception, including its stack trace, goes to the log, while the toast
                // shows only the message.
                Log.e("MyOrdersActivityLog", "Erro na busca", exception)
            }

            // ---- NotificationsActivity: contents loaded ----
            18 -> {
                // As with code 15, the list is first and the activity second. Null means the load
                // failed.
                val listOfResultsOrNull = first as List<ContentItem>?
                val notificationsActivity = second as NotificationsActivity

                if (listOfResultsOrNull == null) {
                    Toast.makeText(
                        notificationsActivity,
                        "Não foi possível carregar os conteúdos.",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    // contents is assigned before the search listeners are attached and before
                    // showContents, so both read the newly loaded list.
                    notificationsActivity.contents = listOfResultsOrNull
                    Log.d("NotificationsActivityLog", "Contents loaded: size=${listOfResultsOrNull.size}")

                    val binding = notificationsActivity.binding
                    // Suggestions may start after a single typed character. Each run of this
                    // branch adds another text watcher to the same field.
                    binding.contentSearch.threshold = 1
                    binding.contentSearch.addTextChangedListener(ContentSearchWatcher(notificationsActivity, 2))
                    binding.contentSearch.onItemClickListener = TmdbSuggestionClickListener(notificationsActivity)
                    notificationsActivity.showContents()
                }
            }

            // ---- NotificationsActivity: failure ----
            19 -> {
                val notificationsActivity = first as NotificationsActivity
                val exception = second as Exception

                // The sending state is cleared before the message, so the controls are released
                // even if showing the toast fails.
                notificationsActivity.setSending(false)
                Toast.makeText(notificationsActivity, "Falha: ${exception.localizedMessage}", Toast.LENGTH_LONG).show()
            }

            // ---- NotificationsActivity: delayed re-set ----
            20 -> {
                val notificationsActivity = first as NotificationsActivity
                // This branch is meant to run after a delay. It compares the field with the text
                // captured earlier, for example "Olá" against a field now showing "Ol".
                val capturedText = second as String

                val binding = notificationsActivity.binding
                val current = binding.messageInput.text?.toString()
                // Writing only on a difference avoids a redundant setText, and with it another
                // round of text-change callbacks, when the field already holds the captured text.
                if (current != capturedText) {
                    val binding2 = notificationsActivity.binding
                    binding2.messageInput.setText(capturedText)
                    val binding3 = notificationsActivity.binding
                    Log.d("NotificationsActivityLog", "postDelayed re-set -> '${binding3.messageInput.text}'")
                }
            }

            // ---- PairingAcceptActivity: exception ----
            21 -> {
                val activity = first as PairingAcceptActivity
                val t = second as Throwable
                // The failure code is built from the throwable's class name. An IOException, for
                // example, yields "exception_IOException".
                activity.showFailure("exception_${t.javaClass.simpleName}")
            }

            // ---- load the url held by the reference into the WebView ----
            22 -> {
                val webView = first as WebView
                val urlRef = second as Ref.ObjectRef<*>
                try {
                    // A null element is replaced by an empty string. Any throwable from the cast
                    // or from loadUrl is swallowed, so a bad reference leaves the WebView as it
                    // was.
                    val url = urlRef.element as String?
                    webView.loadUrl(url ?: "")
                } catch (e: Throwable) {
                    // Ignore exceptions in WebView.loadUrl
                }
            }

            // ---- PlayerExoActivity: apply the subtitle offset ----
            23 -> {
                val activity = first as PlayerExoActivity
                // The file is shifted by the activity's current offset. A null result skips both
                // the reload and the toast.
                val processed = activity.shiftSubtitles(second as File, activity.subtitleOffsetMs)
                if (processed != null) {
                    activity.loadSubtitles(processed)
                    // A plus sign is added only for positive offsets, since negative values
                    // already carry a minus. For example, 1500 ms shows "+1.5s", -500 shows
                    // "-0.5s" and 0 shows "0.0s".
                    val toastMessage = if (activity.subtitleOffsetMs > 0) "+" else ""
                    Toast.makeText(
                        activity,
                        "Sincronia ajustada: ${toastMessage}${activity.subtitleOffsetMs / 1000.0}s",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // ---- PlayerExoActivity: re-enable subtitles after adjustment ----
            24 -> {
                val player = first as ExoPlayer
                val tag = (second as PlayerExoActivity).logTag

                // Any failure is logged and the track parameters stay unchanged.
                try {
                    // The new parameters are built from the current ones, so other track selection
                    // settings carry over. Only the preferred text language and this track type's
                    // disabled flag change.
                    val builder = player.trackSelectionParameters.buildUpon()
                    builder.setPreferredTextLanguage("pt")
                    builder.setTrackTypeDisabled(3, false)

                    player.trackSelectionParameters = builder.build()
                    Log.d(tag, "[subs] Re-enabled subtitles after adjustment")
                } catch (e: Exception) {
                    Log.e(tag, "[subs] Error re-enabling subtitles", e)
                }
            }

            // ---- PremiumActivity: payment start failure ----
            25 -> {
                val fragment = first as DeferredAction
                val ac = second as PremiumActivity

                // The deferred action runs before the toast, whatever it restores on screen.
                fragment.execute()
                Toast.makeText(ac, "Falha ao iniciar pagamento", Toast.LENGTH_SHORT).show()
            }

            // ---- pass the referenced value to the callback ----
            26 -> {
                // The callback's return value is ignored.
                val callback = first as (Boolean) -> Any?
                val valueRef = second as Ref.BooleanRef

                // The reference is read when run executes, not when this object is built, so later
                // writes to element are seen.
                callback.invoke(valueRef.element)
            }

            // ---- ProfilePhotoBackfillActivity: run a backfill request ----
            27 -> {
                val activity = first as ProfilePhotoBackfillActivity
                val request = second as Request

                // execute() blocks, so this code must run off the main thread. Every UI update
                // goes through runOnUiThread.
                try {
                    val client = activity.httpClient.value as OkHttpClient
                    // use closes the response whether the body read, the JSON parse or the posting
                    // succeeds or throws.
                    client.newCall(request).execute().use { response ->
                        val json = try {
                            // A failed body read gives null rather than an error. The status check
                            // below still runs.
                            response.body?.string()
                        } catch (e: Exception) {
                            null
                        }

                        // Any non-2xx status is logged with the raw body, and the JSON handling is
                        // skipped.
                        if (!response.isSuccessful) {
                            activity.runOnUiThread(PhotoBackfillLogTask(activity, response, json))
                        } else {
                            val jobj = try {
                                // A missing or malformed body becomes an empty object, so the
                                // reads below fall back to their defaults instead of throwing.
                                JSONObject(json ?: "{}")
                            } catch (e: Throwable) {
                                JSONObject()
                            }

                            val processed = jobj.optInt("processed", 0)
                            // optString returns an empty string for a missing key. Both that and a
                            // blank value become null, which means there is no next page.
                            val nextStart = jobj.optString("nextStartAfter").let {
                                if (it.isBlank()) null else it
                            }
                            // resultsArr is null when "results" is missing or is not an array.
                            val resultsArr = jobj.optJSONArray("results")
                            activity.runOnUiThread(BackfillResultTask(activity, processed, resultsArr, nextStart, 3))
                        }
                    }
                } catch (e: Exception) {
                    // A network or client failure is posted back under code 29. That code has no
                    // branch of its own, so it lands in the else branch with the activity first
                    // and the exception second.
                    activity.runOnUiThread(DispatchRunnable(29, activity, e))
                }
            }

            // ---- ProfilePhotoBackfillActivity: check which profile pictures exist ----
            28 -> {
                val uids = first as ArrayList<*>
                val activity = second as ProfilePhotoBackfillActivity

                // The counters are Ref holders, so the final task receives the same objects the
                // loop updated.
                val ok = Ref.IntRef()
                val fail = Ref.IntRef()

                // The uids are checked one by one with blocking HEAD requests. Each uid increments
                // exactly one of ok or fail.
                for (entry in uids) {
                    val uid = entry as String
                    val baseUrl = "https://cdn.photos.example/file/mediabucket/content/profile_pics/"
                    // Each URL is the base path plus the uid and ".jpg", so uid "abc" checks
                    // ".../profile_pics/abc.jpg".
                    val url = "$baseUrl$uid.jpg"
                    val headRequest = Request.Builder()
                        .url(url)
                        .method("HEAD", null)
                        .build()

                    // A thrown exception counts as a failure for that uid, and the loop goes on
                    // with the next one.
                    try {
                        val client = activity.httpClient.value as OkHttpClient
                        client.newCall(headRequest).execute().use { resp ->
                            if (resp.isSuccessful) {
                                ok.element++
                                activity.runOnUiThread(ActivityTask(activity, 21, uid, url))
                            } else {
                                fail.element++
                                activity.runOnUiThread(PhotoBackfillLogTask(activity, uid, resp))
                            }
                        }
                    } catch (e: Exception) {
                        // Exceptions are reported separately from non-2xx responses, so the
                        // activity can tell a failed request from an image that was not found.
                        fail.element++
                        activity.runOnUiThread(ActivityTask(activity, 22, uid, e))
                    }
                }
                // Final callback
                activity.runOnUiThread(ActivityTask(activity, 23, ok, fail))
            }

            // ---- ProfilePhotoBackfillActivity: backfill run error ----
            else -> {
                // This is reached by code 29 and by any other unmatched code, so the payloads must
                // be the activity first and the exception second.
                val activity = first as ProfilePhotoBackfillActivity
                val e = second as Exception

                activity.appendOutput("[run] Erro: ${e.message}")
                // Controls are set with false after the error line has been appended to the
                // output.
                activity.setControlsEnabled(false)
            }
        }
    }

}
