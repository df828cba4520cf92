/*
 * Routes one result value to one of ten handlers chosen by caseId, casting target and argument to
 * the types that case expects. Cases 1 and 2 turn a Firestore QuerySnapshot into AdminUser records
 * through adminUserOf. Cases 4 and 5 load a profile photo found by photoUrlOf into a view holder's
 * thumbnail. The remaining cases either call an action or hand the argument to a TaskRunnable for
 * a view holder. Every branch returns Unit, so callers get no value back.
 */
package app.chat

import android.app.Activity
import android.graphics.Bitmap
import app.base.Action
import app.base.ResultCallback
import app.callbacks2.ReferralLoader as TaskRunnable
import app.callbacks2.BlockCallback as ToggleBlockedAction
import app.callbacks2.UserListCallback
import app.callbacks2.UsersLoadedCallback
import app.ui2.ContentViewHolder2
import app.ui2.ImageTextViewHolder
import app.ui2.LogoViewHolder
import app.ui2.PlayerViewHolder
import app.ui2.ReportViewHolder
import app.ui2.ThreadViewHolder
import com.bumptech.glide.Glide
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

/** Função de um argumento que executa a ação escolhida por caseId sobre o alvo. */
class CallbackAdapter(val target: Any?, val caseId: Int) : ResultCallback {

    /**
     * If caseId and the target's type don't match, the cast throws ClassCastException. Any caseId
     * outside 0 to 9 falls to else and does nothing.
     */
    override fun invoke(arg: Any?): Any {
        when (caseId) {
            0 -> {
                val t = target as ToggleBlockedAction
                // The argument is only cast and never used; the target is invoked with no
                // arguments.
                val v = arg as Void?
                t.invoke()
                return Unit
            }
            1 -> {
                val t = target as UsersLoadedCallback
                val q = arg as QuerySnapshot
                val out = ArrayList<AdminUser>()
                // Documents with no map under data are skipped, so the list can be shorter than
                // the snapshot. An empty snapshot yields an empty list.
                for (d in q.documents) {
                    val u = adminUserOf(d)
                    if (u != null) out.add(u)
                }
                t.invoke(out)
                return Unit
            }
            2 -> {
                val t = target as UserListCallback
                val q = arg as QuerySnapshot
                val out = ArrayList<AdminUser>()
                for (d in q.documents) {
                    val u = adminUserOf(d)
                    if (u != null) out.add(u)
                }
                // The second argument is the snapshot's last document (the next page starts after
                // it), or null when the snapshot is empty.
                t.invoke(out, q.documents.lastOrNull())
                return Unit
            }
            3 -> {
                val t = target as Action
                val v = arg as Void?
                t.invoke()
                return Unit
            }
            4 -> {
                val t = target as ThreadViewHolder
                val url = photoUrlOf(arg as DocumentSnapshot)
                // A null or blank URL shows the fixed resource directly and starts no Glide
                // request. Otherwise the same resource is the placeholder while loading and the
                // fallback on error, and circleCrop trims the image to a circle.
                if (url == null || url.isBlank()) {
                    t.thumbnail.setImageResource(2131231273)
                } else {
                    Glide.with(t.itemView.context).load(url)
                        .placeholder(2131231273).error(2131231273).circleCrop()
                        .into(t.thumbnail)
                }
                return Unit
            }
            5 -> {
                val t = target as PlayerViewHolder
                val url = photoUrlOf(arg as DocumentSnapshot)
                if (url == null || url.isBlank()) {
                    t.thumbnail.setImageResource(2131231273)
                } else {
                    // Unlike case 4, the Glide request is bound to the thumbnail view itself
                    // rather than to the item's context.
                    Glide.with(t.thumbnail).load(url)
                        .placeholder(2131231273).error(2131231273).circleCrop()
                        .into(t.thumbnail)
                }
                return Unit
            }
            6 -> {
                val t = target as ImageTextViewHolder
                // View.post queues the TaskRunnable on the main thread, so it runs after invoke
                // has returned.
                t.itemView.post(TaskRunnable(18, arg as Bitmap, t))
                return Unit
            }
            7 -> {
                val t = target as ReportViewHolder
                val blockedTitle = arg as String
                val ctx = t.itemView.context
                // When the item view's context is not an Activity, the string is dropped and
                // nothing runs.
                if (ctx is Activity) {
                    ctx.runOnUiThread(TaskRunnable(19, t, blockedTitle))
                }
                return Unit
            }
            8 -> {
                val t = target as LogoViewHolder
                t.itemView.post(TaskRunnable(20, arg as Bitmap, t))
                return Unit
            }
            9 -> {
                val t = target as ContentViewHolder2
                val requestError = arg as String
                val ctx = t.itemView.context
                if (ctx is Activity) {
                    ctx.runOnUiThread(TaskRunnable(22, requestError, t))
                }
                return Unit
            }
            else -> return Unit
        }
    }

    /**
     * Returns null when the document has no map under data. Otherwise each field falls back to a
     * default when it is missing or has another type. For example, raw = {nome: 5} with no uid
     * gives uid = document id, nome = "(sem nome)", email = "", and all three flags false. Both
     * dates accept a Firestore Timestamp, converted to epoch millis, or any Number taken through
     * toLong; any other value gives null. referralCode reads code from a nested referral map.
     */
    private fun adminUserOf(d: DocumentSnapshot): AdminUser? {
        val raw = d.get("data") as? Map<String, Any?> ?: return null
        return AdminUser(
            uid = raw["uid"] as? String ?: d.id,
            nome = raw["nome"] as? String ?: "(sem nome)",
            email = raw["email"] as? String ?: "",
            premium = raw["premium"] as? Boolean ?: false,
            blocked = raw["blocked"] as? Boolean ?: false,
            disabled = raw["disabled"] as? Boolean ?: false,
            premiumUntilMillis = when (val v = raw["premium_expiry"]) {
                is Timestamp -> v.toDate().time
                is Number -> v.toLong()
                else -> null
            },
            createdAtMillis = when (val v = raw["createdAt"]) {
                is Timestamp -> v.toDate().time
                is Number -> v.toLong()
                else -> null
            },
            referralCode = (raw["referral"] as? Map<String, Any?> ?: emptyMap())["code"] as? String,
            appVersion = raw["app_version"] as? String,
            appVersionCode = (raw["app_version_code"] as? Number)?.toLong()
        )
    }

    /**
     * Tries six keys in order: first the three names inside the data map, then the same three at
     * the document's top level, and returns the first String found. A String stops the chain even
     * when empty, so data.photoUrl = "" wins over a top-level profilePhotoUrl, and cases 4 and 5
     * then treat it as blank.
     */
    private fun photoUrlOf(d: DocumentSnapshot): String? {
        val data = d.get("data") as? Map<String, Any?>
        return (data?.get("profilePhotoUrl") as? String)
            ?: (data?.get("photoUrl") as? String)
            ?: (data?.get("photo_url") as? String)
            ?: d.getString("profilePhotoUrl")
            ?: d.getString("photoUrl")
            ?: d.getString("photo_url")
    }
}
