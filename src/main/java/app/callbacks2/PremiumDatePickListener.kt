/*
 * Applies a date picked in a DatePickerDialog to the shared calendar while keeping its time of
 * day. It then shows the result in etLimitedUntil and stores the exact instant as a Firebase
 * Timestamp in that field's tag.
 */
package app.callbacks2

import android.app.DatePickerDialog
import android.widget.DatePicker
import com.google.firebase.Timestamp
import com.valnoria.iptvmax.AdminPremiumConfigActivity
import java.util.Calendar

internal class PremiumDatePickListener(
    private val `$calendar`: Calendar,
    private val `this$0`: AdminPremiumConfigActivity
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        AdminPremiumConfigActivity.STATE_IDLE
        val cal = `$calendar`
        // Calendar fields 11, 12 and 13 are hour of day, minute and second.
        val hour = cal.get(11)
        val minute = cal.get(12)
        val second = cal.get(13)
        // With no time of day set yet, the picked date lasts until its final second
        val hZero = hour == 0 && minute == 0 && second == 0
        // For example, a calendar at 00:00:00 becomes 23:59:59 on the picked day, while 14:30:00
        // stays 14:30:00.
        cal.set(year, month, day, if (hZero) 23 else hour, if (hZero) 59 else minute, if (hZero) 59 else second)
        val tag = `this$0`.etLimitedUntil
        tag.setText((String.format("%02d/%02d/%04d %02d:%02d", day, month + 1, year, cal.get(11), cal.get(12))))
        // The text shows only minutes, but the tag keeps the seconds as well.
        `this$0`.etLimitedUntil.tag = Timestamp(cal.time)
    }
}
