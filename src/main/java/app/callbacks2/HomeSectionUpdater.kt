package app.callbacks2

import android.util.Log
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.model.ContentItem

/**
 * Runnable que atualiza uma seção da home (filmes ou séries em alta) com até 12 itens.
 *
 * `mode` controla o caso de uso: `0` → Filmes em alta; qualquer outro valor → Séries em alta.
 *
 * A lógica é a mesma em ambos os casos:
 * - Filtra `items` pelo campo `type` (`"movie"` ou `"tv"`).
 * - Se `trendingTmdbIds` não for nulo nem vazio, prioriza os itens cujo `tmdbId` esteja na lista;
 *   se houver menos de 12, completa com os demais itens ordenados.
 * - Caso contrário, usa todos os itens ordenados.
 * - Passa o resultado por `InicioActivity.mixAds`, com anúncios habilitados quando o usuário
 *   não é premium, e publica no adapter correspondente.
 */
class HomeSectionUpdater(
    val items: List<ContentItem>,
    val trendingTmdbIds: List<Int>?,
    val activity: InicioActivity,
    val mode: Int,
) : Runnable {

    /**
     * Executa a filtragem e publicação da seção no adapter correto.
     */
    override fun run() {
        if (this.mode == 0) {
            val homeMovies = this.items.filter { it.type == "movie" }

            // Trending items keep their order from `items`, not the order of `trendingTmdbIds`.
            // Only the filler is sorted. For example, 5 trending movies are followed by the 7
            // newest of the rest.
            val list2 = if (this.trendingTmdbIds != null && !this.trendingTmdbIds.isEmpty()) {
                val trending = homeMovies.filter { this.trendingTmdbIds.contains(it.tmdbId) }
                if (trending.size >= 12) {
                    trending.take(12)
                } else {
                    val rest = homeMovies.filter { !this.trendingTmdbIds.contains(it.tmdbId) }
                    trending.plus(rest.sortedWith(compareByDescending<ContentItem> {
                        // A null or non-numeric year counts as 0, so those items sort last. The
                        // sort is stable, so equal years keep their input order.
                        it.ano?.toIntOrNull() ?: 0
                    })).take(12)
                }
            } else {
                homeMovies.sortedWith(compareByDescending<ContentItem> {
                    it.ano?.toIntOrNull() ?: 0
                }).take(12)
            }

            // The base list has at most 12 items. mixAds may change the count, which is why both
            // sizes are logged. Ads are passed as enabled exactly when the user is not premium.
            val mixedList = InicioActivity.mixAds(this.activity, list2, !this.activity.isPremiumUser)
            Log.d("NativeAds", "Filmes em alta: base=" + list2.size + ", mixed=" + mixedList.size + ", adsHabilitados=" + (!this.activity.isPremiumUser))
            val homeAdapter = this.activity.filmesAdapter
            homeAdapter.setItems(mixedList)
        } else {
            // This branch mirrors the movie branch but filters on "tv". Any mode other than 0
            // lands here.
            val homeSeries = this.items.filter { it.type == "tv" }

            val list2 = if (this.trendingTmdbIds != null && !this.trendingTmdbIds.isEmpty()) {
                val trending = homeSeries.filter { this.trendingTmdbIds.contains(it.tmdbId) }
                if (trending.size >= 12) {
                    trending.take(12)
                } else {
                    val rest = homeSeries.filter { !this.trendingTmdbIds.contains(it.tmdbId) }
                    trending.plus(rest.sortedWith(compareByDescending<ContentItem> {
                        it.ano?.toIntOrNull() ?: 0
                    })).take(12)
                }
            } else {
                homeSeries.sortedWith(compareByDescending<ContentItem> {
                    it.ano?.toIntOrNull() ?: 0
                }).take(12)
            }

            val mixedSeries = InicioActivity.mixAds(this.activity, list2, !this.activity.isPremiumUser)
            Log.d(
                "NativeAds",
                "Séries em alta: base=" + list2.size + ", mixed=" + mixedSeries.size + ", adsHabilitados=" + (!this.activity.isPremiumUser)
            )
            val musicAdapter = this.activity.seriesAdapter
            musicAdapter.setItems(mixedSeries)
        }
    }
}
