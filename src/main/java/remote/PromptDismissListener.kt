package remote

import android.content.DialogInterface

/** Lets the update prompt show again once its dialog is gone. */
class PromptDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        UpdatePrompt.isShowing.set(false)
    }
}
