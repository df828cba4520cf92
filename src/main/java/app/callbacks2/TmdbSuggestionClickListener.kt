/*
 * Applies a picked suggestion on the notifications screen. It looks up the clicked label in the
 * activity's itemsByLabel map and stores the match as selectedItem. It then shows the label and
 * the item's tmdbId suffix in the form, and finally copies the tmdbId into the content id field
 * through setTmdbField, logging that field before and after the call.
 */
package app.callbacks2

import android.util.Log
import android.view.View
import android.widget.AdapterView
import com.valnoria.iptvmax.NotificationsActivity

class TmdbSuggestionClickListener(
    val activity: NotificationsActivity
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, clickedView: View?, position: Int, id: Long) {
        // A row that is not a String gives a null label, and then no item, tag or text change
        // happens.
        val label = parent.getItemAtPosition(position) as? String
        val item = if (label != null) {
            activity.itemsByLabel[label]
        } else {
            null
        }
        if (label != null) {
            // The label is kept as the field's tag as well as its text.
            activity.binding.labelField.tag = label
        }
        activity.selectedItem = item
        if (label != null) {
            activity.binding.labelField.setText(label, false)
        }
        val titleStr = item?.title
        val idStr = item?.let { it.tmdbId.toString() }
        Log.d("NotificationsActivityLog", "onItemClick label='" + label + "' -> item=" + titleStr + " tmdbId=" + idStr + " type=" + item?.let { it.type })
        if (item != null) {
            activity.binding.tmdbLayout.helperText = null
            // A match with tmdbId 550 shows the suffix "#550". Without a match both the helper
            // text and the suffix are cleared.
            activity.binding.tmdbLayout.suffixText = "#" + item.tmdbId
        } else {
            activity.binding.tmdbLayout.helperText = null
            activity.binding.tmdbLayout.suffixText = null
        }
        try {
            val prevTmdb = activity.binding.contentIdField.text?.toString()
            Log.d("NotificationsActivityLog", "before setTmdbField, editContentId='" + prevTmdb + "'")
            // This reads the selectedItem just set above, so when no item matched, the content id
            // field keeps its earlier text.
            activity.selectedItem?.let {
                activity.setTmdbField(it.tmdbId.toString())
            }
            val afterId = activity.binding.contentIdField.text?.toString()
            Log.d("NotificationsActivityLog", "after setTmdbField call, editContentId='" + afterId + "'")
        } catch (ex: Exception) {
            // Any exception from setTmdbField is logged and swallowed, so a failure there does not
            // end the click handling.
            Log.e("NotificationsActivityLog", "Exception calling setTmdbField: " + ex.localizedMessage, ex)
        }
    }
}
