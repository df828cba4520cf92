/*
 * Keeps a "continue watching" list of movies and episodes. The list is stored as one JSON array
 * string under key "list" in the private "continue_watching" preferences, holds at most 30 entries
 * and is ordered newest first. upsert derives a canonical id, drops older entries that look like
 * the same movie or series, stamps updatedAt and saves. The remove methods filter what list()
 * returns and write it back through saveList. The public mutators and list() lock on this object,
 * so their read-filter-write runs do not interleave within the process, and the object also hands
 * out lazily created single ad-gate instances bound to the application context.
 */
package app.media

import android.content.Context
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

/**
 * Repositorio de "Seguir viendo" (un solo elemento por serie o película).
 * También da acceso a las instancias únicas ligadas al contexto de la aplicación.
 */
object ContinueWatchingRepository {
    private const val TAG = "CW_Repo"

    /**
     * Strips the query first, so links that differ only in parameters share the hash. A missing
     * tmdbId, season or episode becomes 0; for example tmdbId 55, S2 and no episode gives
     * "ep:55:2:0:" followed by the hash.
     */
    fun buildEpisodeId(videoUrl: String, tmdbId: Int?, season: Int?, episode: Int?): String {
        val base = videoUrl.substringBefore('?')
        val id = "ep:${tmdbId ?: 0}:${season ?: 0}:${episode ?: 0}:${base.hashCode()}"
        // Logging is wrapped so that a failing Log call can never stop the id from being returned.
        try {
            Log.d(TAG, "buildIdForEpisode(base='$base', tmdb=$tmdbId, S=$season, E=$episode, id='$id')")
        } catch (_: Throwable) {}
        return id
    }

    /**
     * The movie key is only the hash of the query-free URL, so two URLs with the same path and
     * different queries get the same id.
     */
    fun buildMovieId(videoUrl: String): String {
        val base = videoUrl.substringBefore('?')
        val id = "movie:${base.hashCode()}"
        try { Log.d(TAG, "buildIdForMovie(base='$base', id='$id')") } catch (_: Throwable) {}
        return id
    }

    // Creación perezosa con doble comprobación sobre el contexto de la aplicación
    fun getInterstitialGate(context: Context): InterstitialAdGate =
        InterstitialAdGate.instance ?: synchronized(this) {
            // The second null check inside the lock stops a thread that waited on the lock from
            // creating a second instance. The application context is passed so the singleton keeps
            // no Activity.
            InterstitialAdGate.instance ?: InterstitialAdGate(context.applicationContext).also { InterstitialAdGate.instance = it }
        }

    /**
     * Same double-checked creation as the interstitial gate, sharing this object's lock.
     */
    fun getRewardedManager(context: Context): RewardedAdGate =
        RewardedAdGate.instance ?: synchronized(this) {
            RewardedAdGate.instance ?: RewardedAdGate(context.applicationContext).also { RewardedAdGate.instance = it }
        }

