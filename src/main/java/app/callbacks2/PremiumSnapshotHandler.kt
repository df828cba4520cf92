/*
 * Applies Firestore documents to the premium screen, with caseIndex choosing how. Case 0 reads
 * plan settings from the document's data map into fields on PremiumActivity and derives default
 * button labels from the price. It then refreshes the price and title views, and either sets the
 * subscribe label for a signed-out user or calls loadUserSubscription. Any other index reads a
 * user's premium state and shows either the expiry date with the renew label or the plan
 * description with the subscribe label, using whatever label and description values the activity
 * holds at that moment.
 */
package app.callbacks2

import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.PremiumActivity
import java.text.SimpleDateFormat
import java.util.Locale

// *** PremiumSnapshotHandler.kt ***
class PremiumSnapshotHandler(val activity: PremiumActivity, val caseIndex: Int) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        // An argument that is not a DocumentSnapshot throws here, before either case runs.
        val doc = p1 as DocumentSnapshot

        when (caseIndex) {
            0 -> {
                // A missing or non-map data entry makes every value below null, so each field
                // falls back to its default.
                val data = doc.get("data") as? Map<String, Any?>
                val priceDisplay = data?.get("price_display") as? String
                val buttonLabel = data?.get("button_label") as? String
                val buttonLabelRenew = data?.get("button_label_renew") as? String
                val headerText = data?.get("header_text") as? String
                val description = data?.get("description") as? String
                val promoEnabled = data?.get("promo_enabled") as? Boolean
                activity.discountEnabled = promoEnabled ?: false

                val discountPercent = data?.get("discount_percent") as? Number
                activity.discountPercent = discountPercent?.toInt() ?: 0

                val limitedEnabled = data?.get("limited_time_enabled") as? Boolean
                activity.subscriptionActive = limitedEnabled ?: false

                val limitedUntil = data?.get("limited_until") as? com.google.firebase.Timestamp
                activity.expiresAt = limitedUntil

                // A blank or missing price keeps the previous priceText, which the label fallbacks
                // below then use. Example: price "R$ 9,90" with no button_label gives "Assinar por
                // R$ 9,90".
                if (!priceDisplay.isNullOrBlank()) activity.priceText = priceDisplay!!

                if (!buttonLabel.isNullOrBlank()) {
                    activity.subscribeLabel = buttonLabel!!
                } else {
                    activity.subscribeLabel = "Assinar por ${activity.priceText}"
                }

                if (!buttonLabelRenew.isNullOrBlank()) {
                    activity.renewLabel = buttonLabelRenew!!
                } else {
                    activity.renewLabel = "Renovar por ${activity.priceText}"
                }

                // Blank or missing title and description leave the activity's existing values in
                // place.
                if (!headerText.isNullOrBlank()) activity.planTitle = headerText!!
                if (!description.isNullOrBlank()) activity.planDescription = description!!

                activity.supportActionBar?.setTitle(activity.planTitle)

                // Both view refreshes swallow exceptions, so a failing view does not stop the
                // label and subscription steps that follow.
                try { activity.updatePriceUi() } catch (_: Exception) {}
                try { (activity.binding.toolbarTitle as TextView).text = activity.planTitle } catch (_: Exception) {}

                // For a signed-in user the button text is not set here; loadUserSubscription is
                // called instead.
                if (FirebaseAuth.getInstance().currentUser == null) {
                    (activity.binding.subscribeButton as MaterialButton).text = activity.subscribeLabel
                } else {
                    activity.loadUserSubscription()
                }
            }
            else -> {
                val data = doc.get("data") as? Map<String, Any?>
                // A missing or non-boolean premium value counts as false.
                val isPremium = data?.get("premium") as? Boolean ?: false
                val premiumExpiry = data?.get("premium_expiry") as? com.google.firebase.Timestamp

                // Both a true flag and an expiry timestamp are needed; premium without an expiry
                // falls through to the non-subscriber text.
                if (isPremium && premiumExpiry != null) {
                    // Day/month/year with 24-hour time, using the device's default locale.
                    val df = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                    val expiryFormatted = df.format(premiumExpiry.toDate())
                    (activity.binding.statusText as TextView).text = "Seu plano está ativo até $expiryFormatted."
                    (activity.binding.subscribeButton as MaterialButton).text = activity.renewLabel
                } else {
                    (activity.binding.statusText as TextView).text = activity.planDescription
                    (activity.binding.subscribeButton as MaterialButton).text = activity.subscribeLabel
                }
            }
        }
    }
}
