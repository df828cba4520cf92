package app.tasks2

import app.ui2.EpisodeAdapter
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.valnoria.iptvmax.DetalhesSeriesActivity

/**
 * Season chips of the series screen: the checked chip's tag is its season number, which becomes
 * the selected season and loads that season's episodes.
 */
class SeasonChipListener(
    val activity: DetalhesSeriesActivity,
    val tmdbId: Int,
    val adapter: EpisodeAdapter
) : ChipGroup.OnCheckedStateChangeListener {

    override fun onCheckedChanged(group: ChipGroup, checkedIds: List<Int>) {
        val chipId = checkedIds.firstOrNull() ?: return
        val season = group.findViewById<Chip>(chipId)?.tag as? Int ?: return
        activity.selectedSeason = season
        activity.selectSeason(tmdbId, season, adapter)
    }
}
