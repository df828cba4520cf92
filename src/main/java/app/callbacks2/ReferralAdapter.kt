/*
 * Lists referral invites, each row showing the invitee and a translated status with an optional
 * reason. A row first shows the raw uid; resolveName then looks up the name and feeds it back
 * through a view-holder callback. Names are kept in a ConcurrentHashMap in the companion object,
 * shared by every adapter instance, so a cached uid is not read from the users collection again.
 * setItems replaces the whole list.
 */
package app.callbacks2

import androidx.recyclerview.widget.RecyclerView.Adapter as ItemAdapter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.callbacks.CallbackDispatcher as ViewHolderCallback
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.R
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class ReferralAdapter() : ItemAdapter<ReferralViewHolder>() {
    /**
     * setItems copies elements into this list, so later changes to the caller's list do not reach
     * the rows.
     */
    private val items: MutableList<ReferralInvite> = ArrayList()

    fun setItems(newData: MutableList<ReferralInvite>) {
        items.clear()
        items.addAll(newData)
        // Every row is redrawn because no diff is computed.
        notifyDataSetChanged()
        Log.d("ReferralActivity", "Adapter submit: size=${items.size}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferralViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_referral_invite, parent, false)
        return ReferralViewHolder(v)
    }

    override fun onBindViewHolder(holder: ReferralViewHolder, position: Int) {
        val invite = items.get(position)
        val item = invite
        val vh = holder
        // Callable reference to resolveName(uid, callback)
        val nameResolver = ::resolveName
        val referredTv = vh.referredView

        val reason = item.reason
        val rawStatus = item.status

        val inviteeUid = item.inviteeUid
        if (inviteeUid.isNullOrBlank()) {
            referredTv.setText("Indicado: —")
        } else {
            referredTv.setText("Indicado: $inviteeUid")
            val nameCallback = ViewHolderCallback(vh, 16)
            nameResolver.invoke(inviteeUid, { name ->
                // A row rebound to another invite by then keeps that invite's name.
                if (items.getOrNull(vh.bindingAdapterPosition)?.inviteeUid == inviteeUid) nameCallback.invoke(name) else null
            })
        }

        val normalizedStatus = rawStatus.lowercase(Locale.ROOT)
        // Matching uses the lowercased status, so "PENDING" maps like "pending". An unknown status
        // is shown as given, in its original case.
        val statusText = when (normalizedStatus) {
            "pending" -> "Pendente"
            "activated" -> "Ativado"
            "denied" -> "Negado"
            else -> rawStatus
        }

        // Null or blank reasons add nothing. Status "denied" with reason "x" yields "Status:
        // Negado (x)".
        val extra = if ((reason != null && !reason.isBlank())) " (" + reason + ")" else ""

        vh.statusView.setText("Status: " + statusText + extra)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /** The invitee's display name from users/{uid}, read once and kept in [cache]. */
    fun resolveName(uid: String, callback: (Any?) -> Any?) {
        val cached = cache[uid]
        // A cache hit calls back synchronously during onBindViewHolder. A miss calls back after
        // the Firestore read succeeds. A failed read calls nothing, since only a success listener
        // is attached.
        if (cached != null) {
            callback.invoke(cached)
            return
        }
        FirebaseFirestore.getInstance().collection("users").document(uid).get()
            .addOnSuccessListener(NameResolverCallback(2, { name -> cache[uid] = name as String; callback.invoke(name) }, uid))
    }

    companion object {
        val cache: ConcurrentHashMap<String, String> = ConcurrentHashMap<String, String>()
    }
}
