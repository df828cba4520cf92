package navigation

import android.app.Activity
import androidx.activity.OnBackPressedCallback

/**
 * Back handling of the details screens (kind 2 movie details, 3 series details): back closes the
 * screen and returns to the one that opened it.
 */
class BackNavigationCallback(val activity: Activity, val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when (kind) {
            2, 3 -> activity.finish()
            else -> activity.finish()
        }
    }
}
