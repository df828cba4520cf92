/*
 * Shifts one subtitle time range by a fixed offset and rewrites it as start --> end using the
 * player's SRT timestamp formatter.
 */
package app.callbacks2

import com.valnoria.iptvmax.PlayerExoActivity

class TimeRangeFormatter(
    private val offsetMillis: Long,
    activity: PlayerExoActivity
) : (Any?) -> Any? {

    override fun invoke(any: Any?): Any? {
        val matchResult = any as MatchResult
        // Needs a match with at least eight digit groups: hours, minutes, seconds and milliseconds
        // for the start, then the same for the end.
        val (h1, m1, s1, ms1, h2, m2, s2, ms2) = matchResult.destructured

        val startMillis = h1.toLong() * 3_600_000 + m1.toLong() * 60_000 + s1.toLong() * 1_000 + ms1.toLong()
        val endMillis = h2.toLong() * 3_600_000 + m2.toLong() * 60_000 + s2.toLong() * 1_000 + ms2.toLong()

        // Negative results clamp to zero, so a start of 1500 ms with an offset of -2000 becomes 0,
        // not -500.
        val newStartMillis = (startMillis + offsetMillis).coerceAtLeast(0L)
        val newEndMillis = (endMillis + offsetMillis).coerceAtLeast(0L)

        val newStart = PlayerExoActivity.formatSrtTimestamp(newStartMillis)
        val newEnd = PlayerExoActivity.formatSrtTimestamp(newEndMillis)

        return StringBuilder().apply {
            append(newStart)
            append(" --> ")
            append(newEnd)
        }.toString()
    }
}
