/*
 * Receives one page of admin users (p1) and the last document snapshot of that page (p2), which
 * the activity keeps as its paging cursor. Kind 0 handles the first page: it replaces the items
 * and reapplies the current search filter. Any other kind appends a later page. An empty page sets
 * both isFetching and allLoaded on the activity.
 */
package app.callbacks2

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import app.chat.AdminUser
import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.UserAdminActivity

class UserListCallback(
    val activity: UserAdminActivity,
    val kind: Int
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                activity.setLoading(false)
                // The cursor is stored before the page is checked, so an empty page may replace it
                // with null.
                activity.lastSnapshot = p2 as DocumentSnapshot?
                activity.isFetching = (p1 as List<*>).isEmpty()
                if (activity.isFetching) {
                    activity.allLoaded = true
                }
                // A first page replaces any earlier list instead of adding to it.
                activity.items = p1 as List<AdminUser>
                val q = (activity.binding.searchView as SearchView).query?.toString()
                activity.filter(q)
            }
            else -> {
                activity.lastSnapshot = p2 as DocumentSnapshot?
                if ((p1 as List<*>).isEmpty()) {
                    activity.isFetching = true
                    activity.allLoaded = true
                } else {
                    // items becomes a new list, the old one plus this page.
                    activity.items = activity.items + (p1 as List<AdminUser>)
                    val activeSearchQuery = (activity.binding.searchView as SearchView).query?.toString()
                    // With a search active, the whole filter runs again. Otherwise only the new
                    // rows are added to the adapter and announced.
                    if (!activeSearchQuery.isNullOrBlank()) {
                        activity.filter(activeSearchQuery)
                    } else {
                        val moreUsers = p1 as List<AdminUser>
                        if (moreUsers.isNotEmpty()) {
                            activity.adapter.items += moreUsers
                            // If the adapter held 20 rows and 10 arrive, the size is now 30, so
                            // the insert is reported from index 20 for 10 items.
                            activity.adapter.notifyItemRangeInserted(
                                activity.adapter.items.size - moreUsers.size,
                                moreUsers.size
                            )
                        }
                        (activity.binding.emptyView as TextView).visibility =
                            if (activity.adapter.items.isEmpty()) View.VISIBLE else View.GONE
                    }
                }
                // Only this branch clears isLoading; the first-page branch calls setLoading(false)
                // instead.
                activity.isLoading = false
            }
        }
        return Unit
    }
}
