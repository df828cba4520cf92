package app.ui2

/**
 * Placeholder put into a catalogue list where a native ad row goes: MOVIES in the movies grid,
 * SERIES in the series grid (ContentListAdapter compares by identity).
 */
enum class AdMarker { MOVIES, SERIES }
