/*
 * Looks up movie and series metadata on TMDB and turns the JSON replies into app models, tuples,
 * lists or maps for the screens. Every public fetch goes through the private load(), which runs a
 * blocking lookup on a four-thread pool and posts the result to the main looper. The lookups call
 * details() or season(), which build the URL with url(), read it through getCached() with a
 * one-day freshness and parse it with org.json. kind() folds the caller's type string to "movie"
 * or "tv", so both kinds share one path. Many public methods are aliases that delegate to
 * fetchPoster, getBackdrop, getMovieDetails or getSeriesDetails.
 */
package app.data

import android.os.Handler
import android.os.Looper
import app.callbacks2.EpisodeInfo
import app.callbacks2.SeasonInfo
import com.valnoria.iptvmax.model.ContentItem
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Movie-database (TMDB) client shared by the catalogue, details, home, downloads, search and
 * report screens. Replies are cached in memory by URL (getCached); results reach the callbacks on
 * the main thread. Poster and backdrop results are TMDB paths ("/abc.jpg"), or null.
 */
object ContentRepository {
    private const val BASE = "https://api.themoviedb.org/3"
    private const val API_KEY = "YOUR_TMDB_API_KEY"
    /**
     * 24 × 60 × 60 × 1000 ms: the freshness window that details() and season() pass to getCached.
     */
    private const val DAY_MS = 86_400_000L

    private val client = OkHttpClient()
    /**
     * At most four lookups run at once; further work waits in the executor's queue.
     */
    private val executor = Executors.newFixedThreadPool(4)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * URL → (store time in ms, body). It is a concurrent map because worker threads read and write
     * it at the same time.
     */
    private val responses = ConcurrentHashMap<String, Pair<Long, String>>()

    /** Genres by (tmdbId, lowercase type). */
    val cache: MutableMap<Pair<Int, String>, List<String>> = ConcurrentHashMap()

    /** Genres by (cache key, type). */
    val genreCache: MutableMap<Pair<String, String?>, List<String>> = ConcurrentHashMap()

    /** Details text of a title, for the report rows. */
    data class MediaDetails(val title: String?, val plot: String?, val cast: String?, val director: String?)

    /** Poster of a title, for the downloads list. */
    class MediaInfo(private val posterPath: String?) {
        fun getPoster(): String? = posterPath
    }

