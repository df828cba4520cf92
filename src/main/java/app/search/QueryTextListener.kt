package app.search

import androidx.appcompat.widget.SearchView
import com.valnoria.iptvmax.UserAdminActivity

/** Filters the loaded users as the search text changes or is submitted (kind 22: user admin). */
class QueryTextListener(val activity: UserAdminActivity, val kind: Int) : SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String?): Boolean {
        activity.filter(query)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        activity.filter(newText)
        return true
    }
}
