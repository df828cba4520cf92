package app.ui2

/**
 * Placeholder put into a catalogue list where a native ad row goes. ContentListAdapter compares by
 * identity against MOVIES (movies grid) or SERIES (series grid); both name this one marker, since a
 * list only ever holds the marker of its own grid.
 */
object AdMarker {
    val MOVIES: AdMarker get() = this
    val SERIES: AdMarker get() = this
}
