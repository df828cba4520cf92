package app.callbacks2

import android.widget.Toast
import com.valnoria.iptvmax.ChannelAdminActivity

/**
 * Runs once the channel categories were saved (after a category was deleted): confirms it and
 * restarts the admin screen, which reads categories and channels from Firestore again.
 */
class ReloadTask(val activity: ChannelAdminActivity, val kind: Int) : () -> Unit {
    override fun invoke() {
        Toast.makeText(activity, "Categorias salvas", Toast.LENGTH_SHORT).show()
        activity.recreate()
    }
}
