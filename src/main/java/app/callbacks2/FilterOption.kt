/*
 * Holds a label with an optional group index and track index, and toString names all three.
 */
package app.callbacks2

data class FilterOption(
    val label: String,
    val groupIndex: Int?,
    val trackIndex: Int?
) {
    override fun toString(): String = "Option(label=$label, groupIndex=$groupIndex, trackIndex=$trackIndex)"
}
