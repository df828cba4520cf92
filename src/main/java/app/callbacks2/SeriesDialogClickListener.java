/*
 * Dialog click handler that ignores which button or item was chosen. It calls showRewarded on the
 * rewarded manager from ContinueWatchingRepository, passing a SeriesPlaybackAction as one callback
 * and an ActivityCallback of kind 6 as the other, then dismisses the dialog.
 */
package app.callbacks2;

import android.content.DialogInterface;

import app.activity.ActivityCallback;
import app.media.ContinueWatchingRepository;

import com.valnoria.iptvmax.DetalhesSeriesActivity;
import com.valnoria.iptvmax.model.ContentItem;

public final class SeriesDialogClickListener implements DialogInterface.OnClickListener {
    public final DetalhesSeriesActivity activity;
    public final ContentItem item;
    public final int seasonNumber;
    public final int episodeNumber;
    public final String streamUrl;

    /**
     * The constructor takes season and episode first, unlike the field order.
     */
    public SeriesDialogClickListener(int seasonNumber, int episodeNumber, DetalhesSeriesActivity activity, ContentItem item, String streamUrl) {
        this.activity = activity;
        this.item = item;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.streamUrl = streamUrl;
    }

    @Override public final void onClick(DialogInterface dialogInterface, int i) {
        int index = DetalhesSeriesActivity.DEFAULT_VALUE;
        // Playback runs from SeriesPlaybackAction, which is handed the same season, episode,
        // item and URL.
        ContinueWatchingRepository.INSTANCE.getRewardedManager(activity).showRewarded(activity, new SeriesPlaybackAction(seasonNumber, episodeNumber, activity, item, streamUrl), new ActivityCallback(activity, 6));
        // The dismiss runs right after showRewarded returns, not from either callback.
        dialogInterface.dismiss();
    }
}
