/*
 * Runs one of five jobs picked by an integer kind, each reading its inputs from the same six
 * untyped fields and casting them to what that branch needs. Kind 0 fills a player Intent from a
 * catalog item and hands it to the ad gate. Kind 1 posts a referral claim and reports the outcome.
 * Kinds 2 and 3 read a Uri, Base64-encode it and post it as JSON to an upload endpoint. Any other
 * kind fills a movie card's views. Callers must put each argument in the slot its kind expects, or
 * the cast throws ClassCastException; kinds 1 to 3 block on network calls, so they cannot run on
 * the main thread.
 */
package app.callbacks2

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log
import app.chat.FeedRepository
import app.chat.MediaUploadHandler
import app.common.ApiHolder
import app.common.Pair
import app.feed.ImageUploadCallback
import app.media.CatalogItem
import app.media.InterstitialAdGate
import app.ui2.ReportViewHolder
import app.view.MultiTypeHolder
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Tasks
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.ReferralActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// Kind 1 is sent by ReferralActivity's claim and by RegisterActivity's sign-up, which has no log
// tag or client of its own.
private val Activity.logTag get() = (this as? ReferralActivity)?.logTag ?: "RegisterActivityLog"
/**
 * Activities other than ReferralActivity get a new OkHttpClient on each access, so calls made
 * through them share no connection pool.
 */
private val Activity.httpClient get() = (this as? ReferralActivity)?.httpClient ?: OkHttpClient()

/**
 * Both constructors store the same seven values and differ only in parameter order and declared
 * types, so the constructor a caller picks decides which argument ends up in which field.
 */
class DispatchTask : Runnable {
    // Values 0 to 3 have their own branches in run; every other value, negatives included, falls
    // to the movie-card branch.
    val kind: Int
    // What each field holds depends on the branch: secondaryText is a holder in kind 0, an
    // Activity in kind 1, a Uri in kind 2 and a FeedRepository in kind 3.
    val secondaryText: Any?
    val targetActivity: Any?
    val payloadClass: Any?
    val extras: Any?
    val flags: Any?
    val perm: String?

    constructor(
        secondaryText: Any?,
        targetActivity: Any?,
        payloadClass: Any?,
        extras: ApiHolder?,
        flags: ContentResolver?,
        perm: String?,
        kind: Int
    ) {
        this.kind = kind
        this.secondaryText = secondaryText
        this.targetActivity = targetActivity
        this.payloadClass = payloadClass
        this.extras = extras
        this.flags = flags
        this.perm = perm
    }

    // Takes perm second and narrows targetActivity to String, which suits branches where that slot
    // carries a URL or a hash.
    constructor(
        secondaryText: Any?,
        perm: String?,
        targetActivity: String?,
        payloadClass: Any?,
        extras: Any?,
        flags: Any?,
        kind: Int
    ) {
        this.kind = kind
        this.secondaryText = secondaryText
        this.perm = perm
        this.targetActivity = targetActivity
        this.payloadClass = payloadClass
        this.extras = extras
        this.flags = flags
    }

