/*
 * Runs one of eight deferred actions, chosen by caseIndex, and casts the untyped receiver, r1 and
 * r2 to whatever that case needs. Most cases hand work to an activity: a task posted to the UI
 * thread, a download, an order status update, or an admin user's premium flag. The two player
 * cases first put the channel token into URLs, logging and swallowing any failure so that the
 * follow-up UI runnable is still posted. The App Check case builds a JSON request body and chains
 * token success and failure into callbacks. A caseIndex that does not match the argument types
 * fails with ClassCastException.
 */
package app.callbacks2

import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import com.google.firebase.appcheck.FirebaseAppCheck
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.PlayerChannelActivity
import com.valnoria.iptvmax.UserAdminActivity
import com.valnoria.iptvmax.model.ContentItem
import app.chat.AdminUser
import app.chat.SuccessListener
import app.media.ShowAdCallback
import app.media.TokenManager
import app.media.ShowAdAction as ErrorRunnable
import app.base.Action
import app.callbacks2.LikeUpdateCallback as StringPairCallback
import app.callbacks2.CallbackDispatcher as BoolCallback
import app.callbacks2.DispatchingFailureListener as ErrorCallbackWrapper
import app.receiver.DispatchRunnable
import app.runnables.PackageFlags
import app.tasks2.ActivityTask
import app.ui2.Pedido as OrderItem
import app.view.MultiTypeHolder
import kotlin.jvm.internal.Ref
import okhttp3.Address
import okhttp3.CertificatePinner
import okhttp3.Handshake
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * receiver, r1 and r2 have no fixed meaning of their own; each branch of invoke decides what they
 * are.
 */
