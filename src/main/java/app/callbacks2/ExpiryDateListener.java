/*
 * Date picker listener that turns a picked day into an end-of-day timestamp and accepts it only
 * within a min/max window. A pick outside the window shows a toast and reopens the picker through
 * UserAdminActivity.showDatePicker with the same callback. A pick inside it passes the
 * milliseconds to the TokenCallback.
 */
package app.callbacks2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import com.valnoria.iptvmax.UserAdminActivity;

import java.util.Calendar;

public final class ExpiryDateListener implements DatePickerDialog.OnDateSetListener {
    /**
     * Changed in place on every pick, so this Calendar, and anything else holding it, ends up with
     * the last chosen day.
     */
    public final Calendar selectedDate;
    public final Calendar minDate;
    public final UserAdminActivity activity;
    public final TokenCallback callback;
    public final Calendar maxDate;

    public ExpiryDateListener(Calendar selectedDate, Calendar minDate, UserAdminActivity userAdminActivity, TokenCallback tokenCallback, Calendar maxDate) {
        this.selectedDate = selectedDate;
        this.minDate = minDate;
        this.activity = userAdminActivity;
        this.callback = tokenCallback;
        this.maxDate = maxDate;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        int defaultValue = UserAdminActivity.DEFAULT_VALUE;
        Calendar selected = this.selectedDate;
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. The month is zero-based as
        // DatePicker reports it, e.g. 0 for January.
        selected.set(1, year);
        selected.set(2, month);
        selected.set(5, dayOfMonth);
        // End of the chosen day
        selected.set(11, 23);
        // Fields 11 to 14 are hour, minute, second and millisecond, so picking the 10th gives the
        // 10th at 23:59:00.000 in the Calendar's time zone.
        selected.set(12, 59);
        selected.set(13, 0);
        selected.set(14, 0);
        long selectedMillis = selected.getTimeInMillis();
        long minMillis = this.minDate.getTimeInMillis();
        UserAdminActivity userAdminActivity = this.activity;
        TokenCallback tokenCallback = this.callback;
        // Both bounds are inclusive: a pick exactly equal to minDate or maxDate is accepted.
        if (selectedMillis < minMillis) {
            Toast.makeText(userAdminActivity, "A data deve ser a partir de amanh\u00e3", 0).show();
            userAdminActivity.showDatePicker(tokenCallback);
            return;
        }
        if (selectedMillis > this.maxDate.getTimeInMillis()) {
            Toast.makeText(userAdminActivity, "A data n\u00e3o pode exceder 1 ano a partir de hoje", 0).show();
            userAdminActivity.showDatePicker(tokenCallback);
            return;
        }
        tokenCallback.invoke(selectedMillis);
    }
}
