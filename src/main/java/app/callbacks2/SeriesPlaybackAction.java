/*
 * Holds everything needed to act on one episode so the work can run later. For example,
 * SignedUrlPlayTask passes a type-1 instance through an ad gate. payload holds a MultiTypeHolder
 * for types 0 and 1 and a ContentItem for type 2, and invoke casts it according to callbackType.
 */
package app.callbacks2;

import app.view.MultiTypeHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import com.valnoria.iptvmax.DetalhesSeriesActivity;
import com.valnoria.iptvmax.model.ContentItem;

/**
 * A deferred series action that returns Unit. Types 0 and 1 close the loading dialog and play
 * the episode. The five-argument constructor always gives type 2, which starts a download.
 */
public final class SeriesPlaybackAction implements Function0<Unit>
{
    public final int callbackType;
    public final Object payload;
    public final DetalhesSeriesActivity activity;
    public final String url;
    public final int season;
    public final int episode;

    /**
     * Callers pass 0 or 1 here. Any other value sends invoke to the download branch, which casts
     * payload to ContentItem.
     */
    public SeriesPlaybackAction(MultiTypeHolder multiTypeHolder, DetalhesSeriesActivity detalhesSeriesActivity, String str, int season, int episode, int callbackType) {
        this.callbackType = callbackType;
        this.payload = multiTypeHolder;
        this.activity = detalhesSeriesActivity;
        this.url = str;
        this.season = season;
        this.episode = episode;
    }

    /**
     * Here season and episode come first and url last, an order different from the six-argument
     * constructor.
     */
    public SeriesPlaybackAction(int season, int episode, DetalhesSeriesActivity detalhesSeriesActivity, ContentItem contentItem, String str) {
        this.callbackType = 2;
        this.payload = contentItem;
        this.activity = detalhesSeriesActivity;
        this.url = str;
        this.season = season;
        this.episode = episode;
    }

    @Override
    public final Unit invoke() {
        switch (this.callbackType) {
            case 0: {
                // 1º callback
                Unit unit = Unit.INSTANCE;
                MultiTypeHolder multiTypeHolder = (MultiTypeHolder) this.payload;
                int ignoredIndex = DetalhesSeriesActivity.DEFAULT_INDEX;
                // The loading dialog is closed before playEpisode is called, so it is gone before
                // playback is started.
                multiTypeHolder.dismissLoadingDialog();
                this.activity.playEpisode(this.season, this.episode, this.url);
                return unit;
            }
            case 1: {
                // 2º callback
                Unit unit = Unit.INSTANCE;
                MultiTypeHolder multiTypeHolder = (MultiTypeHolder) this.payload;
                int ignoredIndex = DetalhesSeriesActivity.DEFAULT_INDEX;
                multiTypeHolder.dismissLoadingDialog();
                this.activity.playEpisode(this.season, this.episode, this.url);
                return unit;
            }
            // Every type other than 0 or 1 lands here, so the ContentItem cast applies to all of
            // them.
            default: {
                // 3º callback
                Unit unit = Unit.INSTANCE;
                ContentItem contentItem = (ContentItem) this.payload;
                int ignoredIndex = DetalhesSeriesActivity.DEFAULT_INDEX;
                this.activity.startEpisodeDownload(contentItem, this.season, this.episode, this.url);
                return unit;
            }
        }
    }
}
