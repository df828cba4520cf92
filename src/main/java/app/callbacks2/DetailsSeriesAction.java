/*
 * A Kotlin no-argument callback that, when invoked, asks the DetalhesSeriesActivity to build
 * season chips for a stored series id and EpisodeAdapter2, then returns Unit.INSTANCE.
 */
package app.callbacks2;

import com.valnoria.iptvmax.DetalhesSeriesActivity;

import app.ui2.EpisodeAdapter2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DetailsSeriesAction implements Function0<Object> {
    public final int mode;
    public final DetalhesSeriesActivity activity;
    public final int seriesId;
    public final EpisodeAdapter2 payload;

    /**
     * Note the argument order: the mode comes last, after the adapter, while the series id is
     * second.
     */
    public DetailsSeriesAction(DetalhesSeriesActivity detalhesSeriesActivity, int i, EpisodeAdapter2 episodeAdapter, int i2) {
        this.mode = i2;
        this.activity = detalhesSeriesActivity;
        this.seriesId = i;
        this.payload = episodeAdapter;
    }

    @Override // functions.Action
    public final Object invoke() {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        EpisodeAdapter2 episodeAdapter = this.payload;
        int i2 = this.seriesId;
        DetalhesSeriesActivity detalhesSeriesActivity = this.activity;
        // The 0 case and the default case make the same buildSeasonChips call, so the mode does
        // not change the result.
        switch (i) {
            case 0:
                int i3 = DetalhesSeriesActivity.initialValue;
                detalhesSeriesActivity.buildSeasonChips(i2, episodeAdapter);
                break;
            default:
                int i4 = DetalhesSeriesActivity.initialValue;
                detalhesSeriesActivity.buildSeasonChips(i2, episodeAdapter);
                break;
        }
        return unit;
    }
}
