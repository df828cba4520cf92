/*
 * Turns the results of Firestore reads, token checks and URL signing into screen updates for
 * channel details, movie playback, the home catalog, the profile and comment deletion. One invoke
 * method receives each asynchronous result. It uses the integer branch to cast the five stored
 * slots to the objects that branch needs, then updates views, writes preferences or starts
 * follow-up Firestore work. The slots are positional, so whichever constructor filled them must
 * match the branch that reads them. Several branches hand work on to further callbacks, such as a
 * favorites subcollection query, a batch commit or a main-thread token update.
 */
package app.callbacks2

import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.valnoria.iptvmax.DetalhesCanaisActivity
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.Channel
import app.view.MultiTypeHolder
import app.ui.listeners.ClickDispatcher
import app.media.TokenManager
import app.media.TokenManager2
import app.media.TokenUpdate
import app.media.CatalogItem
import app.chat.FeedRepository
import app.chat.ContentCache
import app.chat.ContentsLoader
import app.chat.CommentDeleteFailureListener
import app.ui2.CommentCallback
import app.ui2.ContentAdapter2
import app.cache.PostCache
import com.valnoria.iptvmax.model.ContentItem
import app.callbacks2.SuccessDispatcher2 as AdminSuccessListener
import app.callbacks2.SuccessDispatcher2 as SuccessListener2
import app.callbacks2.ProfileResultHandler as ProfileItemAction
import kotlin.jvm.internal.Ref
import kotlin.math.floor

