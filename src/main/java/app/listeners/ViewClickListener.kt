package app.listeners

import android.app.Activity
import android.view.View

/** Button that closes its screen; kind 17 is the "Fechar" button of the user admin list. */
class ViewClickListener(val activity: Activity, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
