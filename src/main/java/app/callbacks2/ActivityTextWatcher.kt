package app.callbacks2

import android.text.Editable
import android.text.TextWatcher
import com.valnoria.iptvmax.SearchActivity

/**
 * Watches the search field of the search screen (kind 3): any edit re-enables the search button,
 * as a change of either spinner does.
 */
class ActivityTextWatcher(val activity: SearchActivity, val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        activity.binding.searchButton.isEnabled = true
    }
}