    /**
     * Replaces any existing entry for the same movie or series with item, so a series keeps only
     * one entry. canonicalId takes the strongest key available. For an episode with tmdbId 55, S1
     * and E3 it is "ep:55:1:3"; with no tmdbId but a base link L it is "ep:base:L"; after that it
     * is the lowercased title, and last the URL's file name. Any type other than "episode" is
     * keyed as a movie.
     */
    @Synchronized
    fun upsert(context: Context, item: CatalogItem) {
        try {
            Log.d(TAG, "upsert(id='${item.id}', type='${item.type}', tmdbId=${item.tmdbId}, title='${item.title}', season=${item.season}, episode=${item.episode}, base='${item.baseViewingLink}', videoUrl='${item.videoUrl}', posMs=${item.positionMs}, durMs=${item.durationMs})")
        } catch (_: Throwable) {}
        // Calcular id canónico (clave única)
        val canonicalId = when (item.type) {
            "episode" -> {
                val tid = item.tmdbId ?: 0
                val s = item.season ?: 0
                val e = item.episode ?: 0
                when {
                    tid > 0 && s > 0 && e > 0 -> "ep:$tid:$s:$e"
                    !item.baseViewingLink.isNullOrBlank() -> "ep:base:${item.baseViewingLink}"
                    !item.title.isNullOrBlank() -> "ep:title:${item.title.trim().lowercase()}"
                    else -> "ep:url:${fileNameOf(item.videoUrl)}"
                }
            }
            else -> {
                val tid = item.tmdbId ?: 0
                when {
                    tid > 0 -> "movie:$tid"
                    !item.title.isNullOrBlank() -> "movie:title:${item.title.trim().lowercase()}"
                    else -> "movie:url:${fileNameOf(item.videoUrl)}"
                }
            }
        }
        // The list is loaded inside the lock, so the filtering and saving below act on the current
        // stored state.
        val list = list(context).toMutableList()
        // Eliminar entradas previas que representen la misma entidad (otro id o misma identificación)
        when (item.type) {
            "episode" -> {
                // An old episode is dropped if any one field agrees: the same tmdbId, the same
                // non-blank base link, or the same non-blank title compared exactly. A new episode
                // therefore removes every earlier episode of its series.
                val filtered = list.filterNot { existing ->
                    existing.type == "episode" && (
                        (item.tmdbId != null && existing.tmdbId == item.tmdbId) ||
                        (!item.baseViewingLink.isNullOrBlank() && existing.baseViewingLink == item.baseViewingLink) ||
                        (!item.title.isNullOrBlank() && !existing.title.isNullOrBlank() && existing.title == item.title)
                    )
                }
                list.clear(); list.addAll(filtered)
            }
            "movie" -> {
                // For movies, an equal full videoUrl is also enough to drop the old entry, even
                // when tmdbId and title differ. Only the types "episode" and "movie" get this
                // pruning.
                val filtered = list.filterNot { existing ->
                    existing.type == "movie" && (
                        (item.tmdbId != null && existing.tmdbId == item.tmdbId) ||
                        existing.videoUrl == item.videoUrl ||
                        (!item.title.isNullOrBlank() && !existing.title.isNullOrBlank() && existing.title == item.title)
                    )
                }
                list.clear(); list.addAll(filtered)
            }
        }
        // Asegurar que no haya colisiones de id duplicado por reescrituras anteriores
        val filteredById = list.filterNot { it.id == canonicalId }.toMutableList()
        // If an entry still carries the incoming item's own id, its slot is overwritten; otherwise
        // the new entry goes first. In both cases the sort below sets the final order.
        val idx = filteredById.indexOfFirst { it.id == item.id }
        val ts = System.currentTimeMillis()
        // The stored copy takes the canonical id rather than item.id, and the current time as
        // updatedAt, which makes it the newest entry.
        val newItem = item.copy(id = canonicalId, updatedAt = ts)
        if (idx >= 0) filteredById[idx] = newItem else filteredById.add(0, newItem)
        // Keeping 30 after sorting newest first drops the oldest entries. For example, 30 stored
        // entries plus one new entry leaves the oldest one out.
        val finalList = filteredById.sortedByDescending { it.updatedAt }.take(30)
        saveList(context, finalList)
    }

    /**
     * Removes entries whose id matches exactly. An unknown id writes back the list unchanged.
     */
    @Synchronized
    fun remove(activity: Context, id: String) {
        try { Log.d(TAG, "remove(id='$id')") } catch (_: Throwable) {}
        val list = list(activity).filter { it.id != id }
        saveList(activity, list)
    }

    /**
     * Drops every episode that matches any one given key. Passing tmdbId as null and both strings
     * as null or blank removes nothing.
     */
    @Synchronized
    fun removeAllEpisodesForSeries(context: Context, tmdbId: Int?, baseViewingLink: String?, title: String?) {
        try { Log.d(TAG, "removeAllEpisodesForSeries(tmdbId=$tmdbId, base='$baseViewingLink', title='$title')") } catch (_: Throwable) {}
        val list = list(context).filterNot { item ->
            item.type == "episode" && (
                (tmdbId != null && item.tmdbId == tmdbId) ||
                (!baseViewingLink.isNullOrBlank() && item.baseViewingLink == baseViewingLink) ||
                (!title.isNullOrBlank() && !item.title.isNullOrBlank() && item.title == title)
            )
        }
        saveList(context, list)
    }

