/*
 * Serves as many different callbacks through one function object: the constructor captures one
 * value and an integer, and each call casts that value and the argument to the types its branch
 * expects, then runs that branch. The branches include id matchers over channels and categories,
 * readers of a user document whose fields sit under a nested "data" map, completion handlers that
 * forward success to another callback, handlers that start activities, and a converter from a
 * query snapshot to a list of AdminUser. Only kinds 1 to 3 return a value; all others yield Unit.
 * The kind must agree with the concrete type of target and argument, because a mismatch throws
 * ClassCastException at the cast, and any kind outside 1 to 28 falls into the final snapshot
 * branch.
 */
package app.callbacks

import app.callbacks2.AdminRoleCallback
import app.callbacks2.FavoriteActionCallback
import app.callbacks2.FavoriteStateCallback
import app.callbacks2.FeedUpdateCallback
import app.callbacks2.LikeUpdateCallback
import app.callbacks2.ChatListCallback
import app.callbacks2.PainelAdminNavListener
import app.callbacks2.ReferralViewHolder
import app.callbacks2.SearchScreenRunnable
import app.callbacks2.SnapshotHandler
import app.ui2.CommentCallback
import app.downloads.ui.DownloadItem
import app.chat.AdminUser
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Transaction
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.LoginActivity
import com.valnoria.iptvmax.PainelAdminActivity
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.RegisterActivity
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.downloads.DownloadsActivity
import com.valnoria.iptvmax.downloads.DownloadsSeriesDetailActivity
import com.valnoria.iptvmax.model.Canal
import com.valnoria.iptvmax.model.CanalCategoria
import com.valnoria.iptvmax.model.Channel
import com.valnoria.iptvmax.model.ContentItem
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

/**
 * Shared one-argument callback whose body is selected by [kind]; [target] is the captured value.
 */
class CallbackDispatcher(val target: Any?, val kind: Int) : (Any?) -> Any? {

