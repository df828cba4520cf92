/*
 * Forwards every checked change on the radio group to NotificationsActivity.onRadioChanged,
 * ignoring which group or button changed.
 */
package app.callbacks2

import android.widget.RadioGroup
import com.valnoria.iptvmax.NotificationsActivity

class RadioCheckedListener(
    private val activity: NotificationsActivity
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        NotificationsActivity.onRadioChanged(activity)
    }
}
