/*
 * Runs one of two jobs chosen by `mode`. Modes 0 and 1 are identical: they fill title and body
 * text views and show a rating as a percentage with a fixed badge text, and because they change
 * views they must run on the main thread. Any other mode, which the secondary constructor fixes at
 * 2, builds a JSON payload of target tokens, title, body and optional data. It POSTs the payload
 * with a bearer token, then posts either the HTTP result or the caught exception back to the
 * activity's UI thread.
 */
package app.callbacks2

import android.widget.TextView
import app.notifications.NotificationResult
import app.receiver.DispatchRunnable
import com.valnoria.iptvmax.NotificationsActivity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class NotificationSender(
    private val title: String?,
    private val firstView: Any?,
    private val body: String?,
    private val secondView: Any?,
    private val tokenOrRating: Any?,
    private val dataObject: Any?,
    private val activityOrView: Any?,
    private val mode: Int
) : Runnable {
    /**
     * Places the audience list in `firstView`, the data holder in `secondView` and the token in
     * `tokenOrRating`. These are the slots the mode-2 branch of `run` casts them back from.
     */
    constructor(
        audience: List<String>,
        title: String?,
        body: String?,
        holder: Ref.ObjectRef<*>,
        dataObject: JSONObject?,
        activity: NotificationsActivity,
        token: String?
    ) : this(title, audience, body, holder, token, dataObject, activity, 2)

    override fun run() {
        when (mode) {
            0 -> {
                val textTitle = firstView as TextView?
                val textBody = secondView as TextView?
                val rating = tokenOrRating as Double?
                val textPercent = dataObject as TextView?
                val textBadge = activityOrView as TextView?

                if (!title.isNullOrEmpty())
                    // A non-empty title requires `textTitle` to be non-null. The body below
                    // follows the same rule with `textBody`.
                    textTitle!!.text = title

                if (!body.isNullOrEmpty())
                    textBody!!.text = body

                // The rating is scaled by ten and truncated, so 8.7 gives 87%. A null rating, or
                // one that truncates to zero or less (0.05 gives 0), falls back to 95%.
                val percent = rating
                    ?.times(10)
                    ?.toInt()
                    ?.takeIf { it > 0 }
                    ?: 95

                // The percent and badge views are optional. A null view is simply skipped.
                textPercent?.text = "$percent%"
                textBadge?.text = "Avaliação do público"
            }
            1 -> {
                val textTitle = firstView as TextView?
                val textBody = secondView as TextView?
                val rating = tokenOrRating as Double?
                val textPercent = dataObject as TextView?
                val textBadge = activityOrView as TextView?

                if (!title.isNullOrEmpty())
                    textTitle!!.text = title

                if (!body.isNullOrEmpty())
                    textBody!!.text = body

                val percent = rating
                    ?.times(10)
                    ?.toInt()
                    ?.takeIf { it > 0 }
                    ?: 95

                textPercent?.text = "$percent%"
                textBadge?.text = "Avaliação do público"
            }
            else -> {
                // In this branch the slots hold the FCM-style target tokens, a holder whose
                // element is a JSON string, optional extra data, the activity and the ID token.
                val tokens = firstView as List<String>
                val dataHolder = secondView as Ref.ObjectRef<*>
                val extraData = dataObject as JSONObject?
                val activity = activityOrView as NotificationsActivity
                val idToken = tokenOrRating as String?

                try {
                    val url = URL("https://functions.example/sendAdminNotification")
                    // Connecting may take up to 15 seconds and each read up to 20 seconds before a
                    // timeout exception reaches the outer catch.
                    val conn = (url.openConnection() as HttpURLConnection).apply {
                        requestMethod = "POST"
                        doOutput = true
                        setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                        setRequestProperty("Authorization", "Bearer $idToken")
                        connectTimeout = 15000
                        readTimeout = 20000
                    }

                    // The payload always contains "tokens", "title" and "body". It contains "data"
                    // only when the merged data below is non-empty.
                    val payload = JSONObject().apply {
                        val tokensArr = JSONArray()
                        tokens.forEach { tokensArr.put(it) }
                        put("tokens", tokensArr)
                        put("title", title)
                        put("body", body)

                        // The merged data starts from the holder's JSON text, or "{}" when the
                        // holder is null. Keys from `extraData` overwrite keys with the same name.
                        // Holder text that is not valid JSON throws and ends in the outer catch.
                        val dataObj = JSONObject(dataHolder.element?.toString() ?: "{}")
                        extraData?.keys()?.forEach { key ->
                            dataObj.putOpt(key, extraData.opt(key))
                        }

                        if (dataObj.keys().asSequence().iterator().hasNext()) {
                            put("data", dataObj)
                        }
                    }

                    try {
                        // `use` closes the output stream after writing, which finishes the request
                        // body before the response is read.
                        conn.outputStream.use { out ->
                            out.write(payload.toString().toByteArray(Charsets.UTF_8))
                        }

                        val code = conn.responseCode
                        val body = try {
                            // A 2xx status reads the normal stream and any other status reads the
                            // error stream. Any failure while reading yields an empty body, so the
                            // status code is still reported.
                            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                            BufferedReader(InputStreamReader(stream)).use { it.readText() }
                        } catch (_: Exception) {
                            ""
                        }

                        // The status code, the target tokens and the response text go to the UI
                        // thread together.
                        activity.runOnUiThread(
                            NotificationResult(activity, code, tokens, body, 2)
                        )
                    } finally {
                        // The connection is released whether the write or the read succeeded or
                        // threw.
                        conn.disconnect()
                    }
                } catch (e: Exception) {
                    // Any exception, including URL, connection or JSON errors, is handed to the UI
                    // thread instead of escaping the runnable.
                    activity.runOnUiThread(
                        DispatchRunnable(19, activity, e)
                    )
                }
            }
        }

    }
}
