/*
 * Receives five values and starts a repository load of kind "series" for the stored series id. It
 * passes a SeriesUiCallback built from the stored series context plus the second and third
 * received values. The first, fourth and fifth arguments are ignored.
 */
package app.callbacks2

import app.data.ContentRepository
import app.ui2.ContentAdapter2
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.model.ContentItem
import java.io.Serializable

class SeriesLoadCallback(
    private val seriesId: Int,
    private val client: ContentAdapter2,
    private val profileActivity: ProfileActivity,
    private val item: ContentItem?,
    private val seriesTitle: String,
    private val seasonLabel: String,
    private val seasons: ArrayList<String>,
    private val episodes: List<String>,
    private val extras: Map<String, Any?>,
    private val selectedSeason: kotlin.jvm.internal.Ref.IntRef,
) : (Serializable, Serializable, Any?, Any?, Any?) -> Unit {
    /**
     * subtitleText and labelText must be Strings at runtime, or the casts throw ClassCastException
     * before any load starts.
     */
    override fun invoke(items: Serializable, subtitleText: Serializable, labelText: Any?, extraText: Any?, number: Any?) {
        // Arguments are positional: labelText fills SeriesUiCallback's seasonLabel slot, and this
        // class's seasonLabel fills its language slot.
        ContentRepository.load(
            seriesId,
            SeriesUiCallback(
                profileActivity, seriesTitle, seriesId, seasons,
                subtitleText as String,
                item,
                labelText as String,
                seasonLabel,
                selectedSeason,
                episodes, client, extras
            ),
            "series"
        )
    }
}
