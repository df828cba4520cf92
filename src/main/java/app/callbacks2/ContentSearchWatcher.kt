package app.callbacks2

import android.text.Editable
import android.text.TextWatcher
import com.valnoria.iptvmax.NotificationsActivity

/**
 * Watches the content search field of the send-notification screen (kind 2): once the text no
 * longer names the title picked from the suggestions, that pick and its TMDB id are dropped, so a
 * stale id is not sent.
 */
class ContentSearchWatcher(val activity: NotificationsActivity, val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val selected = activity.selectedItem ?: return
        if (activity.itemsByLabel[s?.toString().orEmpty()] != selected) {
            activity.selectedItem = null
            activity.setTmdbField("")
        }
    }
}
