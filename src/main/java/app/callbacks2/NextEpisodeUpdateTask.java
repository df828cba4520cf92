/*
 * Updates the Continue Watching list once the player knows which episode comes next. A next
 * episode counts as valid only when the url is non-blank and both season and episode are above
 * zero. A valid one is built by PlayerExoActivity.buildNextEpisodeEntry and upserted into
 * ContinueWatchingRepository. Otherwise every entry for the series is removed. The series is
 * identified by the tmdbId, baseViewingLink and title extras of the activity's launch intent. The
 * two types differ only in log tags and in whether logging comes before or after the repository
 * call.
 */
package app.callbacks2;

import android.util.Log;

import app.media.ContinueWatchingRepository;
import com.valnoria.iptvmax.PlayerExoActivity;

import java.lang.ref.WeakReference;

public final class NextEpisodeUpdateTask implements Runnable
{
    public final int callbackType;
    public final String url;
    public final int season;
    public final int episode;
    public final PlayerExoActivity activity;

    public NextEpisodeUpdateTask(String str, int season, int episode, PlayerExoActivity playerExoActivity, int callbackType) {
        this.callbackType = callbackType;
        this.url = str;
        this.season = season;
        this.episode = episode;
        this.activity = playerExoActivity;
    }

    @Override
    public final void run() {
        switch (this.callbackType) {
            case 0: {
                // 1º callback
                String str = this.url;
                int seasonNumber = this.season;
                int episodeNumber = this.episode;
                PlayerExoActivity playerExoActivity = this.activity;
                WeakReference<PlayerExoActivity> ref = PlayerExoActivity.activityRef;
                ContinueWatchingRepository continueWatchingRepository = ContinueWatchingRepository.INSTANCE;
                // Any failing check sends the task to cleanup. For example, season 2 with episode
                // 0, or a url of only spaces, counts as having no next episode.
                if (str == null || kotlin.text.StringsKt.isBlank(str) || seasonNumber <= 0 || episodeNumber <= 0) {
                    try {
                        Log.d("CW_Update", "episode: próximo NÃO encontrado; remover rastros da série no Continuar Assistindo");
                    } catch (Throwable ignored) {
                    }
                    // The whole cleanup is wrapped, so a failure while reading extras or removing
                    // entries is swallowed and never reaches the thread running this task.
                    try {
                        int tmdbExtra = playerExoActivity.getIntent().getIntExtra("tmdbId", 0);
                        // A missing or non-positive tmdbId extra is passed as null rather than 0.
                        Integer tmdb = tmdbExtra > 0 ? Integer.valueOf(tmdbExtra) : null;
                        String base = playerExoActivity.getIntent().getStringExtra("baseViewingLink");
                        String seriesTitle = playerExoActivity.getIntent().getStringExtra("seriesTitle");
                        // The seriesTitle extra is preferred. The plain title extra is used only
                        // when seriesTitle is absent.
                        if (seriesTitle == null) {
                            seriesTitle = playerExoActivity.getIntent().getStringExtra("title");
                        }
                        continueWatchingRepository.removeAllEpisodesForSeries(playerExoActivity, tmdb, base, seriesTitle);
                    } catch (Throwable ignored) {
                    }
                } else {
                    try {
                        Log.d("CW_Update", "episode: próximo encontrado url='" + str + "' S=" + seasonNumber + " E=" + episodeNumber + " -> upsert@0ms");
                    } catch (Throwable ignored) {
                    }
                    // Unlike cleanup, the upsert is not inside a try. An exception from building
                    // or saving the entry propagates out of run.
                    continueWatchingRepository.upsert(playerExoActivity, playerExoActivity.buildNextEpisodeEntry(seasonNumber, episodeNumber, str));
                }
                break;
            }
            default: {
                // 2º callback
                String str = this.url;
                int seasonNumber = this.season;
                int episodeNumber = this.episode;
                PlayerExoActivity playerExoActivity = this.activity;
                WeakReference<PlayerExoActivity> ref = PlayerExoActivity.activityRef;
                ContinueWatchingRepository continueWatchingRepository = ContinueWatchingRepository.INSTANCE;
                // Same validity test as type 0, written the other way round. Here the upsert runs
                // before the log line, not after it.
                if (str != null && !kotlin.text.StringsKt.isBlank(str) && seasonNumber > 0 && episodeNumber > 0) {
                    continueWatchingRepository.upsert(playerExoActivity, playerExoActivity.buildNextEpisodeEntry(seasonNumber, episodeNumber, str));
                    try {
                        // substringBefore, with the whole string as its fallback, logs the url
                        // without its query. For example, a/b.m3u8?token=x is logged as a/b.m3u8,
                        // and a url without '?' is logged unchanged.
                        Log.d("CW_Next", "enqueued next S" + seasonNumber + "E" + episodeNumber + " urlBase='" + kotlin.text.StringsKt.substringBefore(str, '?', str) + "'");
                    } catch (Throwable ignored) {
                    }
                    return;
                }
                try {
                    int tmdbExtra = playerExoActivity.getIntent().getIntExtra("tmdbId", 0);
                    Integer tmdb = tmdbExtra > 0 ? Integer.valueOf(tmdbExtra) : null;
                    String base = playerExoActivity.getIntent().getStringExtra("baseViewingLink");
                    String seriesTitle = playerExoActivity.getIntent().getStringExtra("seriesTitle");
                    if (seriesTitle == null) {
                        seriesTitle = playerExoActivity.getIntent().getStringExtra("title");
                    }
                    continueWatchingRepository.removeAllEpisodesForSeries(playerExoActivity, tmdb, base, seriesTitle);
                    // This log sits inside the try after the removal, so it is skipped when
                    // removeAllEpisodesForSeries throws.
                    Log.d("CW_Next", "no next found -> cleared series leftovers");
                } catch (Throwable ignored) {
                }
                return;
            }
        }
    }
}
