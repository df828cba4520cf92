package app.callbacks2;

import app.ui2.EpisodeAdapter;

import com.google.firebase.database.collection.ImmutableSortedSet;
import com.google.firebase.firestore.bundle.NamedQuery;
import com.google.firebase.firestore.local.LocalStore;
import com.google.firebase.firestore.local.TargetData;
import com.valnoria.iptvmax.DetalhesSeriesActivity;

import java.util.Set;

/**
 * One runnable type for two unrelated payloads. The Object fields are cast according to kind, and
 * each constructor fixes the kind that matches its argument types.
 */
public final class SeriesStateRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object namedQuery;
    public final Object targetData;
    public final int index;
    public final Object sortedSet;
    /**
     * This constructor is for kind 1, the LocalStore payload.
     */
    public SeriesStateRunnable(LocalStore owner, NamedQuery namedQuery, TargetData targetData, int index, ImmutableSortedSet sortedSet) {
        kind = 1;
        this.owner = owner;
        this.namedQuery = namedQuery;
        this.targetData = targetData;
        this.index = index;
        this.sortedSet = sortedSet;
    }

    @Override public final void run() {
        switch (kind) {
            // Kind 0 records the season's episode numbers both in the per-season map and as the
            // current set. It stores the episode title and only then shows the season.
            case 0 -> {
                DetalhesSeriesActivity owner = (DetalhesSeriesActivity) this.owner;
                Set namedQuery = (Set) this.namedQuery;
                String targetData = (String) this.targetData;
                EpisodeAdapter sortedSet = (EpisodeAdapter) this.sortedSet;
                owner.episodeNumbersBySeason.put(index, namedQuery);
                owner.seasonEpisodeNumbers = namedQuery;
                owner.selectedEpisodeTitle = targetData;
                owner.showSeasonEpisodes(index, sortedSet);
            }
            // Kind 1 passes its five values to LocalStore.i unchanged.
            default -> {
                LocalStore owner1 = (LocalStore) this.owner;
                NamedQuery namedQuery1 = (NamedQuery) this.namedQuery;
                TargetData targetData1 = (TargetData) this.targetData;
                ImmutableSortedSet sortedSet1 = (ImmutableSortedSet) this.sortedSet;
                LocalStore.i(owner1, namedQuery1, targetData1, index, sortedSet1);
            }
        }
    }

    /**
     * This constructor is for kind 0, the series screen payload.
     */
    public SeriesStateRunnable(DetalhesSeriesActivity owner, int index, Set namedQuery, String targetData, EpisodeAdapter sortedSet) {
        kind = 0;
        this.owner = owner;
        this.index = index;
        this.namedQuery = namedQuery;
        this.targetData = targetData;
        this.sortedSet = sortedSet;
    }
}
