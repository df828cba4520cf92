/*
 * Opens the system unknown-sources setting for this app's own package when the dialog button is
 * pressed, whatever button or dialog it came from.
 */
package app.listeners

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.valnoria.iptvmax.InicioActivity

/** "Abrir configurações" of the install-permission dialog: opens the app's unknown-sources setting. */
class ClickListener(val activity: InicioActivity, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The package: URI opens the setting for this app alone rather than the list of all apps.
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.packageName))
        activity.startActivity(intent)
    }
}
