/*
 * Checks that ReorderClickHandler moves a row inside its parent LinearLayout by the code it is
 * given: 0 moves up, 1 moves down and 2 removes. A move past either end leaves the order as it
 * was.
 */
package app.callbacks2

import android.widget.LinearLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReorderClickHandlerTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun rows(): Pair<LinearLayout, List<LinearLayout>> {
        val container = LinearLayout(context)
        val rows = List(3) { LinearLayout(context).also(container::addView) }
        return container to rows
    }

    @Test
    fun movesUpDownAndRemovesWithinBounds() {
        val (container, rows) = rows()
        // Trace from order 0,1,2: moving row 1 up gives 1,0,2. Moving it up again at index 0
        // changes nothing. Moving row 2 down at the last index changes nothing. Removing row 0
        // leaves 1,2.
        ReorderClickHandler(container, rows[1], 0).onClick(rows[1])
        assertEquals(listOf(rows[1], rows[0], rows[2]), List(3) { container.getChildAt(it) })
        ReorderClickHandler(container, rows[1], 0).onClick(rows[1])
        assertEquals(rows[1], container.getChildAt(0))
        ReorderClickHandler(container, rows[2], 1).onClick(rows[2])
        assertEquals(rows[2], container.getChildAt(2))
        ReorderClickHandler(container, rows[0], 2).onClick(rows[0])
        assertEquals(listOf(rows[1], rows[2]), List(2) { container.getChildAt(it) })
    }
}
