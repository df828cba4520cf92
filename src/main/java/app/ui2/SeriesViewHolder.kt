package app.ui2

/**
 * A grouped report row of a series report, as the series-title loader (ResultCallback kind 1,
 * DispatchTask 4) names it.
 */
typealias SeriesViewHolder = ReportViewHolder
