package app.callbacks2

import android.app.Activity
import android.content.Intent
import android.util.Log
import app.media.CatalogItem
import app.view.MultiTypeHolder

/**
 * Main-thread step after a home item's URL was signed (kind 0): closes the loading dialog and
 * opens the player intent with the signed URL in place of the stored one.
 */
class UiRunnable(
    val dialog: MultiTypeHolder,
    val url: String,
    val signedUrl: String,
    val intent: Intent,
    val item: CatalogItem,
    val activity: Activity,
    val kind: Int
) : Runnable {
    override fun run() {
        dialog.dismissLoadingDialog()
        if (activity.isFinishing || activity.isDestroyed) return
        Log.d("SignedUrlDebug", "Home play: ${item.id} signed")
        intent.putExtra("videoUrl", signedUrl)
        activity.startActivity(intent)
    }
}
