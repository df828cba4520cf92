package app.callbacks2

import com.valnoria.iptvmax.DetalhesSeriesActivity
import kotlin.jvm.internal.Ref
import app.ui2.EpisodeAdapter
import com.valnoria.iptvmax.model.ContentItem

/**
 * Lambda de 2 parâmetros (lista de temporadas, string) que agenda
 * [SeasonCountUpdater] na thread de UI com os valores capturados.
 */
class SeasonsLoadedHandler(
    val activity: DetalhesSeriesActivity,
    val tvDetalheTitulo: android.widget.TextView,
    val cachedTitulo: Ref.ObjectRef<ContentItem>,
    val tvDetalheInfo: android.widget.TextView,
    val seriesId: Int,
    val item: EpisodeAdapter,
) : (Any?, Any?) -> Unit {
    override fun invoke(seasonsList: Any?, tmdbBackdrop: Any?) {
        // The arguments arrive untyped. A non-list first argument or a non-string second throws
        // before anything is scheduled. A null second is allowed.
        val list = seasonsList as List<SeasonInfo>
        val tv = tmdbBackdrop as String?
        activity.runOnUiThread(SeasonCountUpdater(
            activity, list, tvDetalheTitulo, cachedTitulo, tv, tvDetalheInfo, seriesId, item
        ))
    }
}
