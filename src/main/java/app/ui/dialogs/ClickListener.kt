package app.ui.dialogs

import android.content.DialogInterface
import android.content.Intent
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.PremiumActivity
import com.valnoria.iptvmax.SearchActivity

/**
 * Dialog-button listener shared by several screens; `kind` picks the action: 1 opens the premium
 * offer from the movie download dialog, 3 refuses the referral terms (the dialog just closes), 4
 * clears the recent searches.
 */
class ClickListener(val target: Any?, val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            1 -> {
                val activity = target as DetalhesFilmeActivity
                activity.startActivity(Intent(activity, PremiumActivity::class.java))
            }
            3 -> dialog?.dismiss()
            else -> {
                val activity = target as SearchActivity
                activity.getSharedPreferences("search_recent", android.content.Context.MODE_PRIVATE).edit().clear().apply()
                activity.updateEmptyState(activity.loadRecents())
            }
        }
    }
}
