/*
 * Applies a picked time to a shared Calendar while keeping its day, month and year. It then shows
 * the result in etLimitedUntil as dd/MM/yyyy HH:mm and stores the matching Firebase Timestamp in
 * that field's tag.
 */
package app.callbacks2

import android.app.TimePickerDialog
import android.widget.TimePicker
import com.google.firebase.Timestamp
import com.valnoria.iptvmax.AdminPremiumConfigActivity
import java.util.Calendar

class LimitedUntilTimeListener(
    private val calendar: Calendar,
    private val activity: AdminPremiumConfigActivity,
) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(
            timePicker: TimePicker?,
            hourOfDay: Int,
            minuteOfHour: Int
        ) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minuteOfHour)
            // Seconds are zeroed; milliseconds stay as the calendar had them.
            calendar.set(Calendar.SECOND, 0)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // Calendar.MONTH is zero-based, so January (0) is shown as 01.
            val month = calendar.get(Calendar.MONTH) + 1
            val year = calendar.get(Calendar.YEAR)
            activity.etLimitedUntil.setText(
                String.format("%02d/%02d/%04d %02d:%02d", day, month, year, hourOfDay, minuteOfHour))
            // The tag keeps the exact Timestamp next to the formatted text.
            activity.etLimitedUntil.tag = Timestamp(calendar.time)
    }
}
