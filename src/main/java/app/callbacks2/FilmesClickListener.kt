/*
 * Click handler for the movies screen: mode 0 opens SearchActivity, and any other mode shows or
 * hides two views together.
 */
package app.callbacks2

import android.content.Intent
import android.view.View
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.SearchActivity

class FilmesClickListener(
    private val activity: FilmesActivity,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (mode == 0) {
            activity.startActivity(Intent(activity, SearchActivity::class.java))
        } else {
        // Toggles both views together, following the first one's current state
        val binding = activity.binding
        // Visibility 0 is VISIBLE and 8 is GONE. Any state other than VISIBLE, including
        // INVISIBLE, counts as hidden, so both views are then shown.
        val show = binding.toggleView.getVisibility() != 0
        val binding2 = activity.binding
        binding2.toggleView.setVisibility(if (show) 0 else 8)
        val binding3 = activity.binding
        binding3.linkedView.setVisibility(if (show) 0 else 8)
        }
    }
}