    /**
     * Unlike upsert, titles here are compared after trim and lowercase, and URLs are compared with
     * their query stripped.
     */
    @Synchronized
    fun removeMovieBy(activity: Context, tmdbId: Int?, title: String?, videoUrl: String) {
        val lowerTitle = title?.trim()?.lowercase()
        val base = videoUrl.substringBefore('?')
        try { Log.d(TAG, "removeMovieBy(tmdbId=$tmdbId, title='$lowerTitle', base='$base')") } catch (_: Throwable) {}
        val list = list(activity).filterNot { item ->
            item.type == "movie" && (
                (tmdbId != null && item.tmdbId == tmdbId) ||
                (!lowerTitle.isNullOrBlank() && !item.title.isNullOrBlank() && item.title.trim().lowercase() == lowerTitle) ||
                (item.videoUrl.substringBefore('?') == base)
            )
        }
        saveList(activity, list)
    }

    private fun fileNameOf(url: String): String {
        val base = url.substringBefore('?')
        val idx = base.lastIndexOf('/')
        return if (idx >= 0 && idx < base.length - 1) base.substring(idx + 1) else base
    }

    /**
     * Elements that are not objects are skipped, and any parse error returns an empty list instead
     * of throwing. Entries without updatedAt read as 0 and sort last.
     */
    @Synchronized
    fun list(context: Context): List<CatalogItem> {
        val prefs = context.getSharedPreferences("continue_watching", Context.MODE_PRIVATE)
        val json = prefs.getString("list", "[]") ?: "[]"
        try { Log.d(TAG, "list() rawJsonLength=${json.length}") } catch (_: Throwable) {}
        return try {
            val arr = JSONArray(json)
            val out = mutableListOf<CatalogItem>()
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.let { out.add(parseItem(it)) }
            }
            val sorted = out.sortedByDescending { it.updatedAt }
            try {
                val head = sorted.firstOrNull()
                Log.d(TAG, "list() count=${sorted.size} headId='${head?.id}' headType='${head?.type}' headTmdb=${head?.tmdbId} headVideoUrl='${head?.videoUrl}'")
            } catch (_: Throwable) {}
            sorted
        } catch (_: Exception) { emptyList() }
    }

    /**
     * Null fields are passed to put, and org.json drops the key in that case; parseItem then reads
     * the missing key back as null. apply() writes to disk asynchronously, but the in-memory
     * preferences update at once, so an immediate list() sees the new array.
     */
    private fun saveList(context: Context, items: List<CatalogItem>) {
        val arr = JSONArray()
        items.forEach {
            val o = JSONObject()
            o.put("id", it.id)
            o.put("type", it.type)
            o.put("tmdbId", it.tmdbId)
            o.put("title", it.title)
            o.put("posterPath", it.posterPath)
            o.put("videoUrl", it.videoUrl)
            o.put("season", it.season)
            o.put("episode", it.episode)
            o.put("positionMs", it.positionMs)
            o.put("durationMs", it.durationMs)
            o.put("updatedAt", it.updatedAt)
            o.put("baseViewingLink", it.baseViewingLink)
            arr.put(o)
        }
        val json = arr.toString()
        val prefs = context.getSharedPreferences("continue_watching", Context.MODE_PRIVATE)
        prefs.edit().putString("list", json).apply()
        try { Log.d(TAG, "saveList(count=${items.size}, jsonLength=${json.length})") } catch (_: Throwable) {}
    }

    /**
     * A nullable field is null when its key is missing or holds JSON null. id, type and videoUrl
     * default to an empty string, and the numbers default to 0.
     */
    private fun parseItem(o: JSONObject) = CatalogItem(
        id = o.optString("id"),
        type = o.optString("type"),
        tmdbId = if (o.has("tmdbId") && !o.isNull("tmdbId")) o.optInt("tmdbId") else null,
        title = if (o.has("title") && !o.isNull("title")) o.optString("title") else null,
        posterPath = if (o.has("posterPath") && !o.isNull("posterPath")) o.optString("posterPath") else null,
        videoUrl = o.optString("videoUrl"),
        season = if (o.has("season") && !o.isNull("season")) o.optInt("season") else null,
        episode = if (o.has("episode") && !o.isNull("episode")) o.optInt("episode") else null,
        baseViewingLink = if (o.has("baseViewingLink") && !o.isNull("baseViewingLink")) o.optString("baseViewingLink") else null,
        positionMs = o.optLong("positionMs", 0L),
        durationMs = o.optLong("durationMs", 0L),
        updatedAt = o.optLong("updatedAt", 0L)
    )
}
