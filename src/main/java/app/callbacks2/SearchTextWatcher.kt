package app.callbacks2

import android.text.Editable
import android.text.TextWatcher
import com.valnoria.iptvmax.ChannelAdminActivity

/**
 * Watches the channel search field of the channel admin screen (kind 1): every change filters the
 * channel list by the typed text.
 */
class SearchTextWatcher(val activity: ChannelAdminActivity, val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        activity.filterChannels(s?.toString().orEmpty())
    }
}
