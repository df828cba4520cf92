package app.callbacks

/**
 * Read-only view over the capture groups of a regex match; index 0 is the whole match.
 */
class RegexMatchGroups(
    val result: Q5.h_2
) : w5.a_2<Q5.d_2?>() {

    /**
     * Group 0 is counted too, so the size is groupCount() plus one.
     */
    override fun b(): Int = result.a.groupCount() + 1

    override fun contains(element: Q5.d_2?): Boolean = super.contains(element)

    /**
     * This is never empty, because group 0 always exists.
     */
    override fun isEmpty(): Boolean = false

    override fun iterator(): Iterator<Q5.d_2?> {
        // Indices 0 through b() - 1 are mapped through getGroup.
        return O.B_2(
            P5.i(
                w5.j.o0(N5.f_2(0, b() - 1, 1)),
                CallbackDispatcher(this, 0), 3))
    }

    // Returns null when the group did not take part in the match (negative start).
    fun getGroup(index: Int): Q5.d_2? {
        val regex = result.a
        val matchingRange = o4.C_2.Y(regex.start(index), regex.end(index))
        return if (matchingRange.a >= 0) Q5.d_2(regex.group(index), matchingRange) else null
    }
}
