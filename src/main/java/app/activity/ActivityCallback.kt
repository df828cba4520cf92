package app.activity

import com.valnoria.iptvmax.SeriesActivity

/**
 * Load-more/retry action of a catalogue grid's footer row. Kind 10: the series screen loads its
 * next page.
 */
class ActivityCallback(val target: Any, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            10 -> (target as SeriesActivity).loadContent(reset = false)
        }
    }
}
