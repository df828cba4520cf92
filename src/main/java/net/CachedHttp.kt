package net

import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.ConcurrentHashMap

/**
 * Blocking HTTP GET whose successful bodies are kept in memory for ttlMs, so the details screens
 * fetch each movie-database URL once a day. Returns null on a network error or a non-2xx reply.
 */
object CachedHttp {
    private val client = OkHttpClient()
    private val cache = ConcurrentHashMap<String, Pair<Long, String>>()

    fun fetch(url: String, ttlMs: Long): String? {
        val now = System.currentTimeMillis()
        val hit = cache[url]
        if (hit != null && now - hit.first < ttlMs) return hit.second
        return try {
            client.newCall(Request.Builder().url(url).get().build()).execute().use { resp ->
                if (!resp.isSuccessful) return null
                val body = resp.body?.string() ?: return null
                cache[url] = now to body
                body
            }
        } catch (e: Exception) {
            null
        }
    }
}
