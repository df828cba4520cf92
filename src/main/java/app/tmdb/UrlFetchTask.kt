/*
 * Runnable that GETs the JSON at url with a new OkHttpClient and turns each object in its
 * "results" array into a ContentItem. The list goes to the callback on the thread that runs this
 * task. A non-2xx response or any exception is logged and leaves the list empty, but the callback
 * still runs.
 */
package app.tmdb

import android.util.Log
import com.valnoria.iptvmax.model.ContentItem
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Kind 3: GETs a movie-database list (trending movies or series) and hands the results, mapped to
 * ContentItem (type "movie" or "tv"), to the callback on this background thread. A failed request
 * gives an empty list.
 */
class UrlFetchTask(
    val kind: Int,
    val callback: (List<Any?>) -> Unit,
    val url: String
) : Runnable {
    override fun run() {
        val items = ArrayList<Any?>()
        try {
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) {
                    val results = JSONObject(response.body!!.string()).optJSONArray("results")
                    if (results != null) {
                        for (i in 0 until results.length()) {
                            val obj = results.optJSONObject(i) ?: continue
                            // An object without media_type falls back on the URL. A url containing
                            // "/movie" means movie; any other url means tv.
                            val isMovie = obj.optString("media_type", if (url.contains("/movie")) "movie" else "tv") == "movie"
                            val id = obj.optInt("id")
                            // org.json's optString returns the text "null" for a JSON null, so
                            // that value becomes an empty string.
                            val date = obj.optString(if (isMovie) "release_date" else "first_air_date", "").takeIf { it != "null" } ?: ""
                            // The id is prefixed by type, so movie 550 becomes "movie-550". The
                            // ano field is the first four characters of the date ("2021-03-04"
                            // gives "2021"), or null when the date is shorter.
                            items.add(
                                ContentItem(
                                    id = (if (isMovie) "movie-" else "series-") + id,
                                    tmdbId = id,
                                    title = obj.optString(if (isMovie) "title" else "name", ""),
                                    overview = obj.optString("overview", ""),
                                    posterPath = obj.optString("poster_path", "").takeIf { it != "null" } ?: "",
                                    backdropPath = obj.optString("backdrop_path", "").takeIf { it != "null" } ?: "",
                                    type = if (isMovie) "movie" else "tv",
                                    ano = date.takeIf { it.length >= 4 }?.substring(0, 4)
                                )
                            )
                        }
                    }
                } else {
                    Log.w("UrlFetchTask", "HTTP ${response.code} for $url")
                }
            }
        } catch (e: Exception) {
            Log.e("UrlFetchTask", "fetch failed: $url", e)
        }
        callback(items)
    }
}
