package app.tasks

import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Background load for the search screen's genre spinner (kind 2): reads the movie-database movie
 * genre list and hands it to the callback as a map of genre id to name (empty on any failure).
 */
class FunctionRunnable(val callback: (Any?) -> Any?, val kind: Int) : Runnable {
    override fun run() {
        val genres = LinkedHashMap<Int, String>()
        try {
            val request = Request.Builder()
                .url("https://api.themoviedb.org/3/genre/movie/list?api_key=YOUR_TMDB_API_KEY&language=pt-BR")
                .build()
            OkHttpClient().newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val list = JSONObject(response.body?.string().orEmpty()).optJSONArray("genres")
                    if (list != null) {
                        for (i in 0 until list.length()) {
                            val g = list.getJSONObject(i)
                            genres[g.getInt("id")] = g.getString("name")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("SearchActivity", "Falha ao carregar gêneros", e)
        }
        callback(genres)
    }
}
