/*
 * Handles selections in the player's server spinner. Row 0 means automatic mode, and row n means
 * manual use of server n−1. Each selection writes the mode string and server index into shared Ref
 * holders and updates the adapter's selection and highlight. Playback restarts only when the
 * chosen index differs from the activity's current one.
 */
package app.callbacks2

import android.view.View
import android.widget.AdapterView
import com.valnoria.iptvmax.PlayerChannelActivity
import kotlin.jvm.internal.Ref

class ServerSpinnerListener(
    private val modeHolder: Ref.ObjectRef<String>,
    private val indexHolder: Ref.IntRef,
    private val activity: PlayerChannelActivity
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Automatic mode always resets the holder to server 0. It highlights adapter row 1, which
        // is the first server row, because row 0 is the automatic entry itself.
        if (position == 0) {
            modeHolder.element = "auto"
            indexHolder.element = 0

            with(activity.serverSpinnerAdapter) {
                selectedPosition = 0
                highlightEnabled = true
            }

            // The stream restarts only if another server was playing. Otherwise only the highlight
            // is refreshed.
            if (activity.currentIndex != 0) {
                activity.currentIndex = 0
                activity.serverSpinnerAdapter.highlightedPosition = 1
                activity.serverSpinnerAdapter.notifyDataSetChanged()
                activity.playStream(0)
            } else {
                activity.serverSpinnerAdapter.highlightedPosition = 1
                activity.serverSpinnerAdapter.notifyDataSetChanged()
            }

        } else {

            modeHolder.element = "manual"
            // Spinner rows are shifted by one against server indices, so position 3 selects server
            // index 2.
            indexHolder.element = position - 1

            with(activity.serverSpinnerAdapter) {
                selectedPosition = position
                highlightEnabled = false
                highlightedPosition = position
                notifyDataSetChanged()
            }

            // Choosing the server that is already playing updates the spinner but does not restart
            // the stream.
            if (activity.currentIndex != indexHolder.element) {
                activity.currentIndex = indexHolder.element
                activity.playStream(indexHolder.element)
            }
        }
    }

    /**
     * Nothing changes when the selection is cleared, so the previous mode and index stay in
     * effect.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
