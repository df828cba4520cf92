/*
 * Handles a yes/no existence result for a candidate episode URL and picks the next step. It either
 * reports the URL with a season and episode through the three-argument onResult, or moves the
 * search on through the player activity. Kind 0 checks the same season and any other kind checks
 * the next season. Each result is logged under the activity's log tag, and the argument must be a
 * Boolean.
 */
package app.callbacks2;

import android.util.Log;

import com.valnoria.iptvmax.PlayerExoActivity;

public final class NextEpisodeCheck implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int kind;
    public final PlayerExoActivity activity;
    public final String url;
    public final kotlin.jvm.functions.Function3<Object, Object, Object, Object> onResult;
    public final int season;
    public final int episode;
    public final String seriesId;

    public NextEpisodeCheck(PlayerExoActivity activity, String url, kotlin.jvm.functions.Function3<Object, Object, Object, Object> onResult, int season, int episode, String seriesId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.url = url;
        this.onResult = onResult;
        this.season = season;
        this.episode = episode;
        this.seriesId = seriesId;
    }

    @Override
    public final Object invoke(Object objE) {
        String url2;
        switch (kind) {
            case 0:
                // Example with season 2, episode 5: a true result reports (url, 2, 6), and a false
                // one asks tryNextSeason for season 3.
                boolean existsSS = (Boolean) objE;
                url2 = url;
                Log.d(activity.logTag, "[next] HEAD sameSeason exists=" + existsSS + " url=" + url2);
                if (existsSS) {
                    onResult.invoke(url2, season, episode + 1);
                } else {
                    activity.tryNextSeason(seriesId, season + 1, onResult);
                }
                break;
            default:
                // Here a true result reports the season and episode as stored. Example with season
                // 3, episode 1: a false result probes season 3 with episode 2.
                boolean existsNS = (Boolean) objE;
                url2 = url;
                Log.d(activity.logTag, "[next] HEAD nextSeason exists=" + existsNS + " url=" + url2);
                if (existsNS) {
                    onResult.invoke(url2, season, episode);
                } else {
                    PlayerExoActivity.probeNextSeason(onResult, activity, seriesId, season, episode + 1);
                }
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
