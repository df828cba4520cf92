package app.callbacks2

import android.content.DialogInterface

/** A dialog button that only closes its dialog; kind only tells the call sites apart. */
class DismissDialogListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