    /**
     * Body of a GET of url, from the cache when younger than maxAgeMs, else from the network; null
     * on any failure. Blocking: call off the main thread.
     */
    fun getCached(url: String, maxAgeMs: Long): String? {
        val hit = responses[url]
        // A hit is served only while its age is below maxAgeMs. For example, a body stored at t =
        // 1 000 with DAY_MS is reused up to t = 86 400 999; after that the request is repeated and
        // the entry replaced.
        if (hit != null && System.currentTimeMillis() - hit.first < maxAgeMs) return hit.second
        return try {
            // execute() blocks the calling thread, and use closes the response once the body has
            // been read.
            client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val body = response.body?.string()
                // A non-2xx status or a missing body caches nothing, so the next call goes back to
                // the network.
                if (!response.isSuccessful || body == null) {
                    null
                } else {
                    responses[url] = System.currentTimeMillis() to body
                    body
                }
            }
        } catch (e: Exception) {
            // A network or I/O error gives null and leaves any older cached entry as it was.
            null
        }
    }

    private fun kind(type: String?): String {
        val t = type?.lowercase()
        // Null, "movie" or "filme" (any case) give "movie"; any other value, such as "series" or
        // "", gives "tv".
        return if (t == null || t == "movie" || t == "filme") "movie" else "tv"
    }

    /**
     * Each request asks for Brazilian Portuguese text; callers append further query parameters
     * after this string.
     */
    private fun url(path: String): String = "$BASE$path?api_key=$API_KEY&language=pt-BR"

    private fun details(tmdbId: Int, type: String?, extra: String = ""): JSONObject? {
        // extra must begin with "&", because it follows the query string. For example,
        // "&append_to_response=credits" gives
        // /movie/550?api_key=…&language=pt-BR&append_to_response=credits, which is cached apart
        // from the plain URL.
        val body = getCached(url("/${kind(type)}/$tmdbId") + extra, DAY_MS) ?: return null
        return try {
            // A body that is not a JSON object gives null, the same as a network failure.
            JSONObject(body)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Missing keys, empty strings and JSON null all become null; optString renders JSON null as
     * the text "null", which the second check catches.
     */
    private fun JSONObject.text(key: String): String? = optString(key, "").takeIf { it.isNotEmpty() && it != "null" }

    /**
     * "2019-05-30" gives "2019"; a value shorter than four characters gives null.
     */
    private fun JSONObject.year(key: String): String? = text(key)?.takeIf { it.length >= 4 }?.substring(0, 4)

    /**
     * A missing vote_average falls back to -1.0 and becomes null; a real 0.0 is kept.
     */
    private fun JSONObject.rating(): Double? = optDouble("vote_average", -1.0).takeIf { it >= 0 }

    /** Runs work on a worker thread and hands its result to callback on the main thread. */
    private fun <T> load(work: () -> T, callback: (T) -> Unit) {
        executor.execute {
            // An exception thrown by work becomes a null result. Because the cast below is
            // unchecked, a callback typed non-null can then receive null.
            val result = try {
                work()
            } catch (e: Exception) {
                null
            }
            // The callback always runs on the main thread, after the worker has finished.
            @Suppress("UNCHECKED_CAST")
            mainHandler.post { callback(result as T) }
        }
    }

    private fun toItem(obj: JSONObject?, tmdbId: Int, movie: Boolean): ContentItem? {
        if (obj == null) return null
        // Genre names in reply order; null when the reply has no "genres" array.
        val genres = obj.optJSONArray("genres")?.let { arr -> List(arr.length()) { arr.getJSONObject(it).optString("name") } }
        // The "movie-" and "series-" prefixes keep movie 550 and series 550 apart. Missing text
        // fields become "", and a missing date gives a null ano.
        return ContentItem(
            id = (if (movie) "movie-" else "series-") + tmdbId,
            tmdbId = tmdbId,
            title = obj.text(if (movie) "title" else "name").orEmpty(),
            overview = obj.text("overview").orEmpty(),
            posterPath = obj.text("poster_path").orEmpty(),
            backdropPath = obj.text("backdrop_path").orEmpty(),
            type = if (movie) "movie" else "tv",
            ano = obj.year(if (movie) "release_date" else "first_air_date"),
            genres = genres
        )
    }

    fun fetchMovie(tmdbId: Int, callback: (ContentItem?) -> Unit) =
        load({ toItem(details(tmdbId, "movie"), tmdbId, true) }, callback)

    fun fetchSeries(tmdbId: Int, callback: (ContentItem?) -> Unit) =
        load({ toItem(details(tmdbId, "tv"), tmdbId, false) }, callback)

    /** Plot, main cast (up to five names) and director (series: creators). */
    fun fetchDetails(tmdbId: Int, callback: (MediaDetails) -> Unit, type: String?) = load({
        // One request returns both the details and the credits.
        val obj = details(tmdbId, type, "&append_to_response=credits")
        if (obj == null) {
            MediaDetails(null, null, null, null)
        } else {
            val credits = obj.optJSONObject("credits")
            val castArr = credits?.optJSONArray("cast")
            // Takes the first five cast entries in reply order and drops blank names after the
            // cut, so fewer than five names may remain; with no cast array the result is null.
            val cast = castArr?.let { arr -> (0 until minOf(5, arr.length())).map { arr.getJSONObject(it).optString("name") } }
                ?.filter { it.isNotBlank() }?.joinToString(", ")
            val director = if (kind(type) == "movie") {
                val crew = credits?.optJSONArray("crew")
                // Keeps every crew member whose job is exactly "Director"; two directors give "A,
                // B", and none gives "".
                crew?.let { arr -> (0 until arr.length()).map { arr.getJSONObject(it) }.filter { it.optString("job") == "Director" }.map { it.optString("name") } }
                    ?.joinToString(", ")
            } else {
                // Series use the created_by names instead of crew.
                obj.optJSONArray("created_by")?.let { arr -> (0 until arr.length()).map { arr.getJSONObject(it).optString("name") } }?.joinToString(", ")
            }
            // Movies carry "title" and series carry "name", so whichever is present is used.
            MediaDetails(obj.text("title") ?: obj.text("name"), obj.text("overview"), cast, director)
        }
    }, callback)

    /** (title, tagline), or null on failure. */
    fun fetchWithTag(tmdbId: Int, callback: (Pair<String, String?>?) -> Unit, type: String?) = load({
        // The title falls back to "name", then to ""; the tagline is null when empty.
        details(tmdbId, type)?.let { (it.text("title") ?: it.text("name")).orEmpty() to it.text("tagline") }
    }, callback)

    fun fetchSeriesName(tmdbId: Int, callback: (String?) -> Any?) =
        load({ details(tmdbId, "tv")?.text("name") }, { callback(it) })

    fun fetchMovieTitle(tmdbId: Int, callback: (String?) -> Any?) =
        load({ details(tmdbId, "movie")?.text("title") }, { callback(it) })

    fun fetchPoster(tmdbId: Int, callback: (String?) -> Any?, type: String?) =
        load({ details(tmdbId, type)?.text("poster_path") }, { callback(it) })

    fun resolvePoster(tmdbId: Int, callback: (String?) -> Any?, type: String?) = fetchPoster(tmdbId, callback, type)

    fun loadPoster(tmdbId: Int, callback: (String?) -> Any?, type: String?) = fetchPoster(tmdbId, callback, type)

    /** Poster path, "" when there is none. */
    fun load(tmdbId: Int, callback: (String) -> Any?, type: String?) =
        load({ details(tmdbId, type)?.text("poster_path").orEmpty() }, { callback(it) })

    fun getBackdrop(tmdbId: Int, callback: (String?) -> Any?, type: String?) =
        load({ details(tmdbId, type)?.text("backdrop_path") }, { callback(it) })

    fun loadBackdrop(tmdbId: Int, callback: (String?) -> Any?, type: String?) = getBackdrop(tmdbId, callback, type)

    /**
     * A failed lookup still yields a MediaInfo, with a null poster.
     */
    fun fetch(tmdbId: Int, callback: (MediaInfo) -> Unit, type: String?) =
        load({ MediaInfo(details(tmdbId, type)?.text("poster_path")) }, { callback(it) })

    /**
     * Movie header: (posterPath, backdropPath, title, overview, rating, year); all null on
     * failure.
     */
    fun getMovieDetails(tmdbId: Int, callback: (String?, String?, String?, String?, Double?, String?) -> Any?) =
        load({ details(tmdbId, "movie") }, { obj ->
            callback(
                obj?.text("poster_path"), obj?.text("backdrop_path"), obj?.text("title"),
                obj?.text("overview"), obj?.rating(), obj?.year("release_date")
            )
        })

    fun fetchMovieDetails(tmdbId: Int, callback: (String?, String?, String?, String?, Double?, String?) -> Any?) =
        getMovieDetails(tmdbId, callback)

    fun loadDetails(tmdbId: Int, callback: (String?, String?, String?, String?, Double?, String?) -> Any?) =
        getMovieDetails(tmdbId, callback)

    /**
     * Series header: (seasons numbered above 0, title, overview, year, rating); an empty season
     * list and nulls on failure.
     */
    fun loadSeasons(tmdbId: Int, callback: (Serializable, Serializable, Any?, Any?, Any?) -> Any?) =
        load({ details(tmdbId, "tv") }, { obj ->
            val seasons = ArrayList<SeasonInfo>()
            // A missing season_number defaults to 0, so entries numbered 0 or below are skipped.
            obj?.optJSONArray("seasons")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val s = arr.getJSONObject(i)
                    val number = s.optInt("season_number", 0)
                    // The "Temporada N" default applies only when the "name" key is absent.
                    if (number > 0) seasons.add(SeasonInfo(number, s.optString("name", "Temporada $number")))
                }
            }
            // On failure the season list is empty and the name is "".
            callback(seasons, obj?.text("name").orEmpty(), obj?.text("overview"), obj?.year("first_air_date"), obj?.rating())
        })

    /** The same, with overview "" and rating 0.0 when there is none, for the callers that take them non-null. */
    fun getSeriesDetails(tmdbId: Int, callback: (Serializable, Serializable, Any?, Any?, Any?) -> Any?) =
        loadSeasons(tmdbId) { seasons, name, overview, year, rating -> callback(seasons, name, overview ?: "", year, rating ?: 0.0) }

    fun loadSeries(tmdbId: Int, callback: (Serializable, Serializable, Any?, Any?, Any?) -> Any?) =
        getSeriesDetails(tmdbId, callback)

    private fun season(tmdbId: Int, season: Int): JSONObject? {
        // Season replies are cached for a day under their own URL, like details().
        val body = getCached(url("/tv/$tmdbId/season/$season"), DAY_MS) ?: return null
        return try {
            JSONObject(body)
        } catch (e: Exception) {
            null
        }
    }

    /** Episodes of one season (empty on failure). */
    fun loadSeasonEpisodes(tmdbId: Int, season: Int, callback: (List<EpisodeInfo>) -> Any?) =
        load({
            val arr = season(tmdbId, season)?.optJSONArray("episodes")
            if (arr == null) {
                emptyList()
            } else {
                // There is one EpisodeInfo per array entry; a missing episode_number gives 0.
                List(arr.length()) { i ->
                    val e = arr.getJSONObject(i)
                    EpisodeInfo(e.optInt("episode_number"), e.optString("name"), e.text("overview"), e.text("still_path"))
                }
            }
        }, { callback(it ?: emptyList()) })

    /** The season as a map of its JSON fields ("name", "overview", "poster_path", "episodes"...), or null. */
    fun getMediaInfo(tmdbId: Int, season: Int, callback: (Map<String, Any>?) -> Unit) =
        load({ season(tmdbId, season)?.let { toMap(it) } }, callback)

    private fun toMap(obj: JSONObject): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        for (key in obj.keys()) {
            val value = obj.get(key)
            // Nested objects become maps recursively, and arrays become lists whose object
            // elements become maps. An array inside an array stays a JSONArray, and JSON null
            // stays JSONObject.NULL.
            map[key] = when (value) {
                is JSONObject -> toMap(value)
                is org.json.JSONArray -> List(value.length()) { i -> value.get(i).let { if (it is JSONObject) toMap(it) else it } }
                else -> value
            }
        }
        return map
    }
}
