/*
 * Sets each RecyclerView item's offsets so that a grid of spanCount columns gets even gaps between
 * columns and between rows. All three kinds run the same code.
 */
package app.callbacks2

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    val spanCount: Int,
    val spacing: Int,
    val kind: Int
) : RecyclerView.ItemDecoration() {

    /** Spacing in pixels, with the default kind. */
    constructor(spanCount: Int, spacingPx: Int) : this(spanCount, spacingPx, 0)

    override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (kind) {
            0 -> {
                val position = parent.getChildAdapterPosition(view)
                // The column is the adapter position modulo spanCount. The division on the next
                // lines still uses spanCount itself.
                val column = if (spanCount > 0) position % spanCount else 0
                // With spanCount 3 and spacing 12, the left/right offsets are 0/8 for column 0,
                // 4/4 for column 1 and 8/0 for column 2. Each gap between neighbouring columns is
                // then 8+4=12, and the outer edges get 0.
                rect.left = spacing * column / spanCount
                rect.right = spacing - (spacing * (column + 1)) / spanCount
                // Only items past the first row get a top gap, so the first row sits flush with
                // the top.
                if (position >= spanCount) {
                    rect.top = spacing
                }
            }
            1 -> {
                val position = parent.getChildAdapterPosition(view)
                val column = if (spanCount > 0) position % spanCount else 0
                rect.left = spacing * column / spanCount
                rect.right = spacing - (spacing * (column + 1)) / spanCount
                if (position >= spanCount) {
                    rect.top = spacing
                }
            }
            else -> {
                val position = parent.getChildAdapterPosition(view)
                val column = if (spanCount > 0) position % spanCount else 0
                rect.left = spacing * column / spanCount
                rect.right = spacing - (spacing * (column + 1)) / spanCount
                if (position >= spanCount) {
                    rect.top = spacing
                }
            }
        }
    }
}
