package work

import android.os.Handler
import android.os.Looper
import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/** Downloads url into file off the main thread, then hands the file to callback on the main thread. */
class FileDownloadRunnable(
    val file: File,
    val kind: Int,
    val url: String,
    val callback: (Any?) -> Any?
) : Runnable {
    override fun run() {
        try {
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return
                file.outputStream().use { out -> response.body?.byteStream()?.copyTo(out) }
            }
            Handler(Looper.getMainLooper()).post { callback(file) }
        } catch (e: Exception) {
            Log.e("FileDownload", "download failed: $url", e)
        }
    }
}
