/*
 * Keeps the premium-only and non-premium-only switches mutually exclusive: checking kind 0's
 * switch clears the non-premium one, and checking any other kind's switch clears the premium one.
 */
package app.callbacks2

import android.widget.CompoundButton
import com.valnoria.iptvmax.NotificationsActivity

class NotificationSwitchListener(
    private val activity: NotificationsActivity,
    private val kind: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> {
                // Only turning a switch on clears the other; turning it off leaves both off.
                if (isChecked) {
                    activity.switchOnlyNonPremium.setChecked(false)
                }
            }

            else -> {
                if (isChecked) {
                    activity.binding.switchOnlyPremium.setChecked(false)
                }
            }
        }
    }
}
