package app.callbacks2

import android.view.View
import com.valnoria.iptvmax.ProfilePhotoBackfillActivity

/**
 * Listener de clique dos botões na ProfilePhotoBackfillActivity.
 * O `index` 0 apenas inicia o backfill; os demais preenchem o campo de início
 * com o cursor pendente antes de iniciar.
 */
class ProfilePhotoClickListener(
    private val activity: ProfilePhotoBackfillActivity,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val i = index
        val activity = activity
        when (i) {
            0 -> {
                activity.startBackfill()
            }
            else -> {
                // A null pending cursor empties the start field before the backfill starts.
                activity.inputStartAfter.setText(activity.pendingCursor ?: "")
                activity.startBackfill()
            }
        }
    }
}
