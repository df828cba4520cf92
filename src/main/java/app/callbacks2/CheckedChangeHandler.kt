/*
 * Reapplies the user list filter when a toggle changes. In mode 0 it passes the activity's current
 * search query to filter, and other modes do nothing.
 */
package app.callbacks2

import android.view.KeyEvent
import android.widget.CompoundButton
import com.google.android.material.chip.Chip
import androidx.appcompat.widget.SearchView
import com.valnoria.iptvmax.UserAdminActivity

/**
 * In mode 0 the target must be a UserAdminActivity.
 */
class CheckedChangeHandler(
    val target: KeyEvent.Callback,
    val mode: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                val activity = target as UserAdminActivity
                val defaultValue = UserAdminActivity.DEFAULT_VALUE
                // The checked state is not read here. filter receives the query text, or null when
                // the query is null.
                activity.filter((activity.binding.searchView as SearchView).query?.toString())
            }
        }
    }
}