    override fun run() {
        when (kind) {
            0 -> { // Inicio — link assinado e iniciar player
                val holder = secondaryText as MultiTypeHolder
                val url = targetActivity as String
                val intent = payloadClass as Intent
                val item = extras as CatalogItem
                val activity = flags as InicioActivity
                val baseUrl = perm
                try {
                    // Any failure here is swallowed, so a stale holder cannot stop the player from
                    // launching.
                    holder.dismissLoadingDialog()
                } catch (_: Throwable) {
                }
                Log.d("CW_HomeClick", "Signed OK base='$baseUrl' -> signed='$url'")
                intent.putExtra("videoUrl", url)
                try {
                    Log.d("CW_SignedUrl", "finalUrl(signed)='$url'")
                } catch (_: Throwable) {
                }
                val type = item.type
                val poster = item.posterPath
                val title = item.title
                val tmdb = item.tmdbId
                // Only the exact string "movie" gets movie extras; any other type, null included,
                // is sent as an episode, and a missing tmdbId, season or episode is sent as 0.
                if ((type == "movie")) {
                    intent.putExtra("content_type", "movie")
                    intent.putExtra("tmdbId", tmdb ?: 0)
                    intent.putExtra("title", title)
                    intent.putExtra("posterPath", poster)
                } else {
                    intent.putExtra("content_type", "episode")
                    intent.putExtra("tmdbId", tmdb ?: 0)
                    intent.putExtra("seriesTitle", title)
                    intent.putExtra("posterPath", poster)
                    intent.putExtra("season", item.season ?: 0)
                    intent.putExtra("episode", item.episode ?: 0)
                    intent.putExtra("baseViewingLink", item.baseViewingLink)
                }
                // The player is not started here: the gate receives the premium flag and a lambda
                // that builds PlayerLaunchAction, so the gate decides whether and when it opens.
                InterstitialAdGate.getInstance(activity)
                    .gatePlay(activity, activity.isPremiumUser, { PlayerLaunchAction(intent, activity, 1).invoke() })
            }
            1 -> { // Referral — claimReferralCode
                val activity = secondaryText as Activity
                val macHash = targetActivity as String
                val deviceId = payloadClass as String
                val request = extras as Request
                val onComplete = flags as ReferralClaimCallback
                val payloadJson = perm
                try {
                    Log.d(activity.logTag, "claimReferralCode: payload=$payloadJson (macHash=$macHash, deviceId=$deviceId)")
                    // execute blocks the calling thread; use closes the response even if reading
                    // or parsing throws.
                    activity.httpClient.newCall(request).execute().use { response ->
                        val ok = response.isSuccessful
                        // A null body throws here, and the outer catch turns that into a false
                        // result.
                        val bodyStr = response.body!!.string()
                        val msg = try {
                            // tenta extrair "message" ou "error" se for JSON
                            val obj = JSONObject(bodyStr)
                            // "error" wins over "message" when both keys exist, and a body that is
                            // not a JSON object falls back to the raw text; for example
                            // {"error":"used"} yields "used".
                            if (obj.has("error")) obj.optString("error", bodyStr)
                            else if (obj.has("message")) obj.optString("message", bodyStr)
                            else bodyStr
                        } catch (_: Exception) {
                            bodyStr
                        }
                        // On success the server text is dropped; on failure a blank message
                        // becomes "Erro" plus the status, e.g. "Erro 409".
                        onComplete.invoke(ok, if (ok) "Resgate enviado" else (msg.ifBlank { "Erro ${response.code}" }))
                    }
                } catch (e: Exception) {
                    // Network failures report false with the exception message, which may be null.
                    onComplete.invoke(false, e.message)
                }
            }
            2 -> { // FeedRepository — upload de imagem
                val uri = secondaryText as Uri
                val feedRepo = targetActivity as FeedRepository
                val context = payloadClass as Context
                val cb = extras as ImageUploadCallback
                val resolver = flags as ContentResolver
                val uid = perm
                try {
                    Log.d("FeedRepo", "[upload] reading uri scheme=${uri.scheme} path=${uri.path}")
                    // A read failure reports its own message and returns from run, so the outer
                    // catch's generic text is not used.
                    val rawBytes = try {
                        FeedRepository.readUriBytes(context, uri)
                    } catch (e: Exception) {
                        cb.invoke(null, "Falha ao ler imagem: ${e.message}")
                        return
                    }
                    val originalMime = FeedRepository.resolveMimeType(resolver, uri) ?: "image/jpeg"
                    Log.d("FeedRepo", "[upload] original size=${rawBytes.size} bytes mime=$originalMime")

                    // Reduz se necessário
                    val mull = try {
                        // If shrinking throws, the original bytes and MIME type are sent
                        // unchanged.
                        FeedRepository.shrinkImage(originalMime, rawBytes)
                    } catch (_: Exception) {
                        Pair(rawBytes, originalMime)
                    }
                    // Pair holds untyped values, so both are cast back.
                    val bytes = mull.first as ByteArray
                    val finalMime = mull.second as String
                    Log.d("FeedRepo", "[upload] final size=${bytes.size} bytes mime=$finalMime")
                    // NO_WRAP keeps the Base64 text on a single line inside the JSON string.
                    val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP)

                    // Chama a Function HTTP
                    val endpoint = "https://feed-functions.example/uploadFeedImage"
                    // Tasks.await blocks until the ID token arrives; with no signed-in user or any
                    // failure the token stays null and the request goes out without an
                    // Authorization header.
                    val token = try {
                        feedRepo.auth.currentUser?.let { Tasks.await(it.getIdToken(false)) }?.token
                    } catch (_: Exception) {
                        null
                    }
                    val payload = JSONObject().apply {
                        put("imageBase64", b64)
                        put("contentType", finalMime)
                        // uid comes from perm; with JSONObject.put a null value leaves the key
                        // out.
                        put("uid", uid)
                    }
                    val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                    val request = Request.Builder()
                        .url(endpoint)
                        .post(body)
                        .addHeader("Content-Type", "application/json")
                        .apply { if (!token.isNullOrBlank()) addHeader("Authorization", "Bearer $token") }
                        .build()
                    // A fresh client is built for each upload, and execute blocks until the
                    // response arrives.
                    val resp = OkHttpClient().newCall(request).execute()
                    resp.use {
                        val code = resp.code
                        // Non-2xx responses report only the status code, and their body is never
                        // read.
                        if (!resp.isSuccessful) {
                            cb.invoke(null, "Falha no upload ($code)")
                        } else {
                            val bodyStr = resp.body?.string() ?: ""
                            Log.d("FeedRepo", "[upload] response code=$code body=${bodyStr.take(200)}")
                            // An empty or non-JSON body makes JSONObject throw, which the outer
                            // catch reports; a JSON body with no "url" gets the invalid-response
                            // message.
                            val url = JSONObject(bodyStr).optString("url", "")
                            if (url.isBlank()) cb.invoke(null, "Resposta inválida da Function") else cb.invoke(url, null)
                        }
                    }
                } catch (e: Exception) {
                    cb.invoke(null, e.message ?: "Erro ao ler imagem")
                }
            }
            3 -> { // FeedRepository — upload de mídia
                val feedRepo = secondaryText as FeedRepository
                val context = targetActivity as Context
                val uri = payloadClass as Uri
                val cb = extras as MediaUploadHandler
                val resolver = flags as ContentResolver
                val uid = perm
                try {
                    val rawBytes = try {
                        FeedRepository.readUriBytes(context, uri)
                    } catch (e: Exception) {
                        cb.invoke(null, null, "Falha ao ler mídia: ${e.message}")
                        return
                    }
                    // Unlike kind 2 there is no shrinking and the fallback type is
                    // application/octet-stream, yet the same imageBase64 field and endpoint are
                    // used for any media.
                    val mime = FeedRepository.resolveMimeType(resolver, uri) ?: "application/octet-stream"
                    val b64 = Base64.encodeToString(rawBytes, Base64.NO_WRAP)

                    val endpoint = "https://feed-functions.example/uploadFeedImage"
                    val token = try {
                        feedRepo.auth.currentUser?.let { Tasks.await(it.getIdToken(false)) }?.token
                    } catch (_: Exception) {
                        null
                    }
                    val payload = JSONObject().apply {
                        put("imageBase64", b64)
                        put("contentType", mime)
                        put("uid", uid)
                    }
                    val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                    val request = Request.Builder()
                        .url(endpoint)
                        .post(body)
                        .addHeader("Content-Type", "application/json")
                        .apply { if (!token.isNullOrBlank()) addHeader("Authorization", "Bearer $token") }
                        .build()
                    val resp = OkHttpClient().newCall(request).execute()
                    resp.use {
                        if (!resp.isSuccessful) {
                            cb.invoke(null, null, "Falha no upload (${resp.code})")
                        } else {
                            // An empty body becomes "", and JSONObject("") throws into the outer
                            // catch.
                            val json = JSONObject(resp.body?.string() ?: "")
                            val url = json.optString("url", "")
                            // On success the resolved MIME type is passed along with the URL.
                            if (url.isBlank()) cb.invoke(null, null, "Resposta inválida da Function") else cb.invoke(url, mime, null)
                        }
                    }
                } catch (e: Exception) {
                    cb.invoke(null, null, e.message ?: "Erro no upload")
                }
            }
            else -> { // Ficha do filme — título, subtítulo e pôster
                val holder = secondaryText as ReportViewHolder
                val contentId = targetActivity as String?
                val title = payloadClass as String?
                val note = extras as String?
                val year = flags as String?
                holder.pendingPoster = perm
                val view = holder.posterView
                holder.pendingTitle = title
                holder.pendingInfo = note
                // A null title shows "(sem título)" while pendingTitle keeps the null.
                holder.titleView.text = title ?: "(sem título)"
                // A year of "2020" gives "Filme • 2020"; a null year gives just "Filme".
                holder.subtitleView.text = year?.let { "Filme • $it" } ?: "Filme"
                // perm is a relative poster path appended to a fixed w500 base, and a null path
                // skips the network load.
                val posterUrl = perm?.let { "https://image.tmdb.org/t/p/w500$it" }
                if (!posterUrl.isNullOrEmpty()) {
                    // The same drawable serves as placeholder, as error image and as the no-poster
                    // fallback below, so a failed load looks the same as a missing poster.
                    Glide.with(view.context)
                        .load(posterUrl)
                        .placeholder(2131231404)
                        .error(2131231404)
                        .centerCrop()
                        .into(view)
                } else {
                    view.setImageResource(2131231404)
                }
            }
        }
    }
}
