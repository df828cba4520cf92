/*
 * Runs when an episode is chosen on a series detail screen. If playback is allowed, it records the
 * episode under its season, refreshes the episode list and builds a play URL; otherwise it shows a
 * short toast. The URL comes from a series-proxy id in the item's link when there is one.
 * Otherwise it is built from a TMDB id, with a timestamp and a hash derived from a stored secret
 * appended. Playback itself is handed to the interstitial ad gate as an EpisodePlayAction carrying
 * the URL.
 */
package app.callbacks2

import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.media.InterstitialAdGate
import app.media.TokenManager
import app.ui2.EpisodeAdapter
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.model.ContentItem

class EpisodePlaybackTask(
    private val canPlay: Boolean,
    private val activity: DetalhesSeriesActivity,
    private val seasonId: Int,
    private val episode: Int,
    private val item: ContentItem
) : Runnable {
    override fun run() {
        if (canPlay) {
            // Adiciona o episódio ao conjunto desta temporada
            val map = activity.episodeNumbersBySeason
            val set = map[seasonId] ?: emptySet<Int>()
            // plus returns a new set, so an episode already present leaves the season unchanged;
            // e.g. {1, 2} plus 2 stays {1, 2}.
            map[seasonId] = set.plus(episode)
            // Atualiza a variável principal
            activity.seasonEpisodeNumbers = map[seasonId] ?: emptySet()
            // Atualiza visualmente
            val adapter = (activity.binding.episodeList as RecyclerView).getAdapter() as? EpisodeAdapter
            // The list is redrawn only when the RecyclerView's adapter is an EpisodeAdapter;
            // otherwise the sets are updated without a redraw.
            adapter?.let {
                activity.showSeasonEpisodes(seasonId, it)
            }

            // Geração da url do episódio
            val baseLink = item.viewingLink
            // Regex para ID do proxy de séries
            val regexTv = "series-proxy\\.example/serie/proxy\\.php\\?id=(\\d+)".toPattern()
            val matcherTv = regexTv.matcher(baseLink ?: "")
            var url = ""
            // Proxy links take priority over the TMDB path; e.g. id=123 with season 2 and episode
            // 5 gives proxy.php?id=123-2-5.
            if (matcherTv.find()) {
                val extractedId = matcherTv.group(1) ?: ""
                url = "https://series-proxy.example/serie/proxy.php?id=$extractedId-$seasonId-$episode"
                android.util.Log.d("PlayflixToken", "buildSerieEpisodePlayLink (series-proxy) baseLink: $baseLink, id extraído: $extractedId, url: $url")
            } else {
                // Regex para /tv/ (captura tmdbId)
                val regexPlayflix = "/tv/(\\d+)".toPattern()
                val matcher = regexPlayflix.matcher(baseLink ?: "")
                val tmdbIdStr = if (matcher.find()) matcher.group(1) else null
                // When the link has no /tv/ id, this falls back to the content_item extra of the
                // launching intent, and to an empty id if that is missing too.
                val tmdbId: String = tmdbIdStr ?: run {
                    val intentExtra = activity.intent.getSerializableExtra("content_item")
                    val item2 = intentExtra as? ContentItem
                    item2?.tmdbId?.toString() ?: ""
                }
                val tmdbUrl = "https://cdn.media-host.example/tv/$tmdbId/$seasonId/$episode.mp4"
                android.util.Log.d("PlayflixToken", "generatePlayflixUrl originalUrl: $tmdbUrl")
                val secureUrl = if (tmdbUrl.contains("media-host.example")) {
                    val prefs = TokenManager.getInstance(activity).getPreferences()
                    var secret = prefs.getString("playflix_secret", null)
                    // A missing secret becomes empty, so the hash then depends on the timestamp
                    // alone.
                    if (secret == null) secret = ""
                    // Seconds since the epoch, so the appended hash changes at most once per
                    // second.
                    val timestamp = (System.currentTimeMillis() / 1000).toString()
                    // Gere o hash esperado dinamicamente
                    fun generateExpectedHash(timestamp: String, secret: String): String {
                        val baseHash = timestamp + secret
                        var hash1 = 0
                        var hash2 = 5381
                        for (i in baseHash.indices) {
                            val c = baseHash[i].code
                            // hash1 is multiplied by 31 and the char code added; hash2 is
                            // multiplied by 33 and xored with the code; both wrap silently on Int
                            // overflow.
                            hash1 = ((hash1 shl 5) - hash1) + c
                            hash2 = ((hash2 shl 5) + hash2) xor c
                        }
                        val combinedHash = (hash1 xor hash2).let { kotlin.math.abs(it) }
                        val hex = combinedHash.toString(16)
                        // Each char becomes two hex digits from its code times its 1-based
                        // position, mod 255; e.g. '1' (code 49) at index 1 gives 98, written 62.
                        val final = baseHash.mapIndexed { i: Int, c: Char ->
                            val value = (c.code * (i + 1)) % 255
                            value.toString(16).padStart(2, '0')
                        }.joinToString("")
                        // The hex of the combined hash comes first, and the joined result is cut
                        // to at most 32 characters.
                        return (hex + final).take(32)
                    }
                    val expectedHash = generateExpectedHash(timestamp, secret)
                    // The timestamp and hash are appended directly after the separator, with no
                    // parameter name.
                    if (tmdbUrl.contains("?")) tmdbUrl + "&" + timestamp + expectedHash else tmdbUrl + "?" + timestamp + expectedHash
                } else tmdbUrl
                url = secureUrl
                android.util.Log.d("PlayflixToken", "buildSerieEpisodePlayLink baseLink: $baseLink, id extraído: $tmdbId, url: $tmdbUrl, secureUrl: $secureUrl")
            }
            // Playback waits on the ad gate, which is also given the activity's login state.
            InterstitialAdGate.getInstance(activity).runAfterAd(
                activity,
                activity.isLoggedIn,
                EpisodePlayAction(activity, url, seasonId, episode)
            )
        } else {
            // Shown instead of any state change when playback is not allowed.
            Toast.makeText(activity, "Ainda não disponível", Toast.LENGTH_SHORT).show()
        }
    }
}
