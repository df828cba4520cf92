/*
 * Loads the content list and hands it to the callback, or null on failure; on success it also
 * stores the list in ContentCache.contents. In mode 0 a cached contents.json in the app's files
 * directory is parsed and served without any network access. Otherwise the download URL comes from
 * the Firestore app_config/contents document when it has one. The file is then fetched over HTTP,
 * parsed and written back to the cache. run blocks on both Firestore and OkHttp, so it belongs on
 * a background thread.
 */
package app.chat

import android.content.Context
import com.valnoria.iptvmax.model.ContentItem
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File

class ContentsLoader : Runnable {
  // 0: serve the cached file when present, 1: always download
  val mode: Int
  val callback: (List<ContentItem>?) -> Any?
  val context: Context

  /**
   * The parameter order alone picks the mode: context first gives mode 0.
   */
  constructor(context: Context, callback: (List<ContentItem>?) -> Any?) {
    this.mode = 0
    this.context = context
    this.callback = callback
  }

  /**
   * Callback first gives mode 1.
   */
  constructor(callback: (List<ContentItem>?) -> Any?, context: Context) {
    this.mode = 1
    this.callback = callback
    this.context = context
  }

  override
  fun run() {
    var remoteUrl = "https://drive.google.com/uc?export=download&id=FILE_ID"
    // This try either returns early with the cached list or yields the client. A cache file that
    // can't be read or parsed reports null and does not fall back to downloading.
    val httpClient =
      try {
        if (mode == 0) {
          val cacheFile = File(context.filesDir, "contents.json")
          val cachedJson =
            if (cacheFile.exists()) {
              cacheFile.readText(Charsets.UTF_8)
            } else {
              null
            }

          if (cachedJson != null) {
            val itemType = (object : TypeToken<List<ContentItem>>() {}).type
            ContentCache.contents = Gson().fromJson(cachedJson, itemType)
            callback.invoke(ContentCache.contents)
            return
          }
        }
        OkHttpClient()
      } catch (_: Exception) {
        callback.invoke(null)
        return
      }

    // The remote config may override the download URL; any failure keeps the default
    try {
      val configDoc =
        Tasks.await(
          FirebaseFirestore.getInstance()
            .collection("app_config")
            .document("contents")
            .get()
        )

      val configData = configDoc.get("data") as? Map<*, *>
      val remoteCandidate = configData?.get("url1") as? String

      // A string in the nested data.url1 wins over a top-level url1; if neither is a string, the
      // default URL stays.
      val resolvedUrl = remoteCandidate ?: configDoc.getString("url1")
      if (resolvedUrl != null) {
        remoteUrl = resolvedUrl
      }
    } catch (_: Exception) {
    }

    val response =
      try {
        httpClient.newCall(Request.Builder().url(remoteUrl).build()).execute()
      } catch (_: Exception) {
        callback.invoke(null)
        return
      }

    try {
      // use closes the response on every exit, including the early return@use paths.
      response.use { httpResponse: Response ->
        if (!httpResponse.isSuccessful) {
          callback.invoke(null)
          return@use
        }

        val payload = httpResponse.body?.string()
        if (payload == null) {
          callback.invoke(null)
          return@use
        }

        // The payload is parsed before it is saved, so a body that fails to parse is not cached.
        val responseType = (object : TypeToken<List<ContentItem>>() {}).type
        val parsed: List<ContentItem> = Gson().fromJson(payload, responseType)
        File(context.filesDir, "contents.json").writeText(payload, Charsets.UTF_8)

        ContentCache.contents = parsed
        callback.invoke(ContentCache.contents)
      }
    } catch (_: Exception) {
      // Parse, cache-write and callback errors all land here, so a failed write reports null even
      // though the body parsed.
      callback.invoke(null)
    }
  }
}
