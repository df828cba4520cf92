/*
 * Routes many unrelated callbacks through one function object: the integer kind picks a branch,
 * and that branch casts owner, extra and the argument p1 to the types it needs. Most branches read
 * the "data" map of a Firestore DocumentSnapshot to decide on ads, premium state, referral
 * eligibility or admin rights, then write flags on the owning activity and update its views. Other
 * branches chain more Firestore writes, push lists into adapters, or hand work to ActivityTask on
 * the UI thread or on a new thread. If the runtime types of owner, extra or p1 do not match what
 * the kind expects, a ClassCastException is thrown. Every path returns Unit.
 */
package app.callbacks2

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.chat.AdminUser
import app.chat.ChatMessage
import app.chat.MarkDeliveredTransaction
import app.chat.MarkReadTransaction
import app.downloads.ui.DownloadItem
import app.downloads.ui.DownloadStore
import app.downloads.ui.DownloadsUiTask
import app.media.InterstitialAdGate
import app.media.NativeAdPool
import app.media.RewardedAdGate
import app.tasks2.ActivityTask
import app.ui2.ContentAdapter3
import app.ui2.Pedido as OrderItem
import app.base.Action
import app.view.MultiTypeHolder
import app.callbacks2.CanaisLoadCallback as ChannelCallback2
import app.callbacks2.SuccessDispatcher as SuccessListener
import callbacks.ChatCallback
import com.google.android.material.snackbar.Snackbar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.ChannelAdminActivity
import com.valnoria.iptvmax.ChatListActivity
import com.valnoria.iptvmax.ChatRoomActivity
import com.valnoria.iptvmax.DetalhesCanaisActivity
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.MyReportsActivity
import com.valnoria.iptvmax.PairingAcceptActivity
import com.valnoria.iptvmax.PlayerChannelActivity
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.SeriesActivity
import com.valnoria.iptvmax.UserAdminActivity
import com.valnoria.iptvmax.downloads.DownloadsActivity
import com.valnoria.iptvmax.model.CanalCategoria
import com.valnoria.iptvmax.model.ChannelCategory
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * kind is fixed at construction and selects the branch on each invoke. owner is usually the
 * activity to update and extra a view, callback or value that the branch needs. Kind 18 and the
 * else branch swap these roles: owner holds the catalog set or the download list, and extra holds
 * the activity.
 */
