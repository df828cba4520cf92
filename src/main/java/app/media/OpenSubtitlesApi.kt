package app.media

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * OpenSubtitles REST client (search, download link, login, SRT download) and the request that
 * asks the backend function to mirror a subtitle file. All calls block: run them off the main
 * thread.
 */
object OpenSubtitlesApi {
    private const val BASE = "https://api.opensubtitles.com/api/v1"
    private const val USER_AGENT = "CinePlay/1.0 (Android)"
    private const val MIRROR_URL = "https://functions.example/mirrorSubtitle"
    private val JSON = "application/json; charset=utf-8".toMediaType()

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    fun httpClient(): OkHttpClient = client

    private fun request(url: String, apiKey: String?, userToken: String?): Request.Builder {
        val builder = Request.Builder().url(url)
            .addHeader("Accept", "application/json")
            .addHeader("User-Agent", USER_AGENT)
        if (!apiKey.isNullOrBlank()) builder.addHeader("Api-Key", apiKey)
        if (!userToken.isNullOrBlank()) builder.addHeader("Authorization", "Bearer $userToken")
        return builder
    }

    /** Logs in and returns the user token, or null. */
    fun login(apiKey: String?, username: String, password: String): String? {
        val body = JSONObject().put("username", username).put("password", password).toString().toRequestBody(JSON)
        client.newCall(request("$BASE/login", apiKey, null).post(body).build()).execute().use { resp ->
            if (!resp.isSuccessful) return null
            return JSONObject(resp.body?.string() ?: return null).optString("token").takeIf { it.isNotBlank() }
        }
    }

    /**
     * Asks for the download link of one subtitle file, as the user of userToken when set. query,
     * the title the file was found for, is not sent: the endpoint takes the file alone.
     */
    @Suppress("UNUSED_PARAMETER")
    fun fetchDownloadLink(fileId: Long, apiKey: String?, query: String?, fileName: String?, userToken: String? = null): DownloadLink? {
        val payload = JSONObject().put("file_id", fileId)
        if (!fileName.isNullOrBlank()) payload.put("file_name", fileName)
        val body = payload.toString().toRequestBody(JSON)
        client.newCall(request("$BASE/download", apiKey, userToken).post(body).build()).execute().use { resp ->
            if (!resp.isSuccessful) return null
            val link = JSONObject(resp.body?.string() ?: return null).optString("link")
            return if (link.isNullOrBlank()) null else DownloadLink(link)
        }
    }

    /** Asks the backend to keep a copy of the subtitle at link for this title and language. */
    fun requestMirror(hasSeasonEpisode: Boolean, tmdbId: Int?, season: Int?, episode: Int?, link: String, language: String) {
        val payload = JSONObject()
            .put("tmdbId", tmdbId)
            .put("language", language)
            .put("link", link)
        if (hasSeasonEpisode) payload.put("season", season).put("episode", episode)
        client.newCall(Request.Builder().url(MIRROR_URL).post(payload.toString().toRequestBody(JSON)).build()).execute().close()
    }

    /**
     * Searches Portuguese (Brazil) subtitles by tmdbId (or by query when there is none), for the
     * season and episode when given, downloads the first SRT (else the first file) into
     * cacheDir/subtitles and returns the file, or null.
     */
    fun download(
        context: Context,
        query: String?,
        tmdbId: Int?,
        season: Int?,
        episode: Int?,
        apiKey: String?,
        userToken: String?
    ): File? {
        val url = buildString {
            append("$BASE/subtitles?")
            // A series is searched by its id as parent_tmdb_id; tmdb_id names a movie or an episode.
            if (tmdbId != null && tmdbId > 0) append(if (season != null && season > 0) "parent_tmdb_id=" else "tmdb_id=").append(tmdbId).append('&')
            else if (!query.isNullOrBlank()) append("query=").append(java.net.URLEncoder.encode(query, "UTF-8")).append('&')
            if (season != null && season > 0) append("season_number=").append(season).append('&')
            if (episode != null && episode > 0) append("episode_number=").append(episode).append('&')
            append("languages=pt-br&order_by=download_count&order_direction=desc")
        }
        var fileId: Long? = null
        var fileName: String? = null
        client.newCall(request(url, apiKey, userToken).get().build()).execute().use { resp ->
            if (!resp.isSuccessful) return null
            val items = JSONObject(resp.body?.string() ?: return null).optJSONArray("data") ?: JSONArray()
            o@ for (i in 0 until items.length()) {
                val files = items.getJSONObject(i).optJSONObject("attributes")?.optJSONArray("files") ?: continue
                for (j in 0 until files.length()) {
                    val f = files.getJSONObject(j)
                    val id = f.optLong("file_id", 0L)
                    if (id <= 0) continue
                    val name = f.optString("file_name", "")
                    val isSrt = name.lowercase(Locale.ROOT).endsWith(".srt")
                    if (fileId == null || isSrt) {
                        fileId = id
                        fileName = name
                        if (isSrt) break@o
                    }
                }
            }
        }
        val id = fileId ?: return null
        val link = fetchDownloadLink(id, apiKey, query, fileName, userToken)?.link ?: return null
        client.newCall(Request.Builder().url(link).get().build()).execute().use { resp ->
            if (!resp.isSuccessful) return null
            val bytes = resp.body?.bytes() ?: return null
            val dir = File(context.cacheDir, "subtitles").apply { mkdirs() }
            val file = File(dir, "$id.srt")
            file.writeBytes(bytes)
            return file
        }
    }
}
