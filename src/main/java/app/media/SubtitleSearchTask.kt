/*
 * Runs one blocking subtitle search against the OpenSubtitles REST API and picks a single file
 * from the results. If a download link comes back, it asks OpenSubtitlesApi.requestMirror to
 * mirror it for the given title, season, episode and language. run builds the query URL, executes
 * the request synchronously, parses the JSON, and chains the chosen file into fetchDownloadLink.
 * Every failure ends in a log line, not an exception.
 */
package app.media

import java.util.Locale
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

class SubtitleSearchTask(
    private val tmdbId: Int?,
    private val season: Int?,
    private val episode: Int?,
    private val language: String,
    private val apiKey: String,
    private val query: String,
    private val hasSeasonEpisode: Boolean
) : Runnable {
    override fun run() {
        try {
            val url = buildString {
                append("https://api.opensubtitles.com/api/v1/subtitles?")
                // Filters are added only for positive ids. Example: tmdbId 123, season 1 and
                // episode 0, with hasSeasonEpisode true, give tmdb_id=123&season_number=1&
                // followed by languages=.
                if (tmdbId != null && tmdbId > 0) append("tmdb_id=").append(tmdbId).append('&')
                if (hasSeasonEpisode) {
                    if (season != null && season > 0) append("season_number=").append(season).append('&')
                    if (episode != null && episode > 0) append("episode_number=").append(episode).append('&')
                }
                append("languages=").append(language)
                // Results arrive most-downloaded first with AI-translated subtitles excluded, so
                // earlier files win ties in the selection below.
                append("&order_by=download_count&order_direction=desc&ai_translated=exclude")
            }

            android.util.Log.d("OpenSubtitlesRepo", "[repo] mirror($language) GET $url")

            val request = Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json")
                .addHeader("Api-Key", apiKey)
                .addHeader("User-Agent", "CinePlay/1.0 (Android)")
                .get()
                .build()

            // use closes the response on every exit, including the early returns below.
            OpenSubtitlesApi.httpClient().newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) {
                    android.util.Log.w("OpenSubtitlesRepo", "[repo] mirror($language) search failed code=${resp.code}")
                    return
                }
                val body = resp.body!!.string()
                val root = JSONObject(body)
                val items = root.optJSONArray("data") ?: JSONArray()
                // A missing or empty data array ends the search quietly, with nothing logged.
                if (items.length() == 0) return

                var bestFileId: Long? = null
                var bestName: String? = null

                // The first file with a positive id is kept as a fallback, and the first .srt file
                // replaces it and leaves both loops through the labeled break. Example: files 5
                // (a.sub), 9 (b.ass) and 7 (c.srt) pick 7; without any .srt, 5 stays.
                o@ for (i in 0 until items.length()) {
                    val item = items.getJSONObject(i)
                    val attrs = item.optJSONObject("attributes") ?: continue
                    val files = attrs.optJSONArray("files") ?: continue

                    for (j in 0..<files.length()) {
                        val f = files.getJSONObject(j)
                        val fileId = f.optLong("file_id", 0L)
                        val fileName = f.optString("file_name", "")
                        if (fileId <= 0) continue
                        val isSrt = fileName.lowercase(Locale.ROOT).endsWith(".srt")
                        if (bestFileId == null || isSrt) {
                            bestFileId = fileId
                            bestName = fileName
                            if (isSrt) break@o
                        }
                    }
                }
                // bestName travels with the id into fetchDownloadLink; a null link skips the
                // mirror request.
                bestFileId?.let { fid ->
                    // Obtém link real via API com a mesma chave utilizada na busca
                    val link = OpenSubtitlesApi.fetchDownloadLink(fid, apiKey, query, bestName)?.link
                    if (link != null) {
                        OpenSubtitlesApi.requestMirror(
                            hasSeasonEpisode,
                            tmdbId,
                            season,
                            episode,
                            link,
                            language
                        )
                        android.util.Log.d("OpenSubtitlesRepo", "[repo] mirror($language) requested via Function")
                    }
                }
            }
        } catch (t: Throwable) {
            // Catching Throwable keeps network and JSON errors inside run, so the executing thread
            // never sees them.
            android.util.Log.w("OpenSubtitlesRepo", "[repo] mirror($language) error", t)
        }
    }
}
