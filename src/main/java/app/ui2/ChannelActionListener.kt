package app.ui2

import android.view.View
import app.downloads.ui.MediaListAdapter
import com.valnoria.iptvmax.model.Channel

/**
 * Channel row clicks: action 0 is the play button, 1 the row itself. Both hand the channel to the
 * screen's result handler (open the player, or return it in select mode).
 */
class ChannelActionListener(val adapter: MediaListAdapter, val channel: Channel, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.resultClickHandler?.invoke(channel)
    }
}
