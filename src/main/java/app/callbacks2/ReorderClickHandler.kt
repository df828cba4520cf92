/*
 * Moves a row one place up or down inside its LinearLayout, or removes it. Direction 0 moves the
 * row up, 1 moves it down, and any other value removes it from the container.
 */
package app.callbacks2

import android.view.View
import android.widget.LinearLayout

class ReorderClickHandler(val container: LinearLayout, val row: LinearLayout, val direction: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (direction) {
            0 -> {
                val index = container.indexOfChild(row)
                val targetIndex = index - 1
                // The bounds check makes "up" on the first row and "down" on the last row do
                // nothing; with 3 children, index 2 moving down gives target 3, which is not below
                // childCount 3.
                if (index != -1 && targetIndex >= 0 && targetIndex < container.childCount) {
                    // The row is detached before it is re-added at the target index, since a view
                    // that still has a parent cannot be added again.
                    container.removeViewAt(index)
                    container.addView(row, targetIndex)
                }
            }
            1 -> {
                val index = container.indexOfChild(row)
                val targetIndex = index + 1
                if (index != -1 && targetIndex >= 0 && targetIndex < container.childCount) {
                    container.removeViewAt(index)
                    container.addView(row, targetIndex)
                }
            }
            else -> {
                container.removeView(row)
            }
        }
    }
}