class ActivityActionRunner(
    private val receiver: Any?,
    private val caseIndex: Int,
    private val r1: Any?,
    private val r2: Any?,
) : () -> Unit {
    /**
     * Fixes the case at 6 and stores chatType in r1 and msg in r2, so invoke calls the callback as
     * (msg, chatType).
     */
    constructor(
        messagesAdapter: StringPairCallback,
        msg: String,
        chatType: String,
    ) : this(messagesAdapter, 6, chatType, msg)

    /**
     * Values of caseIndex outside 0 to 7 fall through the when and do nothing.
     */
    override fun invoke() {
        when (caseIndex) {
            0 -> {
                val movieActivity = receiver as DetalhesFilmeActivity
                val h = r1 as MultiTypeHolder
                val fileName = r2 as String
                movieActivity.runOnUiThread(ActivityTask(h, 5, fileName, movieActivity))
                return Unit
            }
            1 -> {
                val movieActivity = receiver as DetalhesFilmeActivity
                val item = r1 as ContentItem
                val title = r2 as String
                movieActivity.startDownload(item, title)
                return Unit
            }
            2 -> {
                val ordersActivity = receiver as MyOrdersActivity
                val order = r1 as OrderItem
                val callback = r2 as BoolCallback
                // Only the order's contentId and mediaType are passed on, and the caller's
                // callback is wrapped in a BooleanForwarder built with case 1.
                ordersActivity.updateOrderStatus(order.contentId, BooleanForwarder(callback, 1), order.mediaType)
                return Unit
            }
            3 -> {
                val playerActivity = receiver as PlayerChannelActivity
                val holder = r1 as TextView
                val title = r2 as View
                // A failing token step must not stop the UI runnable below, so any Throwable is
                // logged as a warning and ignored.
                try {
                    
                    playerActivity.applyChannelToken()
                    Log.d(
                        playerActivity.logTag,
                        "Cast: token aplicado nas URLs -> ${playerActivity.streamUrls}",
                    )
                    Log.d("CastFlow", "Channel: tokenApplied streamUrls=${playerActivity.streamUrls}")
                } catch (e: Throwable) {
                    Log.w(playerActivity.logTag, "Cast: falha ao aplicar token nas URLs")
                }
                playerActivity.runOnUiThread(ActivityTask(playerActivity, 14, holder, title))
                return Unit
            }
            4 -> {
                val playerActivity = receiver as PlayerChannelActivity
                // The same Ref object is later handed to the DispatchRunnable, so a URL rewritten
                // here is the one seen through it.
                val urlRef = r1 as Ref.ObjectRef<String?>
                val webView = r2 as WebView
                try {
                    
                    val token = playerActivity.channelToken
                    // A null or empty token, or a null URL, leaves the URL unchanged.
                    if (!token.isNullOrEmpty() && urlRef.element != null) {
                        urlRef.element = PlayerChannelActivity.applyTokenToUrl(urlRef.element!!, token)
                        Log.d(playerActivity.logTag, "URL WebView após token: ${urlRef.element}")
                    }
                } catch (e: Throwable) {
                    Log.w(playerActivity.logTag, "Falha ao aplicar token na URL WebView", e)
                }
                playerActivity.runOnUiThread(DispatchRunnable(22, webView, urlRef))
                return Unit
            }
            5 -> {
                val adminActivity = receiver as UserAdminActivity
                val u = r1 as AdminUser
                val premiumUntil = r2 as Long
                Toast.makeText(adminActivity, "Premium ativado", Toast.LENGTH_SHORT).show()
                // Builds a new list instead of editing the old one. Every user whose uid matches
                // gets a copy with premium on and the new expiry, and all others are kept in their
                // order. The current search text is then applied again, so the shown list reflects
                // the change.
                val items = adminActivity.items
                // The capacity hint is the size when items is a Collection, otherwise 10.
                val newItems = ArrayList<AdminUser>(if (items is Collection<*>) items.size else 10)
                val iterator = items.iterator()
                while (iterator.hasNext()) {
                    var item = iterator.next()
                    if (item.uid == u.uid) {
                        item = item.copy(premium = true, premiumUntilMillis = premiumUntil)
                    }
                    newItems.add(item)
                }
                adminActivity.items = newItems
                // A null query is passed to filter as null.
                adminActivity.filter((adminActivity.binding.searchView as SearchView).getQuery()?.toString())
                return Unit
            }
            6 -> {
                (receiver as StringPairCallback).invoke(r2 as String, r1 as String)
                return Unit
            }
            7 -> {
                val tokenManager = receiver as TokenManager
                val onTokenReady = r1 as Action
                val onError = r2 as Action
                // The error wrapper is shared by SuccessHandler, the failure listener and the
                // catch block below, so every failure route ends in the same onError wrapper.
                val sendRequestCallback = StringPairCallback(2, tokenManager, onTokenReady)
                val errorCallback = ShowAdCallback(1, onError)
                val context = tokenManager.context
                val json = JSONObject()
                json.put("platform", "android")
                // Stays "unknown" if the package lookup throws; a null versionName replaces it
                // with null.
                var appVersion: String? = "unknown"
                try {
                    // API 33 and up use the flags-object overload of getPackageInfo, and older
                    // versions use the int overload with no flags.
                    val version = (if (Build.VERSION.SDK_INT >= 33) context.packageManager.getPackageInfo(context.packageName, PackageFlags.packageInfoFlags()) else context.packageManager.getPackageInfo(context.packageName, 0)).versionName
                    appVersion = version
                } catch (e: Throwable) {
                }
                json.put("appVersion", appVersion)
                val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                try {
                    Log.d("TokenManager", "Requesting App Check token...")
                    // Passing false lets Firebase return a still-valid cached token instead of
                    // forcing a refresh. On success the token goes to SuccessHandler together with
                    // the body and both callbacks.
                    FirebaseAppCheck.getInstance().getAppCheckToken(false).addOnSuccessListener(SuccessListener(SuccessHandler(body, tokenManager, errorCallback, sendRequestCallback, 7), 11)).addOnFailureListener(ErrorCallbackWrapper(errorCallback, 28))
                    return Unit
                } catch (throwable: Throwable) {
                    Log.e("TokenManager", "Unexpected error requesting App Check token", throwable)
                    TokenManager.runOnMainThread(ErrorRunnable(errorCallback, 0))
                    return Unit
                }
            }
        }
        
    }
}
