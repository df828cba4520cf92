package app.callbacks2

import android.util.DisplayMetrics
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import app.ui2.ContentAdapter2
import com.valnoria.iptvmax.ProfileActivity

/**
 * Sizes the profile favourites grid once the RecyclerView has a real width, then stops listening.
 */
class GridLayoutListener(
    private val activity: ProfileActivity,
    private val metrics: DisplayMetrics,
    private val layoutManager: GridLayoutManager,
    private val adapter: ContentAdapter2
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val recyclerView = activity.binding.recyclerView
        // Width is 0 until layout completes; the listener stays registered until then.
        if (recyclerView.width > 0) {
            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            ProfileActivity.setupGridLayout(metrics, activity, layoutManager, adapter, recyclerView.width)
        }
    }
}