// One callback class shared by several screens; `branch` selects which result is handled.
class SnapshotHandler(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val branch: Int
) : (Any?) -> Any {

    /**
     * Fills the slots for branch 5 in the order that branch reads them: comment id first, message
     * second, repository third, collection fourth, callback fifth.
     */
    constructor(
        repo: FeedRepository,
        feedRef: CollectionReference,
        commentDocId: String,
        message: String,
        callback: CommentCallback
    ) : this(commentDocId, message, repo, feedRef, callback, 5)

    /**
     * Fills the slots for branch 3; the adapter goes into the fourth slot and the feed list into
     * the fifth, the reverse of the parameter order.
     */
    constructor(
        activity: ProfileActivity,
        flagRef: Ref.BooleanRef,
        firebaseUser: FirebaseUser,
        feedList: ArrayList<Any?>,
        adapter: ContentAdapter2
    ) : this(activity, flagRef, firebaseUser, adapter, feedList, 3)

    /**
     * Takes the string key as its third argument and moves it into the first slot, leaving the
     * other slots in their given order.
     */
    constructor(
        second: Any?,
        third: Any?,
        first: String,
        fourth: Any?,
        fifth: Any?,
        branch: Int
    ) : this(first, second, third, fourth, fifth, branch)

    /**
     * Every branch casts the slots and the result without checks, so a constructor that does not
     * match the branch throws ClassCastException; only branch 0 catches errors, and only those
     * raised after its casts.
     */
    override fun invoke(result: Any?): Any {
        when (branch) {
            0 -> {
                val channelId = first as String
                val fallbackName = second as String?
                val fallbackLogo = (third as String?).orEmpty()
                val activity = fourth as DetalhesCanaisActivity
                val bundle = fifth as ArrayList<Any?>
                val snapshot = result as DocumentSnapshot

                try {
                    // A missing or non-list channelsData field becomes an empty list and non-map
                    // entries are dropped, so a malformed config ends in the not-found path
                    // instead of throwing.
                    val raw = snapshot.get("channelsData") as? List<*> ?: emptyList<Any?>()
                    val listaCanais = raw.mapNotNull { it as? Map<String, Any?> }

                    // The first entry whose id equals channelId wins; later entries with the same
                    // id are ignored.
                    val canalMap = listaCanais.firstOrNull { (it["id"] as? String) == channelId }

                    if (canalMap != null) {
                        val id = canalMap["id"] as? String ?: channelId
                        // The name falls back from the entry's name to the name passed in, and
                        // then to the channel id itself.
                        val name = canalMap["name"] as? String ?: fallbackName ?: channelId
                        var logo = canalMap["logoUrl"] as? String ?: ""
                        // The passed-in logo is used when logoUrl is missing, not a string or
                        // blank; it was made non-null by orEmpty above.
                        if (logo.isNullOrBlank()) logo = fallbackLogo

                        // Only the first non-null of the four keys is used, even when its type is
                        // unusable, which yields no URLs. For example, with streamUrls absent and
                        // urls = "a.m3u8, b.m3u8;\n", splitting on newline, comma and semicolon,
                        // trimming and dropping blanks gives two URLs.
                        val anyUrls =
                            canalMap["streamUrls"] ?: canalMap["urls"] ?: canalMap["streams"] ?: canalMap["stream"]
                        val streamUrls = when (anyUrls) {
                            is List<*> -> anyUrls.mapNotNull { it as? String }
                                .map { it.trim() }
                                .filter { it.isNotBlank() }
                            is String -> anyUrls.split('\n', ',', ';')
                                .map { it.trim() }
                                .filter { it.isNotBlank() }
                            else -> emptyList()
                        }

                        val categoryId = canalMap["categoryId"] as? String ?: ""
                        val categoryName = canalMap["categoryName"] as? String ?: ""
                        // Each flag tries the prefixed key and then the short key; premium
                        // defaults to false and availability to true.
                        val isPremium = canalMap["isPremium"] as? Boolean ?: (canalMap["premium"] as? Boolean ?: false)
                        val isAvailable = canalMap["isAvailable"] as? Boolean ?: (canalMap["available"] as? Boolean ?: true)

                        activity.channel = Channel(
                            id,
                            name,
                            logo,
                            streamUrls,
                            categoryId,
                            categoryName,
                            isPremium,
                            isAvailable
                        )
                        Log.d("DetalhesCanaisLog", "Canal resolvido por id. urls=${streamUrls.size}")
                        // The channel is assigned before bindChannel runs with the bundle, and the
                        // button listener is attached only after a successful lookup.
                        activity.bindChannel(bundle)
                        activity.binding.button.setOnClickListener(ClickDispatcher(activity, 8))
                    } else {
                        Log.w("DetalhesCanaisLog", "Canal id=$channelId não encontrado no config.")
                        Toast.makeText(activity, "Canal não encontrado", Toast.LENGTH_SHORT).show()
                        activity.finish()
                    }
                } catch (e: Exception) {
                    // Any exception while reading the entry or binding the screen ends the same
                    // way as a missing channel: a toast, then the activity closes.
                    Log.e("DetalhesCanaisLog", "Falha ao resolver canal: ${e.message}")
                    Toast.makeText(activity, "Canal não encontrado", Toast.LENGTH_SHORT).show()
                    activity.finish()
                }
            }
            1 -> {
                val tokenManager = second as TokenManager
                val activity = third as DetalhesFilmeActivity
                val videoUrl = first as String
                val view = fourth as MultiTypeHolder
                val isSeries = fifth as Ref.ObjectRef<Boolean?>
                val canSkip = result as Boolean

                // Captured before ensureTokens is called, so it reflects the token state from
                // before this request.
                val noTokens = !tokenManager.hasTokens()
                // The skip flag is passed negated, and the play action receives both the earlier
                // no-tokens state and the original flag; ActionTask with code 4 is passed as the
                // second action.
                tokenManager.ensureTokens(
                    activity,
                    !canSkip,
                    MoviePlaySignedUrlAction(videoUrl, activity, noTokens, canSkip, view, isSeries),
                    ActionTask(4, view, activity)
                )
            }
            2 -> {
                val activity = second as InicioActivity
                val imageView = third as MultiTypeHolder
                val genreId = first as String
                val data = fourth as Intent
                val item = fifth as CatalogItem

                val signed = result as String
                // runOnUiThread runs the runnable at once when already on the UI thread and posts
                // it otherwise, so the views are touched on the UI thread whichever thread
                // delivers the signed URL.
                activity.runOnUiThread(
                    UiRunnable(imageView, genreId, signed, data, item, activity, 0)
                )
            }
            3 -> {
                val activity = first as ProfileActivity
                val flagRef = second as Ref.BooleanRef
                val firebaseUser = third as FirebaseUser
                val adapter = fourth as ContentAdapter2
                val feedList = fifth as ArrayList<Any?>
                val snapshot = result as DocumentSnapshot

                // Without a data map the defaults apply: not premium, name "Usuário", empty email,
                // role "user".
                val data = snapshot.get("data") as? Map<String, Any?>
                val isPremium = data?.get("premium") as? Boolean ?: false
                val userName = data?.get("name") as? String ?: "Usuário"
                val userEmail = (data?.get("email") as? String).orEmpty()
                val role = data?.get("role") as? String ?: "user"

                val adminItem = activity.binding.toolbar.menu.findItem(2131362449)
                // The menu item is shown only when the role is exactly "admin"; if the menu lacks
                // the item, nothing changes.
                if (adminItem != null) adminItem.isVisible = (role == "admin")

                val agora = Timestamp.now().toDate()
                val expiracao = (data?.get("premium_expiry") as? Timestamp)?.toDate()
                val showPremium: Boolean
                var premiumMsg = "Renovar meu premium"

                // 8.64E7 = milliseconds per day
                if (!isPremium) {
                    // Days since expiry are floored. Expired 3.7 days ago gives 3, so the badge
                    // shows "Renovar meu premium"; 11.2 days gives 11, so it hides. A future
                    // expiry gives a negative count and a missing one gives null, and both hide
                    // the badge.
                    val daysExpired = expiracao?.let { floor((agora.time - it.time) / 8.64E7).toInt() }
                    if (daysExpired != null && daysExpired in 0..10) {
                        showPremium = true
                    } else {
                        premiumMsg = "Ver meu premium"
                        showPremium = false
                    }
                } else {
                    // For premium users the badge is always shown. Floored days left of 0 to 3
                    // keep "Renovar meu premium"; for example, 2.5 days gives 2. A missing date, a
                    // negative count or 4 and more switch the text to "Ver meu premium".
                    val daysLeft = expiracao?.let { floor((it.time - agora.time) / 8.64E7).toInt() }
                    if (daysLeft == null || daysLeft < 0 || daysLeft >= 4) {
                        premiumMsg = "Ver meu premium"
                    }
                    showPremium = true
                }

                activity.binding.premiumBadge.visibility = if (showPremium) View.VISIBLE else View.GONE
                // The text is set only when the badge is visible, so a hidden badge keeps its
                // previous text.
                if (showPremium) activity.binding.premiumBadge.text = premiumMsg

                activity.binding.nameText.text = userName
                activity.binding.emailText.text = userEmail

                val photoUrl = (data?.get("profilePhotoUrl") as? String)?.trim().orEmpty()
                if (photoUrl.isNotEmpty()) {
                    // When a photo URL exists but the activity is finishing or destroyed, neither
                    // the flag nor the cached profile is updated.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        val options = Glide.with(activity)
                            .load(photoUrl)
                            .placeholder(R.drawable.avatar_placeholder)
                            .circleCrop()
                        options.into(activity.binding.profileImage)
                        // The flag records whether a remote photo was requested (true) or the
                        // placeholder was set (false).
                        flagRef.element = true
                        PostCache.saveProfile(activity, userName, userEmail, isPremium)
                    }
                } else {
                    activity.binding.profileImage.setImageResource(R.drawable.avatar_placeholder)
                    flagRef.element = false
                    PostCache.saveProfile(activity, userName, userEmail, isPremium)
                }

                val favListRaw = data?.get("favoritos") as? List<*> ?: emptyList<Any?>()
                val favList = favListRaw.mapNotNull { it as? Map<String, Any?> }

                // Favorites become a map from "type:tmdbId" to createdAt, defaulting to 0. Any
                // numeric tmdbId is truncated, so {type "movie", tmdbId 550.0, createdAt 1700}
                // gives "movie:550" to 1700. Entries lacking either key are skipped, and for
                // duplicate keys the last entry wins.
                val favMap = favList.mapNotNull { f ->
                    val type = f["type"] as? String
                    val tmdbId = (f["tmdbId"] as? Number)?.toInt()
                    if (type != null && tmdbId != null) {
                        val createdAt = (f["createdAt"] as? Number)?.toLong() ?: 0L
                        "$type:$tmdbId" to createdAt
                    } else null
                }.toMap()

                // The favorites map built from the profile document travels with the feed list and
                // adapter into SuccessHandler, which runs when the user's favoritos subcollection
                // query succeeds.
                activity.db.collection("users")
                    .document(firebaseUser.uid)
                    .collection("favoritos")
                    .get()
                    .addOnSuccessListener(AdminSuccessListener(SuccessHandler(activity, feedList, adapter, favMap, 0), 14))
            }
            4 -> {
                val nomeUsuario = first as TextView
                val emailUsuario = second as TextView
                val firebaseUser = third as FirebaseUser
                val recyclerView = fourth as RecyclerView
                val activity = fifth as ProfileActivity
                val snapshot = result as DocumentSnapshot

                val data = snapshot.get("data") as? Map<String, Any?>
                // Reads the "nome" key; a missing value prints "-", and a non-string value prints
                // its toString form.
                nomeUsuario.text = (data?.get("nome") ?: "-").toString()
                // The email falls back from the profile data to the signed-in user's email, and
                // then to "-".
                emailUsuario.text = "E-mail: ${data?.get("email") ?: (firebaseUser.email ?: "-") }"

                val favListRaw = data?.get("favoritos") as? List<*> ?: emptyList<Any?>()
                val favList = favListRaw.mapNotNull { it as? Map<String, Any?> }

                val favMap = favList.mapNotNull { f ->
                    val type = f["type"] as? String
                    val tmdbId = (f["tmdbId"] as? Number)?.toInt()
                    if (type != null && tmdbId != null) {
                        val createdAt = (f["createdAt"] as? Number)?.toLong() ?: 0L
                        "$type:$tmdbId" to createdAt
                    } else null
                }.toMap()

                val feed = ArrayList<ContentItem>()
                // A new list and adapter are built on each call; because the adapter is a new
                // object, the identity check replaces whatever adapter the RecyclerView held.
                val adapter = ContentAdapter2(feed, ProfileItemAction(activity, 1))
                if (recyclerView.adapter !== adapter) recyclerView.adapter = adapter

                if (favList.isNotEmpty()) {
                    // This counter is shared by every lookup callback created in the loop below.
                    val pendingCount = Ref.IntRef()

                    favList.forEach { f ->
                        val tmdbId = (f["tmdbId"] as? Number)?.toInt() ?: return@forEach
                        val type = f["type"] as? String ?: return@forEach

                        if (type == "movie") {
                            val lookup = TmdbLookup("movie", TmdbCallback(tmdbId, activity, feed, type, pendingCount, favList, adapter, favMap, 0), tmdbId, 3)
                            // With cached contents the lookup runs synchronously on the current
                            // thread; otherwise ContentsLoader runs it on a newly started thread.
                            val cached = ContentCache.contents
                            if (cached != null) {
                                lookup.invoke(cached)
                            } else {
                                Thread(ContentsLoader(activity, lookup)).start()
                            }
                        } else if (type == "series") {
                            val lookup = TmdbLookup("series", TmdbCallback(tmdbId, activity, feed, type, pendingCount, favList, adapter, favMap, 1), tmdbId, 3)
                            val cached = ContentCache.contents
                            if (cached != null) {
                                lookup.invoke(cached)
                            } else {
                                Thread(ContentsLoader(activity, lookup)).start()
                            }
                        }
                    }
                }
            }
            5 -> {
                val repo = third as FeedRepository
                val feedRef = fourth as CollectionReference
                val commentDocId = first as String
                val message = second as String
                val callback = fifth as CommentCallback
                val snapshot = result as QuerySnapshot

                val batch = repo.firestore.batch()
                // Starts at 1 to count the comment document itself; three matching documents in
                // the snapshot bring it to 4.
                val deletedCount = Ref.IntRef().apply { element = 1 }

                // The comment and every document in the snapshot are deleted in one batch, so the
                // commit applies all the deletes or none of them.
                batch.delete(feedRef.document(commentDocId))

                snapshot.documents.forEach { doc ->
                    batch.delete(doc.reference)
                    deletedCount.element += 1
                }

                // On success the count and message reach SuccessHandler; on failure the callback
                // is handed to CommentDeleteFailureListener with code 2.
                batch.commit()
                    .addOnSuccessListener(SuccessListener2(SuccessHandler(repo, message, deletedCount, callback, 5), 29))
                    .addOnFailureListener(CommentDeleteFailureListener(callback, 2))
            }
            else -> {
                val preferences = first as SharedPreferences
                val notifiedRef = second as Ref.BooleanRef
                val handler = third as Handler
                val timeout = fourth as Runnable
                val listener = fifth as TokenManager2
                val snapshot = result as DocumentSnapshot

                val data = snapshot.get("data") as? Map<String, Any?>
                // The nested data map takes precedence, then the top-level field, then false.
                val requireFirstRewarded = data?.get("requireFirstRewardedForTokens") as? Boolean
                    ?: snapshot.getBoolean("requireFirstRewardedForTokens")
                    ?: false

                // The cache is written before the first-answer check, so an answer that arrives
                // after the timeout still refreshes the stored flag; apply writes it
                // asynchronously.
                preferences.edit().putBoolean("require_first_rewarded_tokens_cache", requireFirstRewarded).apply()
                Log.d("TokenManager", "Remote flag refreshed requireFirstRewardedForTokens=$requireFirstRewarded")
                // Only the first answer is delivered; the pending timeout is cancelled.
                if (!notifiedRef.element) {
                    notifiedRef.element = true
                    handler.removeCallbacks(timeout)
                    // The listener is notified through runOnMainThread, with code 1.
                    TokenManager.runOnMainThread(TokenUpdate(listener, requireFirstRewarded, 1))
                }
            }
        }
        // Unit satisfies the declared Any return type, since every branch works only through side
        // effects.
        return Unit
    }
}
