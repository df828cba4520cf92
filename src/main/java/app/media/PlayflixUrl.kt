package app.media

import android.content.Context

/**
 * Builds a playable URL from a content-host base link: links on the media host get the
 * timestamp and the hash of (timestamp + playflix secret) appended, the same scheme the series
 * episode links use (EpisodePlaybackTask); any other link is returned as is.
 */
object PlayflixUrl {
    fun generate(context: Context, base: String): String {
        if (!base.contains("media-host.example")) return base
        val secret = TokenManager.getInstance(context).tokenStore.getString("playflix_secret", null) ?: ""
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val hash = expectedHash(timestamp, secret)
        return if (base.contains("?")) "$base&$timestamp$hash" else "$base?$timestamp$hash"
    }

    /**
     * Episode link on the series proxy: "…/proxy.php?id=<id>" gives "…/proxy.php?id=<id>-<season>-<episode>";
     * any other base link gives null.
     */
    fun buildSerieEpisodePlayLink(season: Int, episode: Int, baseLink: String?): String? {
        val id = Regex("series-proxy\\.example/serie/proxy\\.php\\?id=(\\d+)").find(baseLink ?: "")?.groupValues?.get(1) ?: return null
        return "https://series-proxy.example/serie/proxy.php?id=$id-$season-$episode"
    }

    private fun expectedHash(timestamp: String, secret: String): String {
        val baseHash = timestamp + secret
        var hash1 = 0
        var hash2 = 5381
        for (i in baseHash.indices) {
            val c = baseHash[i].code
            hash1 = ((hash1 shl 5) - hash1) + c
            hash2 = ((hash2 shl 5) + hash2) xor c
        }
        val combinedHash = kotlin.math.abs(hash1 xor hash2)
        val hex = combinedHash.toString(16)
        val final = baseHash.mapIndexed { i, c -> ((c.code * (i + 1)) % 255).toString(16).padStart(2, '0') }.joinToString("")
        return (hex + final).take(32)
    }
}