    /**
     * Casts of p1 to Void?, Transaction? and similar nullable types accept null, so completion
     * results that carry no value still reach their branch; non-null casts such as Channel or
     * DocumentSnapshot throw on null.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            1 -> {
                val map = target as LinkedHashMap<Any?, Any?>
                val ch = p1 as Channel
                // Returns the position stored for the channel id, or Int.MAX_VALUE when the id is
                // absent or maps to null; with a map {a→0, b→1}, channel a gives 0 and channel c
                // gives Int.MAX_VALUE, so as a sort key unmapped channels order after every mapped
                // one.
                return map[ch.id] as Int? ?: Int.MAX_VALUE
            }
            2 -> {
                val canal = target as Canal
                val c = p1 as Canal
                // Matches by id alone, so two Canal objects with the same id but different other
                // fields count as equal here.
                return c.id == canal.id
            }
            3 -> {
                val cat = target as CanalCategoria
                val category = p1 as CanalCategoria
                return category.id == cat.id
            }
            4 -> {
                val callback = target as AdminRoleCallback
                val doc = p1 as DocumentSnapshot
                // The role is read from inside the document's "data" map; a missing field, a
                // non-map value or a non-string role all give false.
                val data = doc["data"] as? Map<*, *>
                callback.invoke(data?.get("role") as? String == "admin")
            }
            5 -> {
                val tv = target as TextView
                val text = p1 as String
                tv.text = text
            }
            6 -> {
                val update = target as app.callbacks2.SnapshotHandler
                val doc = p1 as DocumentSnapshot
                // A missing or non-boolean "premium" value is treated as not premium.
                val premium = (doc["data"] as? Map<*, *>)?.get("premium") as? Boolean ?: false
                update.invoke(premium)
            }
            7 -> {
                val callback = target as app.callbacks2.FavoriteStateCallback
                // The transaction result is ignored, and the callback receives true whenever this
                // branch runs; kinds 8, 9 and 10 behave the same way.
                val t = p1 as Transaction?
                callback.invoke(true)
            }
            8 -> {
                val callback = target as app.callbacks2.FavoriteStateCallback
                val trx = p1 as Transaction?
                callback.invoke(true)
            }
            9 -> {
                val callback = target as app.callbacks2.FavoriteActionCallback
                val trx = p1 as Transaction?
                callback.invoke(true)
            }
            10 -> {
                val callback = target as app.callbacks2.FavoriteActionCallback
                val tx = p1 as Transaction?
                callback.invoke(true)
            }
            11 -> {
                val view = target as AdView
                val doc = p1 as DocumentSnapshot
                val userMap = (doc["data"] as? Map<*, *>)
                val isPremium = userMap?.get("premium") as? Boolean ?: false
                // Only non-premium users get the banner made visible and an ad request loaded; for
                // premium users the view's visibility is left as it was.
                if (!isPremium) {
                    view.visibility = View.VISIBLE
                    view.loadAd(AdRequest.Builder().build())
                }
            }
            12 -> {
                val activity = target as LoginActivity
                val nada = p1 as Void?
                Log.d("GoogleAuth", "Usuário Google salvo no Firestore com sucesso!")
                val intent = Intent(activity, InicioActivity::class.java).apply {
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the
                    // home screen does not return to the login screen.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                activity.startActivity(intent)
            }
            13 -> {
                val userId = target as String
                // This branch only logs; it starts nothing and calls no callback.
                val nada = p1 as Void?
                Log.d("FCM", "Token saved for $userId")
            }
            14 -> {
                val callback = target as (Boolean) -> Any?
                val doc = p1 as DocumentSnapshot
                val userMap = doc["data"] as? Map<*, *>
                val premium = userMap?.get("premium") as? Boolean ?: false
                val expiryTs = userMap?.get("premium_expiry") as? Timestamp

                // Premium counts as active only when the flag is true, an expiry Timestamp exists
                // and the current time is before it; premium true with an expiry in the past gives
                // false, and premium true with no expiry also gives false.
                if (premium && expiryTs != null) {
                    val now = Timestamp.now().toDate()
                    val expiryDate = expiryTs.toDate()
                    callback(now.before(expiryDate))
                } else {
                    callback(false)
                }
            }
            15 -> {
                val activity = target as PainelAdminActivity
                val doc = p1 as DocumentSnapshot
                // A missing role defaults to "user", so a document without a role is denied
                // access.
                val userRole = (doc["data"] as? Map<*, *>)?.get("role") as? String ?: "user"

                if (userRole != "admin") {
                    Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show()
                    activity.finish()
                    // Returning before the binding block means a non-admin never sees the cards or
                    // gets their click listeners.
                    return Unit
                }
                with(activity.binding) {
                    cardUsuarios.visibility = View.VISIBLE
                    cardGerenciarUsuarios.visibility = View.VISIBLE
                    cardUploadContent.visibility = View.VISIBLE
                    cardGerenciarConteudos.visibility = View.VISIBLE
                    cardGerenciarCategorias.visibility = View.VISIBLE
                    cardGerenciarCanais.visibility = View.VISIBLE
                    cardGerenciarCategoriasCanais.visibility = View.VISIBLE
                    cardChatRooms.visibility = View.VISIBLE
                    cardAppUpdate.visibility = View.VISIBLE
                    cardFinanceiro.visibility = View.VISIBLE

                    // Each card gets its own listener index from 0 to 9, and no two cards share an
                    // index.
                    cardUsuarios.setOnClickListener(PainelAdminNavListener(activity, 3))
                    cardGerenciarCategorias.setOnClickListener(PainelAdminNavListener(activity, 4))
                    cardGerenciarCanais.setOnClickListener(PainelAdminNavListener(activity, 5))
                    cardGerenciarCategoriasCanais.setOnClickListener(PainelAdminNavListener(activity, 6))
                    cardChatRooms.setOnClickListener(PainelAdminNavListener(activity, 7))
                    cardGerenciarUsuarios.setOnClickListener(PainelAdminNavListener(activity, 8))
                    cardUploadContent.setOnClickListener(PainelAdminNavListener(activity, 9))
                    cardGerenciarConteudos.setOnClickListener(PainelAdminNavListener(activity, 0))
                    cardAppUpdate.setOnClickListener(PainelAdminNavListener(activity, 1))
                    cardFinanceiro.setOnClickListener(PainelAdminNavListener(activity, 2))
                }
            }
            16 -> {
                val holder = target as ReferralViewHolder
                val uid = p1 as String
                // The lookup finishes asynchronously, so by then the holder may no longer be
                // bound; NO_POSITION skips the text update in that case.
                if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    holder.referredView.text = "Indicado: $uid"
                }
            }
            17 -> {
                val activity = target as RegisterActivity
                val voidResult = p1 as Void?
                val intent = Intent(activity, InicioActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                activity.startActivity(intent)
            }
            18 -> {
                val activity = target as SearchActivity
                val results = p1 as List<ContentItem>?
                if (results != null) {
                    activity.results = results
                    // The map is rebuilt from scratch: items with null or empty genres get no
                    // entry, and when two items share a tmdbId the later one's genres win.
                    activity.selectedItems.clear()
                    for (content in results) {
                        val genres = content.genres
                        if (genres.isNullOrEmpty()) continue
                        activity.selectedItems[content.tmdbId] = genres
                    }
                    // The screen refresh is posted to the UI thread, because views must be updated
                    // there.
                    activity.runOnUiThread(SearchScreenRunnable(activity, 1))
                }
            }
            19 -> {
                val activity = target as DownloadsActivity
                val item = p1 as DownloadItem
                val videoUrl = item.videoUrl
                // Items without a video URL are ignored silently and start no player.
                if (videoUrl != null) {
                    val intent = Intent(activity, PlayerExoActivity::class.java).apply {
                        putExtra("videoUrl", videoUrl)
                        // Any type other than "episode", including null, is passed as "movie".
                        putExtra("content_type", if (item.type == "episode") "episode" else "movie")
                        // The tmdbId, season and episode extras are added only when non-null and
                        // are converted with toInt; the title and poster extras are always put,
                        // even when null.
                        item.tmdbId?.let { putExtra("tmdbId", it.toInt()) }
                        putExtra("title", item.title)
                        putExtra("posterPath", item.posterPath)
                        item.season?.let { putExtra("season", it.toInt()) }
                        item.episode?.let { putExtra("episode", it.toInt()) }
                    }
                    activity.startActivity(intent)
                }
            }
            20 -> {
                val activity = target as DownloadsSeriesDetailActivity
                val item = p1 as DownloadItem
                val videoUrl = item.videoUrl
                if (videoUrl != null) {
                    val intent = Intent(activity, PlayerExoActivity::class.java).apply {
                        putExtra("videoUrl", videoUrl)
                        // This branch takes the tmdbId from the activity instead of the item,
                        // sends 0 for a missing season or episode, and adds neither content_type
                        // nor title.
                        putExtra("tmdbId", activity.tmdbId)
                        putExtra("posterPath", item.posterPath)
                        putExtra("season", item.season ?: 0)
                        putExtra("episode", item.episode ?: 0)
                    }
                    activity.startActivity(intent)
                }
            }
            21 -> {
                val callback = target as ChatListCallback
                // The Void result is ignored and the callback always receives true; kind 22 is
                // identical.
                val nada = p1 as Void?
                callback.invoke(true)
            }
            22 -> {
                val callback = target as ChatListCallback
                val voidObj = p1 as Void?
                callback.invoke(true)
            }
            23 -> {
                val callback = target as CommentCallback
                val voidResult = p1 as Void?
                callback.invoke(true, null)
            }
            24 -> {
                val callback = target as LikeUpdateCallback
                // The first argument is always true, and the Boolean result is forwarded as the
                // second argument unchanged, null included; kind 25 is identical.
                val result = p1 as Boolean?
                callback.invoke(true, result)
            }
            25 -> {
                val callback = target as LikeUpdateCallback
                val result = p1 as Boolean?
                callback.invoke(true, result)
            }
            26 -> {
                val callback = target as FeedUpdateCallback
                // The success flag is true and the second argument null, whatever the completion
                // produced.
                val nada = p1 as Void?
                callback.invoke(true, null)
            }
            27 -> {
                val callback = target as CommentCallback
                val voidResult = p1 as Void?
                callback.invoke(true, null)
            }
            28 -> {
                val callback = target as FeedUpdateCallback
                // The created document reference is dropped; the callback only learns that the
                // write finished.
                val docRef = p1 as DocumentReference?
                callback.invoke(true, null)
            }
            else -> {
                val callback = target as (List<AdminUser>, DocumentSnapshot?) -> Any?
                val snapshot = p1 as QuerySnapshot
                val users = mutableListOf<AdminUser>()
                val iterator = snapshot.documents.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    // Documents without a "data" map are skipped entirely and produce no
                    // AdminUser.
                    val data = item["data"] as? Map<*, *> ?: continue
                    // Each field falls back to a default: uid to the document id, nome to "(sem
                    // nome)", email to the empty string and the flags to false. The expiry and
                    // creation values accept either a Firestore Timestamp, turned into epoch
                    // milliseconds, or any Number, turned with toLong so a Double such as 12.9
                    // becomes 12; any other type gives null.
                    val adminUser = AdminUser(
                        uid = data["uid"] as? String ?: item.id,
                        nome = data["nome"] as? String ?: "(sem nome)",
                        email = data["email"] as? String ?: "",
                        premium = data["premium"] as? Boolean ?: false,
                        blocked = data["blocked"] as? Boolean ?: false,
                        disabled = data["disabled"] as? Boolean ?: false,
                        premiumUntilMillis = when (val value = data["premium_expiry"]) {
                            is Timestamp -> value.toDate().time
                            is Number -> value.toLong()
                            else -> null
                        },
                        createdAtMillis = when (val value = data["createdAt"]) {
                            is Timestamp -> value.toDate().time
                            is Number -> value.toLong()
                            else -> null
                        },
                        referralCode = (data["referral"] as? Map<*, *>)?.get("code") as? String,
                        appVersion = data["app_version"] as? String,
                        appVersionCode = (data["app_version_code"] as? Number)?.toLong()
                    )
                    users += adminUser
                }
                // The last document comes from all documents, skipped ones included, and is null
                // when the snapshot is empty.
                callback.invoke(users, snapshot.documents.lastOrNull())
            }
        }
        // Every branch except kinds 1 to 3 ends here, kind 15's early return also yields Unit, and
        // callers get no result from them.
        return Unit
    }
}
