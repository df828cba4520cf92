package app.listeners

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.valnoria.iptvmax.PremiumActivity

/**
 * Dialog button that leaves the dialog for another screen; kind 2 is "Assinar premium" of the
 * episode download choice and opens the premium offer.
 */
class DialogActionListener(val target: Context, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        target.startActivity(Intent(target, PremiumActivity::class.java))
    }
}
