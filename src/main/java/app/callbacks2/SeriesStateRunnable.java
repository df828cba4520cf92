/*
 * Runnable that records one season's episode numbers and title on the series activity, then shows
 * that season with the given adapter.
 */
package app.callbacks2;

import app.ui2.EpisodeAdapter2;

import com.valnoria.iptvmax.DetalhesSeriesActivity;

import java.util.Set;

public final class SeriesStateRunnable implements Runnable {
    public final int kind;
    /**
     * The fields are typed Object and cast back in run. The only constructor fills them with the
     * matching types, so those casts hold.
     */
    public final Object owner;
    public final Object namedQuery;
    public final Object targetData;
    public final int index;
    public final Object sortedSet;
    @Override public final void run() {
        switch (kind) {
            // The constructor always sets kind to 0, so this is the only branch that runs.
            case 0 -> {
                DetalhesSeriesActivity owner = (DetalhesSeriesActivity) this.owner;
                Set namedQuery = (Set) this.namedQuery;
                String targetData = (String) this.targetData;
                EpisodeAdapter2 sortedSet = (EpisodeAdapter2) this.sortedSet;
                // The set is stored in the per-season map under index and also set as the current
                // numbers before showSeasonEpisodes is called.
                owner.getEpisodeNumbersBySeason().put(index, namedQuery);
                owner.setSeasonEpisodeNumbers(namedQuery);
                owner.setSelectedEpisodeTitle(targetData);
                owner.showSeasonEpisodes(index, sortedSet);
            }
        }
    }

    public SeriesStateRunnable(DetalhesSeriesActivity owner, int index, Set namedQuery, String targetData, EpisodeAdapter2 sortedSet) {
        kind = 0;
        this.owner = owner;
        this.index = index;
        this.namedQuery = namedQuery;
        this.targetData = targetData;
        this.sortedSet = sortedSet;
    }
}
