/*
 * Runnable whose mode picks one of three repeating jobs on PlayerExoActivity, each rescheduling
 * itself after its work. Mode 0 refreshes the next-episode button every 2 s on mainHandler. Mode 1
 * saves the playback position every 5 s on periodicHandler. Other modes count watched minutes
 * every 30 s on watchHandler. The caller has to post or run the first tick. The watch loop shares
 * watchBaseline, watchMinutesAccum and watchCapped with the activity and credits at most half a
 * minute per tick, up to a total of 21 minutes.
 */
package app.callbacks2;

import android.os.Handler;
import android.util.Log;

import androidx.media3.exoplayer.ExoPlayer;

import com.valnoria.iptvmax.PlayerExoActivity;

public final class PlayerTicker implements Runnable {

    // teto diário de minutos assistidos e tamanho de cada envio
    private static final double MAX_MINUTES_PER_DAY = 21.0;
    /**
     * Credited per 30-second tick, so one tick of playback counts as half a minute.
     */
    private static final double HALF_MINUTE = 0.5;

    public final int mode;
    public final PlayerExoActivity activity;
    public PlayerTicker(com.valnoria.iptvmax.PlayerExoActivity nextEpisodeButtonActivity, int mode) {
        this.mode = mode;
        this.activity = nextEpisodeButtonActivity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                final com.valnoria.iptvmax.PlayerExoActivity nextEpisodeButtonActivity = activity;
                // The repost sits in finally, so an exception from updateNextEpisodeButton does
                // not end the 2-second loop.
                try {
                    Log.d(nextEpisodeButtonActivity.logTag, "[next] tick running…");
                    nextEpisodeButtonActivity.updateNextEpisodeButton();
                } finally {
                    // agenda o próximo tick
                    nextEpisodeButtonActivity.mainHandler.postDelayed(this, 2_000);
                }
                break;
            case 1:
                final com.valnoria.iptvmax.PlayerExoActivity periodicHandlerActivity = activity;
                try { Log.d("CW_Tick", "progress tick"); } catch (Throwable ignore) {}

                ExoPlayer player = periodicHandlerActivity.player;
                if (player != null) {
                    // The position is stored under a key derived from the video URL, so each URL
                    // keeps its own resume point; with no player or no URL nothing is written, but
                    // the tick still reposts.
                    long currentPosition = player.getCurrentPosition();
                    String videoUrlLocal = periodicHandlerActivity.videoUrl;
                    if (videoUrlLocal != null) {
                        Log.d("PlayerExoProgress", "[PERIODIC] Salvando progresso da URL: " + videoUrlLocal + " | posição: " + currentPosition + " ms");
                        periodicHandlerActivity.getPrefs().edit().putLong(
                                com.valnoria.iptvmax.PlayerExoActivity.getProgressKey(videoUrlLocal), currentPosition
                        ).apply();
                    }
                }

                // antes do repost — qualquer throw não quebra a cadeia
                try { periodicHandlerActivity.periodicSaveProgress(); } catch (Throwable ignore) {}

                periodicHandlerActivity.periodicHandler.postDelayed(this, 5000);
                break;
            default:
                final com.valnoria.iptvmax.PlayerExoActivity watchHandlerActivity = activity;
                // The handler is read before the try so that the finally block can repost even if
                // reading the player state throws.
                Handler h = watchHandlerActivity.watchHandler;
                final String TAG = watchHandlerActivity.logTag;

                try {
                    boolean playing = (watchHandlerActivity.player != null && watchHandlerActivity.player.isPlaying());
                    Log.d(TAG, "[watch] tick: playing=" + playing + " accumBefore=" + watchHandlerActivity.watchMinutesAccum
                            + " baseline=" + watchHandlerActivity.watchBaseline + " capped=" + watchHandlerActivity.watchCapped);

                    if (playing) {
                        // Crediting needs the referral check to have finished and found the user
                        // eligible; if either flag is false, the tick is skipped without counting
                        // any time.
                        if (!watchHandlerActivity.referralChecked || !watchHandlerActivity.referralEligible) {
                            Log.d(TAG, "[watch] user not eligible for referral tracking; skipping");
                        } else if (!watchHandlerActivity.watchCapEnabled) {
                            // cap desconhecido = trava (evita enviar sem saber o teto)
                            Log.d(TAG, "[watch] summary not fetched yet, skipping send this tick");
                        } else if (watchHandlerActivity.watchCapped) {
                            Log.d(TAG, "[watch] already reached 21 min today, skipping sends");
                        } else {
                            // Example: baseline 20.2 and accum 0.5 give a total of 20.7 and about
                            // 0.3 remaining, so the chunk is about 0.3 instead of 0.5, which
                            // brings the day up to 21.
                            double total = watchHandlerActivity.watchBaseline + watchHandlerActivity.watchMinutesAccum;
                            double remaining = MAX_MINUTES_PER_DAY - total;

                            if (remaining <= 0) {
                                // alvo atingido exatamente ou passou
                                watchHandlerActivity.watchCapped = true;
                                Log.d(TAG, "[watch] cap reached (>=21). No more sends today.");
                            } else {
                                double chunk = Math.min(HALF_MINUTE, remaining);
                                // The accumulator is raised before posting, so these minutes count
                                // as used even if postWatchMinutes throws.
                                watchHandlerActivity.watchMinutesAccum += chunk;
                                Log.d(TAG, "[watch] +" + chunk + " min -> accumNow=" + watchHandlerActivity.watchMinutesAccum
                                        + " (remaining=" + remaining + ")");

                                watchHandlerActivity.postWatchMinutes(chunk);

                                // se este chunk terminou o que faltava, marca cap
                                if (chunk < HALF_MINUTE || (watchHandlerActivity.watchBaseline + watchHandlerActivity.watchMinutesAccum) >= 20.999999) {
                                    watchHandlerActivity.watchCapped = true;
                                    Log.d(TAG, "[watch] cap reached after send. total=" + (watchHandlerActivity.watchBaseline + watchHandlerActivity.watchMinutesAccum));
                                }
                            }
                        }
                    } else {
                        // Paused playback adds nothing, so only time during which isPlaying() is
                        // true is credited.
                        Log.d(TAG, "[watch] skipped (not playing)");
                    }

                } finally {
                    // Reposting in finally keeps the 30-second loop alive through exceptions, and
                    // also while the tick is capped or ineligible, so changes to those flags take
                    // effect on a later tick.
                    h.postDelayed(this, 30_000);
                }
        }
    }
}
