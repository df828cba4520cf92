/*
 * Handles clicks on the admin premium-offer screen, and each listener's mode picks the action: 0
 * reloads the config, 1 validates the form and writes it to Firestore, 2 opens a date picker, and
 * any other value opens a 24-hour time picker. Both pickers start from the Timestamp kept in the
 * tag of the limited-until field, or from the current time when the tag holds none. They hand that
 * Calendar and the activity to the matching pick listener.
 */
package app.callbacks2

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.view.View
import android.widget.Toast
import com.google.firebase.Timestamp
import com.valnoria.iptvmax.AdminPremiumConfigActivity
import app.callbacks2.SuccessDispatcher as SuccessListener
import app.callbacks2.PremiumConfigCallback as PremiumCallback
import app.callbacks2.PremiumDatePickListener as LimitedUntilDateListener
import java.util.Calendar

class AdminPremiumClickListener(val activity: AdminPremiumConfigActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> activity.loadConfig()
            1 -> {
                val priceDisplay = activity.etPriceDisplay.text?.toString()?.trim() ?: ""
                val buttonLabel = activity.etButtonLabel.text?.toString()?.trim() ?: ""
                val buttonLabelRenew = activity.etButtonLabelRenew.text?.toString()?.trim() ?: ""
                val headerText = activity.etHeaderText.text?.toString()?.trim() ?: ""
                val description = activity.etDescription.text?.toString()?.trim() ?: ""
                val promoEnabled = activity.cbPromoEnabled.isChecked
                // Anything that is not a plain integer becomes 0: "15" gives 15, while "15%" or an
                // empty field gives 0.
                val discountPct = activity.etDiscountPercent.text?.toString()?.trim()?.toIntOrNull() ?: 0
                val hasLimitedTime = activity.cbLimitedEnabled.isChecked
                // The safe cast yields null when the tag is unset or holds another type, and then
                // limited_until is left out of the saved map.
                val selectedTs = activity.etLimitedUntil.tag as? Timestamp

                // Checks run in order and stop at the first blank required field, so with both
                // price and button label empty only the price message appears; header and
                // description may be empty.
                when {
                    priceDisplay.isBlank() -> {
                        Toast.makeText(activity, "Informe o pre\u00e7o (ex: R$ 4,90/m\u00eas)", 0).show()
                    }
                    buttonLabel.isBlank() -> {
                        Toast.makeText(activity, "Informe o texto do bot\u00e3o de assinar", 0).show()
                    }
                    buttonLabelRenew.isBlank() -> {
                        Toast.makeText(activity, "Informe o texto do bot\u00e3o de renovar", 0).show()
                    }
                    else -> {
                        // 0 is View.VISIBLE, and the progress indicator is shown only after
                        // validation passes.
                        activity.progress.visibility = 0
                        val data = LinkedHashMap<String, Any>()
                        data["price_display"] = priceDisplay
                        data["button_label"] = buttonLabel
                        data["button_label_renew"] = buttonLabelRenew
                        data["header_text"] = headerText
                        data["description"] = description
                        data["promo_enabled"] = promoEnabled
                        data["discount_percent"] = discountPct
                        data["limited_time_enabled"] = hasLimitedTime
                        if (selectedTs != null) {
                            data["limited_until"] = selectedTs
                        }

                        // The fields are nested under a single "data" key. A set without merge
                        // options replaces the whole app_config/premium document, so a stored
                        // limited_until disappears when no timestamp is selected.
                        val settings = LinkedHashMap<String, Any>()
                        settings["data"] = data
                        activity.firestoreHolder
                            .value
                            .collection("app_config")
                            .document("premium")
                            .set(settings)
                            .addOnSuccessListener(SuccessListener(PremiumCallback(activity, 0), 5))
                            .addOnFailureListener(AdminPremiumFailureListener(activity, 1))
                    }
                }
            }
            2 -> {
                val calendar = Calendar.getInstance()
                val limitedUntil = activity.etLimitedUntil.tag as? Timestamp
                if (limitedUntil != null) {
                    calendar.time = limitedUntil.toDate()
                }
                DatePickerDialog(
                    activity,
                    LimitedUntilDateListener(calendar, activity),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                ).show()
            }
            else -> {
                val calendar = Calendar.getInstance()
                val limitedUntil = activity.etLimitedUntil.tag as? Timestamp
                if (limitedUntil != null) {
                    calendar.time = limitedUntil.toDate()
                }
                val hour = calendar.get(Calendar.HOUR_OF_DAY)
                val minute = calendar.get(Calendar.MINUTE)
                // The final true selects 24-hour display.
                TimePickerDialog(activity, LimitedUntilTimeListener(calendar, activity), hour, minute, true).show()
            }
        }
    }
}
