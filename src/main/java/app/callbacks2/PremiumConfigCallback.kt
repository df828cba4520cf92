/*
 * Handles Firestore results for the premium-config admin screen, chosen by variant. Variant 0 ends
 * a save: it hides the progress view, confirms with a toast and closes the activity. Variant 1
 * reads a role from a snapshot's "data" map, and for admins only it binds the form views, wires
 * the buttons and starts loading the config. Any other variant copies a config snapshot into those
 * bound views and falls back to defaults for missing fields.
 */
package app.callbacks2

import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.AdminPremiumConfigActivity
import java.util.Calendar

internal class PremiumConfigCallback(
    private val activity: AdminPremiumConfigActivity,
    private val variant: Int
) : (Any?) -> Any {
    override fun invoke(result: Any?): Any {
        // In the config variant, both button labels default to text built from the price, so a
        // missing price_display changes them too. A discount of 0 or less shows an empty field.
        // limited_until prints as day/month/year hour:minute, using Calendar fields 5, 2, 1, 11
        // and 12 with the zero-based month plus one, and the Timestamp itself is kept in the
        // field's tag.
        return when (variant) {
            0 -> { activity.progress.visibility = 8; Toast.makeText(activity, "Configurações salvas", 0).show(); activity.finish(); Unit }
            // A missing or non-string role counts as "user", so only an explicit "admin" passes.
            // The views must be bound before loadPremiumConfig runs, because the config variant
            // writes into these fields. The four buttons get AdminPremiumClickListener variants 0
            // to 3.
            1 -> { val snapshot = result as DocumentSnapshot; AdminPremiumConfigActivity.STATE_IDLE; val data = snapshot.get("data") as? Map<*, *>; val role = data?.get("role") as? String; if ((role ?: "user") != "admin") { Toast.makeText(activity, "Acesso negado", 0).show(); activity.finish() } else { activity.etPriceDisplay = activity.findViewById(2131362222); activity.etButtonLabel = activity.findViewById(2131362214); activity.etButtonLabelRenew = activity.findViewById(2131362215); activity.etHeaderText = activity.findViewById(2131362218); activity.etDescription = activity.findViewById(2131362216); activity.cbPromoEnabled = activity.findViewById(2131362082); activity.etDiscountPercent = activity.findViewById(2131362217); activity.cbLimitedEnabled = activity.findViewById(2131362081); activity.etLimitedUntil = activity.findViewById(2131362219); activity.btnPickDate = activity.findViewById(2131361966); activity.btnSave = activity.findViewById(2131361973); activity.btnReload = activity.findViewById(2131361970); activity.progress = activity.findViewById(2131362626); activity.btnReload.setOnClickListener(AdminPremiumClickListener(activity, 0)); activity.btnSave.setOnClickListener(AdminPremiumClickListener(activity, 1)); activity.btnPickDate.setOnClickListener(AdminPremiumClickListener(activity, 2)); activity.findViewById<MaterialButton>(2131361967).setOnClickListener(AdminPremiumClickListener(activity, 3)); activity.loadPremiumConfig() }; Unit }
            else -> { val snapshot = result as DocumentSnapshot; AdminPremiumConfigActivity.STATE_IDLE; val data = snapshot.get("data") as? Map<*, *>; var price = data?.get("price_display") as? String; if (price == null) price = "R$ 4,90/mês"; var button = data?.get("button_label") as? String; if (button == null) button = "Assinar por $price"; var renew = data?.get("button_label_renew") as? String; if (renew == null) renew = "Renovar por $price"; var label = data?.get("header_text") as? String; if (label == null) label = "CinePlay Premium"; var desc = data?.get("description") as? String; if (desc == null) desc = "Assine e desfrute sem anúncios."; val promoEnabled = data?.get("promo_enabled") as? Boolean ?: false; val discount = (data?.get("discount_percent") as? Number)?.toInt() ?: 0; val limitedOn = data?.get("limited_time_enabled") as? Boolean ?: false; val until = data?.get("limited_until") as? Timestamp; activity.etPriceDisplay.setText(price); activity.etButtonLabel.setText(button); activity.etButtonLabelRenew.setText(renew); activity.etHeaderText.setText(label); activity.etDescription.setText(desc); activity.cbPromoEnabled.isChecked = promoEnabled; activity.etDiscountPercent.setText(if (discount > 0) discount.toString() else ""); activity.cbLimitedEnabled.isChecked = limitedOn; if (until != null) { val cal = Calendar.getInstance(); cal.time = until.toDate(); activity.etLimitedUntil.setText(String.format("%02d/%02d/%04d %02d:%02d", cal.get(5), cal.get(2) + 1, cal.get(1), cal.get(11), cal.get(12))); activity.etLimitedUntil.tag = until } else { activity.etLimitedUntil.setText(""); activity.etLimitedUntil.tag = null }; activity.progress.visibility = 8; Unit }
        }
    }
}
