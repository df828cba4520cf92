package app.listeners

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.valnoria.iptvmax.UserAdminActivity

/** Kind 17: the "Ordenar" button of the user admin list, offering the SortOrder choices. */
class ViewClickListener(val activity: Activity, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val admin = activity as UserAdminActivity
        AlertDialog.Builder(admin).setTitle("Ordenar")
            .setItems(arrayOf("Por nome", "Por e-mail", "Premium primeiro")) { _, i -> admin.sortBy(UserAdminActivity.SortOrder.values()[i]) }
            .show()
    }
}
