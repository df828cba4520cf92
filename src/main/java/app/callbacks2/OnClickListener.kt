package app.callbacks2

import android.view.View
import android.widget.Toast
import com.valnoria.iptvmax.NotificationsActivity

/**
 * Buttons of the admin notifications form, chosen by kind: 0 toolbar back, 1 search the typed
 * title among the loaded contents and fill the content id, any other kind clears the chosen
 * content.
 */
class OnClickListener(private val activity: NotificationsActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> activity.finish()
            1 -> {
                val query = activity.binding.contentSearch.text.toString().trim()
                val item = activity.itemsByLabel[query]
                    ?: activity.contents.firstOrNull { it.title.contains(query, ignoreCase = true) }
                if (query.isEmpty() || item == null) {
                    Toast.makeText(activity, "Conteúdo não encontrado", Toast.LENGTH_SHORT).show()
                } else {
                    activity.selectedItem = item
                    activity.setTmdbField(item.tmdbId.toString())
                }
            }
            else -> {
                activity.selectedItem = null
                activity.binding.contentSearch.setText("")
                activity.setTmdbField("")
            }
        }
    }
}
