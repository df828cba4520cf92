package app.callbacks2

import android.view.KeyEvent
import android.widget.CompoundButton
import androidx.appcompat.widget.SearchView
import com.google.android.material.chip.Chip
import com.valnoria.iptvmax.UserAdminActivity

/**
 * In mode 0 the target must be a UserAdminActivity; in any other mode it must be a Chip.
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
                // Re-runs the filter with the current search query whenever the toggle changes. A
                // null query is passed on as null.
                activity.filter((activity.binding.searchView as SearchView).query?.toString())
            }
            else -> {
                val chip = target as Chip
                // Keeps the chip's checkable group in sync before notifying the chip's own listener
                val internalListener = chip.o
                if (internalListener != null) {
                    val group = (internalListener as X1.j).a as c2.a_2
                    // d() runs only when the call picked by isChecked returns true.
                    if (if (isChecked) group.a(chip) else group.e(chip, group.d)) {
                        group.d()
                    }
                }
                // The chip's own listener is called even when no internal listener is set.
                chip.j?.onCheckedChanged(button, isChecked)
            }
        }
    }
}