class CallbackDispatcher(
    val kind: Int,
    val owner: Any?,
    val extra: Any?,
) : (Any?) -> Any {
    /**
     * Reorders the arguments so that owner is the activity and extra is the AdView, which matches
     * the casts in the ad branches such as 0, 7, 8, 13, 15 and 26.
     */
    constructor(view: AdView, activity: AppCompatActivity, kind: Int) : this(kind, activity, view)

    /**
     * Kinds 6, 10, 11 and 16 leave the when without returning and reach the final return Unit. Any
     * kind not listed, including negative values, falls into the else branch, which treats owner
     * as a download list and extra as the activity.
     */
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val activity = owner as CanaisActivity
                val adView = extra as AdView
                val snapshot = p1 as DocumentSnapshot
                // A missing snapshot, a data field that is not a map, or a premium value that is
                // not a Boolean all count as not premium, so ads are the default.
                val premium =
                    (snapshot.get("data") as? Map<String, Any?>)?.get("premium") as? Boolean
                        ?: false
                // The adult flag is read from the same data map, and it also defaults to false
                // when absent.
                activity.premiumEnabled = premium
                val adultConfirmed =
                    (snapshot.get("data") as? Map<String, Any?>)?.get("adult_confirmed") as? Boolean
                        ?: false
                activity.adultContentEnabled = adultConfirmed
                // Only non-premium users get the banner made visible and loaded. For premium users
                // the banner's visibility is not touched at all.
                if (!premium) {
                    adView.visibility = View.VISIBLE
                    val adRequest = AdRequest.Builder().build()
                    adView.loadAd(adRequest)
                }
                return Unit
            }

            1 -> {
                val activity = owner as CanaisActivity
                val task = extra as Task<*>
                val snapshot = p1 as DocumentSnapshot
                // categoriesData is expected to be a list of maps. If the field is absent or is
                // not a list, categories stays empty.
                val raw = snapshot.get("categoriesData")
                var categories: List<ChannelCategory> = emptyList()
                if (raw != null) {
                    val list = raw as? List<*>
                    if (list != null) {
                        val out = ArrayList<ChannelCategory>()
                        categories = out
                        var idx = 0
                        for (item in list) {
                            // Entries that are not maps or have no String id are skipped. A
                            // missing name falls back to the id, and isAdult falls back to the
                            // older adult key and then to false. For example, {id:"x", adult:true}
                            // becomes ChannelCategory("x", "x", true).
                            val map = item as? Map<*, *> ?: continue
                            val id = map["id"] as? String ?: continue
                            val name = map["name"] as? String ?: id
                            val isAdult = map["isAdult"] as? Boolean
                                ?: (map["adult"] as? Boolean ?: false)
                            out.add(ChannelCategory(id, name, isAdult))
                            // Only the first five parsed categories are logged, so large lists do
                            // not flood the log. idx counts only the entries that were kept.
                            if (idx < 5) {
                                Log.d("CanaisActivityLog", "category[\$idx]: id=\$id, name=\$name, adult=\$isAdult")
                            }
                            idx++
                        }
                        Log.d(
                            "CanaisActivityLog",
                            "parseCategories: result \${out.size} categorias (adultas=\${out.count { it.isAdult }})"
                        )
                    }
                }
                // Assigned even when the list is empty, so an unreadable field replaces any
                // categories held before.
                activity.categories = categories
                Log.d(
                    "CanaisActivityLog",
                    "Categorias carregadas: \${categorias.size}"
                )
                // The listeners are attached only after categories have been assigned. Success
                // goes through CanaisLoadCallback kind 0, wrapped in SuccessDispatcher kind 7.
                // Failure goes to CanaisFailureListener kind 0.
                val wrappedCallback = ChannelCallback2(activity, 0)
                task.addOnSuccessListener(SuccessListener(wrappedCallback, 7))
                    .addOnFailureListener(CanaisFailureListener(activity, 0))
                return Unit
            }

            2 -> {
                val activity = owner as ChannelAdminActivity
                val callback = extra as Action
                val snapshot = p1 as DocumentSnapshot
                // Parses with the same skip and fallback rules as kind 1, but builds
                // CanalCategoria and writes no logs.
                val raw = snapshot.get("categoriesData")
                val list = ArrayList<CanalCategoria>()
                val items = raw as? List<*>
                if (items != null) {
                    for (item in items) {
                        val map = item as? Map<*, *> ?: continue
                        val id = map["id"] as? String ?: continue
                        val name = map["name"] as? String ?: id
                        val isAdult = map["isAdult"] as? Boolean
                            ?: (map["adult"] as? Boolean ?: false)
                        list.add(CanalCategoria(id, name, isAdult))
                    }
                }
                activity.categories = list
                // The follow-up action runs only after the new list has been stored on the
                // activity.
                callback.invoke()
                return Unit
            }

            3 -> {
                val activity = owner as ChannelAdminActivity
                // The action is nullable, so the confirmation toast still shows when no follow-up
                // is given.
                val onSuccess = extra as (() -> Any?)?
                Toast.makeText(activity, "Categorias salvas!", Toast.LENGTH_SHORT).show()
                onSuccess?.invoke()
                return Unit
            }

            4 -> {
                val activity = owner as ChatListActivity
                val fab = extra as FloatingActionButton
                val loading = p1 as Boolean
                // The flag is written first and then read back, so the FAB is visible exactly
                // while loading is true and gone otherwise.
                activity.isLoading = loading
                fab.visibility =
                    if (activity.isLoading) View.VISIBLE else View.GONE
                return Unit
            }

            5 -> {
                val activity = owner as ChatRoomActivity
                // A null uid limits the branch to refreshing the list. No delivered or read marks
                // are written.
                val currentUid = extra as String?
                val messages = p1 as List<ChatMessage>
                val TAG = activity.logTag
                val repository = activity.messageRepository
                Log.d(TAG, "listenMessages callback: size=\${msgs.size}")
                activity.adapter.items = messages
                activity.adapter.notifyDataSetChanged()
                // Scrolls to the newest message, which is the last index of the list just
                // assigned.
                activity.recyclerView.scrollToPosition(activity.adapter.items.size - 1)
                if (currentUid != null) {
                    var wroteDelivered = 0
                    var wroteRead = 0

                    // The user's own messages are skipped. For each other message, a delivered or
                    // read transaction starts at most once per activity, because
                    // pendingUserIds.add and loadedUserIds.add return true only the first time an
                    // id is added. Repeated snapshot callbacks therefore do not start duplicate
                    // transactions.
                    messages.forEach { m ->
                        val isMine = m.senderUid == currentUid
                        if (isMine) return@forEach

                        // A message counts as undelivered to this user while its deliveredTo
                        // collection does not contain the current uid.
                        if (!m.deliveredTo.contains(currentUid)) {
                            if (activity.pendingUserIds.add(m.id)) {
                                wroteDelivered++
                                Log.v(TAG, "mark deliver pending: msg=\${m.id}")
                                val roomId = activity.roomId
                                Log.d(
                                    repository.logTag,
                                    "markMessageDelivered: roomId=$roomId messageId=${m.id} uid=$currentUid"
                                )
                                // Points at rooms/{roomId}/messages/{messageId}. The transaction
                                // object receives the reference, the uid and the repository it
                                // needs.
                                val reference = repository.rooms.document(roomId)
                                    .collection("messages").document(m.id)
                                repository.firestore.runTransaction(
                                    MarkDeliveredTransaction(reference, currentUid, repository)
                                )
                            }
                        }

                        // A missing readBy entry for this uid means the message is still unread
                        // for this user.
                        if (m.readBy[currentUid] == null) {
                            if (activity.loadedUserIds.add(m.id)) {
                                wroteRead++
                                Log.v(TAG, "mark read pending: msg=\${m.id}")
                                val roomId = activity.roomId
                                val reference = repository.rooms.document(roomId)
                                    .collection("messages").document(m.id)
                                Log.d(
                                    repository.logTag,
                                    "markMessageRead: roomId=$roomId messageId=${m.id} uid=$currentUid"
                                )
                                repository.firestore.runTransaction(
                                    MarkReadTransaction(reference, currentUid, repository)
                                )
                            }
                        }
                    }

                    // The summary is logged only when at least one transaction was started in this
                    // pass.
                    if (wroteDelivered > 0 || wroteRead > 0) {
                        Log.d(TAG, "writes: delivered=\$deliveredCount read=\$readCount")
                    }
                }
                return Unit
            }

            6 -> {
                val tv = owner as TextView
                val original = extra as String?
                val nome = p1 as String
                // Joins the name, two spaces and the extra text. A null extra is printed as the
                // text "null" by the string template.
                tv.text = "$nome  $original"
            }

            7 -> {
                val activity = owner as DetalhesCanaisActivity
                val adView = extra as AdView
                val snapshot = p1 as DocumentSnapshot
                val premium =
                    (snapshot.get("data") as? Map<String, Any?>)?.get("premium") as? Boolean
                        ?: false
                // The premium value is stored into adsEnabled exactly as it was read.
                // updatePlayButton then runs in both the premium and the non-premium case.
                activity.adsEnabled = premium
                if (!premium) {
                    adView.visibility = View.VISIBLE
                    adView.loadAd(AdRequest.Builder().build())
                } else {
                    adView.visibility = View.GONE
                }
                activity.updatePlayButton()
                return Unit
            }

            8 -> {
                val activity = owner as DetalhesFilmeActivity
                val adView = extra as AdView
                val snapshot = p1 as DocumentSnapshot
                val premium =
                    (snapshot.get("data") as? Map<String, Any?>)?.get("premium") as? Boolean
                // premium stays nullable here, so only an explicit true hides the banner. A null
                // or false value preloads a rewarded ad and shows the banner.
                if (premium != true) {
                    RewardedAdGate.getInstance(activity).loadAd()
                    adView.visibility = View.VISIBLE
                    adView.loadAd(AdRequest.Builder().build())
                } else {
                    adView.visibility = View.GONE
                }
                return Unit
            }

            9 -> {
                val activity = owner as DetalhesFilmeActivity
                val dialog = extra as AlertDialog
                val success = p1 as Boolean
                // The dialog is dismissed only on success. On failure it stays open so the report
                // can be sent again.
                if (success) {
                    Toast.makeText(activity, "Obrigado pelo reporte!", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                } else {
                    Toast.makeText(
                        activity,
                        "Falha ao enviar. Tente novamente.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return Unit
            }

            10 -> {
                val activity = owner as DetalhesFilmeActivity
                val recyclerView = extra as RecyclerView
                val castList = p1 as List<*>
                // Does not touch the RecyclerView here. It posts ActivityTask kind 4, carrying the
                // cast list and the view, to the UI thread.
                activity.runOnUiThread(ActivityTask(activity, 4, castList, recyclerView))
            }

            11 -> {
                val activity = owner as DetalhesSeriesActivity
                val recyclerView = extra as RecyclerView
                val castList = p1 as List<*>
                // Does the same as kind 10 for series, using ActivityTask kind 6.
                activity.runOnUiThread(ActivityTask(activity, 6, castList, recyclerView))
            }

            12 -> {
                val activity = owner as DetalhesSeriesActivity
                val dialog = extra as AlertDialog
                val success = p1 as Boolean
                // Same pattern as kind 9: on success it thanks the user and closes the dialog, and
                // on failure it keeps the dialog open.
                if (success) {
                    Toast.makeText(
                        activity,
                        "Reporte do episódio enviado. Obrigado!",
                        Toast.LENGTH_SHORT
                    ).show()
                    dialog.dismiss()
                } else {
                    Toast.makeText(activity, "Falha ao enviar reporte.", Toast.LENGTH_SHORT).show()
                }
                return Unit
            }

            13 -> {
                val activity = owner as DetalhesSeriesActivity
                val adView = extra as AdView
                val snapshot = p1 as DocumentSnapshot
                val premium = (snapshot.get("data") as? Map<String, Any?>)?.get("premium") as? Boolean
                    ?: false
                // The premium result is stored in isLoggedIn, and the check below reads it back
                // from there.
                activity.isLoggedIn = premium
                Log.d("DetalhesSeriesLog", "Usuário premium? $premium")
                if (!activity.isLoggedIn) {
                    Log.d("DetalhesSeriesLog", "Carregando anúncios (usuário NÃO premium)")
                    // Non-premium users get an interstitial and a rewarded ad preloaded, as well
                    // as the banner.
                    InterstitialAdGate.getInstance(activity).loadAd()
                    RewardedAdGate.getInstance(activity).loadAd()
                    adView.visibility = View.VISIBLE
                    adView.loadAd(AdRequest.Builder().build())
                } else {
                    // Usuário premium: não exibe anúncios
                    Log.d("DetalhesSeriesLog", "Usuário premium: não exibe anúncios")
                    adView.visibility = View.GONE
                }
                return Unit
            }

            14 -> {
                val activity = owner as FeedActivity
                val fab = extra as FloatingActionButton
                val snapshot = p1 as DocumentSnapshot
                val data = snapshot.get("data") as? Map<String, Any?>
                // The user counts as admin if any one of three fields says so: admin is true, role
                // equals "admin", or the roles list contains "admin". For example, roles
                // ["editor","admin"] is enough on its own.
                val isAdmin = (data?.get("admin") as? Boolean) == true ||
                        (data?.get("role") as? String == "admin") ||
                        (data?.get("roles") as? List<*>)?.contains("admin") == true

                // Post actions in the adapter are switched on or off together with the FAB.
                activity.adapter.showActions = isAdmin
                fab.visibility = if (isAdmin) View.VISIBLE else View.GONE
                if (isAdmin) {
                    // The composer click listener is set only for admins. For non-admins the
                    // listener is neither set nor cleared.
                    activity.binding.postButton.setOnClickListener { activity.openComposer() }
                }
                return Unit
            }

            15 -> {
                val activity = owner as FilmesActivity
                val adView = extra as AdView
                val snapshot = p1 as DocumentSnapshot
                val premium =
                    (snapshot.get("data") as? Map<String, Any?>)?.get("premium") as? Boolean
                if (premium != true) {
                    adView.visibility = View.VISIBLE
                    val adRequest = AdRequest.Builder().build()
                    adView.loadAd(adRequest)
                    // Two native ads are prefetched, and the adapter is switched to showing ads
                    // with adInterval 10. For premium users the adapter is not changed.
                    NativeAdPool.getInstance(activity).prefetch(2)
                    val adapter = activity.adapter
                    adapter.showAds = true
                    adapter.adInterval = 10
                }
                return Unit
            }

            16 -> {
                val activity = owner as InicioActivity
                val contentAdapter = extra as MultiTypeHolder
                // p1 is only checked to be a list or null. ActivityRefreshTask kind 0 receives
                // just the adapter and runs on the UI thread.
                p1 as List<*>?
                activity.runOnUiThread(ActivityRefreshTask(contentAdapter, 0))
            }

            17 -> {
                val ctx = owner as Context
                val imageView = extra as ImageView
                val posterPath = p1 as String?
                // Monta a URL completa
                val posterUrl = if (!posterPath.isNullOrEmpty()) {
                    "https://image.tmdb.org/t/p/w780$posterPath"
                } else {
                    // A null or empty path gives null instead of a bare base URL. That null is
                    // still passed to ActivityTask kind 9.
                    null
                }
                (ctx as? Activity)?.runOnUiThread(
                    ActivityTask(
                        posterUrl,
                        9,
                        ctx,
                        imageView
                    )
                )
                // When the context is not an Activity, the safe cast yields null and no task is
                // posted.
                return Unit
            }

            18 -> {
                // The catalog holds Pair(mediaType, contentId) keys, which are compared with the
                // keys built below.
                val catalog = owner as Set<*>
                val activity = extra as ManageOrdersActivity
                val snapshot = p1 as DocumentSnapshot
                // Entries that are not maps are dropped here. Because this same list is written
                // back below, those entries are not part of the saved document.
                val rawList = (snapshot.get("data") as? List<*>)
                    ?.mapNotNull { it as? Map<String, Any?> }
                    ?.toMutableList()
                    ?: mutableListOf()  // <-- Aqui garantimos que não é nulo

                var any = false
                // IntRef gives a mutable counter that the lambda can increment and that
                // ChatCallback kind 6 later receives.
                val movedCount = Ref.IntRef()
                val newlyAdded = mutableSetOf<Pair<String, Int>>()

                rawList.forEachIndexed { idx, item ->
                    val mediaType = (item["mediaType"] as? String)?.lowercase(Locale.getDefault())
                    val contentId = (item["contentId"] as? Number)?.toInt()
                    val status = (item["status"] as? String)?.lowercase(Locale.getDefault())
                    // The key is built only when both fields are present. For example,
                    // {mediaType:"Movie", contentId:42.0, status:"Pendente"} gives key ("movie",
                    // 42) and status "pendente". Lower-casing uses the default locale.
                    val key = if (mediaType != null && contentId != null) mediaType to contentId else null

                    // Match pedido pendente com catálogo
                    if (key != null && status == "pendente" && key in catalog) {
                        any = true
                        val updated = item.toMutableMap()
                        updated["status"] = "adicionado"
                        updated.remove("denialReason")
                        // Replacing an element by index leaves the list's size unchanged while
                        // forEachIndexed walks it. The matched order becomes "adicionado" and
                        // loses its denialReason.
                        rawList[idx] = updated
                        movedCount.element++
                        newlyAdded.add(key)
                    }
                }

                // With no match, nothing is written. The refresh spinner stops and the sync button
                // is enabled again. A duration of 0 is Snackbar.LENGTH_LONG.
                if (!any) {
                    // Nenhum match: desbloqueia UI e segue
                    activity.swipe.isRefreshing = false
                    activity.buttonSync.isEnabled = true
                    Snackbar.make(
                        activity.recycler,
                        "Nenhum pedido pendente corresponde ao catálogo.",
                        0
                    ).show()
                } else {
                    // Atualiza 'pedidos/all' com a nova lista
                    val task = activity.firestore.collection("pedidos").document("all")
                        .set(mapOf("data" to rawList))
                    // The whole list, including entries that did not change, overwrites
                    // pedidos/all under the key data. On success, ChatCallback kind 6 receives the
                    // count and the keys through SuccessCallbackRouter kind 23. Failure goes to
                    // ManageOrdersFailureListener kind 5.
                    val successCallbackRouter = ChatCallback(activity, 6, movedCount, newlyAdded)
                    task.addOnSuccessListener(SuccessCallbackRouter(successCallbackRouter, 23))
                        .addOnFailureListener(ManageOrdersFailureListener(activity, 5))
                }
                return Unit
            }

            19 -> {
                val activity = owner as MyOrdersActivity
                val orderItem = extra as OrderItem
                // The Boolean result is only type-checked. The row is refreshed whether it is true
                // or false.
                p1 as Boolean
                val adapter = activity.adapter
                val orderId = orderItem.orderId
                // If the order id was not in boostingIds, remove returns false and the branch
                // returns without refreshing anything. Otherwise the id is removed and its row is
                // found by orderId.
                val entryIndex = if (adapter.boostingIds.remove(orderId)) {
                    (adapter.primaryData as List<OrderItem>).indexOfFirst { it.orderId == orderId }
                } else {
                    return Unit
                }

                // A row that cannot be found (index -1) falls back to a full refresh of the data
                // set.
                if (entryIndex >= 0) {
                    adapter.notifyItemChanged(entryIndex)
                } else {
                    adapter.notifyDataSetChanged()
                }
                return Unit
            }

            20 -> {
                val activity = owner as MyReportsActivity
                val uid = extra as String?
                val snapshot = p1 as DocumentSnapshot
                val dataList = (snapshot.get("data") as? List<*>)
                    ?.mapNotNull { it as? Map<String, Any?> }
                    .orEmpty()
                val all: List<ContentReport> =
                    dataList.mapNotNull { m ->
                        try {
                            // Only id is required. The other fields default to an empty string,
                            // 0L, "pendente" or null. Any exception while building an entry drops
                            // just that entry.
                            val id = m["id"] as? String ?: return@mapNotNull null
                            ContentReport(
                                id = id,
                                tipo = m["tipo"] as? String ?: "",
                                mediaType = m["mediaType"] as? String ?: "",
                                contentId = (m["contentId"] as? Number)?.toLong() ?: 0L,
                                descricao = m["descricao"] as? String ?: "",
                                reporterId = m["reporterId"] as? String ?: "",
                                createdAt = (m["createdAt"] as? Number)?.toLong() ?: 0L,
                                status = m["status"] as? String ?: "pendente",
                                adminNote = m["adminNote"] as? String,
                                season = (m["season"] as? Number)?.toInt(),
                                episode = (m["episode"] as? Number)?.toInt()
                            )
                        } catch (_: Exception) { null }
                    }

                // Keeps only this user's reports, newest createdAt first. reporterId is never
                // null, so a null uid matches nothing and gives an empty list.
                val mine = all.filter { it.reporterId == uid }
                    .sortedByDescending { it.createdAt }

                // atualiza lista no adapter
                (activity.adapter.value as ContentAdapter3).submitList(mine)
                // The loading state is cleared only after the new list has been submitted.
                activity.setLoading(false)
                return Unit
            }

            21 -> {
                val activity = owner as PairingAcceptActivity
                val code = extra as String?
                val p1 = p1 as GetTokenResult
                val idToken = p1.token
                Log.d("PAIR", "confirm(): got ID token?=${!idToken.isNullOrBlank()} length=${idToken?.length ?: 0}")
                // A null or blank token stops here with the failure code, and the pairing call is
                // not made.
                if (idToken.isNullOrBlank()) {
                    activity.showFailure("missing_id_token")
                } else {
                    // The pairing call runs on a new thread through ActivityTask kind 13, with the
                    // token and the pairing code.
                    Thread(ActivityTask(activity, 13, idToken, code)).start()
                }
                return Unit
            }

            22 -> {
                val activity = owner as PlayerChannelActivity
                val onReady = extra as CastStateCallback
                val snapshot = p1 as DocumentSnapshot
                // A referral counts only if referredBy is non-empty after trimming and bonusGiven
                // is not true. For example, " abc " with no referral map gives eligible true,
                // while bonusGiven true gives false.
                val referredBy =
                    ((snapshot.get("data") as? Map<String, Any?>)?.get("referredBy") as? String)?.trim()
                val refApplied = !referredBy.isNullOrEmpty()
                val bonusGiven =
                    ((snapshot.get("data") as? Map<String, Any?>)?.get("referral") as? Map<String, Any?>)
                        ?.get("bonusGiven") as? Boolean == true
                activity.referralEligible = refApplied && !bonusGiven
                // Watch tracking is switched on whatever the referral outcome is.
                activity.watchTrackingEnabled = true
                Log.d(
                    activity.logTag,
                    "[watch] referralEligible=${activity.referralEligible} (referredBy=$referredBy, bonusGiven=$bonusGiven)"
                )
                // onReady runs only after both flags are set, so it sees the final values.
                onReady.invoke()
                return Unit
            }

            23 -> {
                val activity = owner as PlayerChannelActivity
                val addView = extra as View?
                val connected = p1 as Boolean
                val TAG = activity.logTag
                Log.d(TAG, "onSessionChange: connected=$connected")
                if (connected) {
                    Log.d(TAG, "onSessionChange: Pausando player local (Cast conectado)")
                    // The player is nullable. If it has not been created, the pause is skipped.
                    activity.player?.setPlayWhenReady(false)
                } else {
                    Log.d(TAG, "onSessionChange: Cast desconectado")
                    // The overlay view is nullable, and it is hidden only when Cast disconnects.
                    addView?.visibility = View.GONE
                }
                return Unit
            }

            24 -> {
                // Kinds 24 to 27 are handled in the private methods below. Each one returns Unit.
                return onCastSessionChange(p1)
            }

            25 -> {
                return onReferralChecked(p1)
            }

            26 -> {
                return onPremiumAdsChecked(p1)
            }

            27 -> {
                return filterUsers(p1)
            }

            else -> {
                // Renames downloads: when p1 is not blank, each item is stored again with p1 as
                // its title, and then DownloadsUiTask kind 1 refreshes the screen on the UI
                // thread. A null or blank p1 changes nothing.
                val items = owner as List<DownloadItem>
                val activity = extra as DownloadsActivity
                p1 as String?
                if (!p1.isNullOrBlank()) {
                    items.forEach { item ->
                        DownloadStore.update(activity, item.copy(title = p1))
                    }
                    activity.runOnUiThread(DownloadsUiTask(activity, 1))
                }
                return Unit
            }
        }
        // Reached by the branches that do not return inside the when: kinds 6, 10, 11 and 16.
        return Unit
    }

    /**
     * Mirrors kind 23 for PlayerExoActivity. Here extra must not be null, and on disconnect the
     * view is faded out instead of being hidden at once.
     */
    private fun onCastSessionChange(p1: Any?): Any {
        val activity = owner as PlayerExoActivity
        val view = extra as View
        val connected = p1 as Boolean
        val TAG = activity.logTag
        Log.d(TAG, "onSessionChange: connected=$connected")
        if (connected) {
            Log.d(TAG, "onSessionChange: Pausando player local (Cast conectado)")
            activity.player?.setPlayWhenReady(false)
        } else {
            Log.d(TAG, "onSessionChange: Cast desconectado")
            PlayerExoActivity.fadeOutView(view)
        }
        return Unit
    }

    /**
     * Uses the same eligibility rule as kind 22. This version sets referralChecked instead of
     * watchTrackingEnabled before calling onReady.
     */
    private fun onReferralChecked(p1: Any?): Any {
        val activity = owner as PlayerExoActivity
        val onReady = extra as WatchTickerAction
        val snapshot = p1 as DocumentSnapshot

        val referredBy = ((snapshot.get("data") as? Map<*, *>)?.get("referredBy") as? String)?.trim()
        val refApplied = !referredBy.isNullOrEmpty()
        val bonusGiven =
            ((snapshot.get("data") as? Map<*, *>)?.get("referral") as? Map<*, *>)
                ?.get("bonusGiven") as? Boolean == true

        activity.referralEligible = refApplied && !bonusGiven
        activity.referralChecked = true
        val tag = activity.logTag
        Log.d(
            tag,
            "[watch] referralEligible=${activity.referralEligible} (referredBy=$referredBy, bonusGiven=$bonusGiven)"
        )

        onReady.invoke()
        return Unit
    }

    /**
     * Does the same as kind 15 for SeriesActivity: two native ads are prefetched and ads are
     * enabled with interval 10. Premium users are left unchanged.
     */
    private fun onPremiumAdsChecked(p1: Any?): Any {
        val adView = extra as AdView
        val activity = owner as SeriesActivity
        val snapshot = p1 as DocumentSnapshot

        val premium = (snapshot.get("data") as? Map<String, Any?>)?.get("premium") as? Boolean
        if (premium != true) {
            adView.visibility = View.VISIBLE
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            NativeAdPool.getInstance(activity).prefetch(2)
            val adapter = activity.adapter
            adapter.showAds = true
            adapter.adInterval = 10
        }
        return Unit
    }

    /**
     * Sorts the AdminUser list by the activity's sortOrder, stores the full sorted list in items,
     * and marks loading as complete. It then shows only the users that match q and, when the chip
     * is checked, only premium users.
     */
    private fun filterUsers(p1: Any?): Any {
        val activity = owner as UserAdminActivity
        val q = extra as String
        val filteredOutput = p1 as List<*>
        activity.setLoading(false)

        // Name and email are sorted case-insensitively. BY_PREMIUM sorts descending, so users with
        // premium true come first because false sorts before true.
        val sortedList = when (activity.sortOrder) {
            UserAdminActivity.SortOrder.BY_NAME ->
                filteredOutput.sortedBy { (it as AdminUser).nome.lowercase() }

            UserAdminActivity.SortOrder.BY_EMAIL ->
                filteredOutput.sortedBy { (it as AdminUser).email.lowercase() }

            UserAdminActivity.SortOrder.BY_PREMIUM ->
                filteredOutput.sortedByDescending { (it as AdminUser).premium }
        }
        activity.items = sortedList as List<AdminUser> // Salva todos os usuários completos (já ordenados!)
        // Both flags are set because this result holds every user, and no further pages are
        // expected.
        activity.isFetching = true
        activity.allLoaded = true
        val premiumChecked = activity.binding.filterChip.isChecked
        var filteredList = ArrayList<Any?>()
        val iterator = activity.items.iterator()
        while (iterator.hasNext()) {
            val user = iterator.next() as AdminUser
            // q is compared with ignoreCase false against the lowercased name and email. For
            // example, "ana" matches "Ana Silva", and an empty q matches every user.
            if (user.nome.lowercase().contains(q, false) || user.email.lowercase()
                    .contains(q, false)
            ) {
                filteredList.add(user)
            }
        }
        // The premium chip narrows the text matches further. The stored items list keeps everyone.
        if (premiumChecked) {
            filteredList = filteredList.filterTo(ArrayList<Any?>(), { (it as AdminUser).premium })
        }
        // Only the filtered list is displayed, while activity.items still holds the full sorted
        // list for later filtering.
        activity.showItems(filteredList)
        return Unit
    }

}
