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
            // Kinds 1 and 3 to 5 run the wrapped playback action once the ad gate lets it go on.
            1, 3, 4, 5 -> (target as () -> Any?).invoke()
            // Kind 6: the rewarded ad of the series episode download closed; nothing more to do.
            6 -> Unit
        }
    }
}
