/*
 * Routes clicks from the PlayerExoActivity's on-screen controls to one action chosen by the mode
 * given at construction. 0 seeks back ten seconds, 1 seeks forward ten seconds, 2 tries
 * picture-in-picture, 3 closes the activity, 4 opens the next episode in a new player, and any
 * other value toggles playback. The seeks and the toggle act on the activity's ExoPlayer and do
 * nothing while it is null. Problems the user should see, such as a non-seekable stream or no
 * picture-in-picture support, are reported with short toasts.
 */
package app.callbacks2;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.Rational;
import android.view.View;
import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import com.valnoria.iptvmax.PlayerExoActivity;
import com.valnoria.iptvmax.R;

import java.lang.ref.WeakReference;

import app.tasks2.NotificationHelper;


public final class PlayerControlClickListener implements View.OnClickListener {
    public final int mode;
    public final PlayerExoActivity activity;

    public PlayerControlClickListener(PlayerExoActivity playerExoActivity, int i) {
        this.mode = i;
        this.activity = playerExoActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                PlayerExoActivity playerExoActivity = this.activity;
                ExoPlayer mediaPlayer2 = playerExoActivity.player;
                if (mediaPlayer2 != null) {
                    if (mediaPlayer2.isCurrentMediaItemSeekable()) {
                        // Positions are in milliseconds, and the result is clamped at zero. At
                        // position 4000, the target 4000 - 10000 = -6000 becomes 0.
                        long jF = mediaPlayer2.getCurrentPosition() - 10000;
                        if (jF < 0) {
                            jF = 0;
                        }
                        mediaPlayer2.seekTo(jF);
                        break;
                    } else {
                        // A non-seekable item gets a short toast instead of a seek.
                        Toast.makeText(playerExoActivity, "Conteúdo não permite voltar", 0).show();
                        break;
                    }
                }
                break;
            case 1:
                PlayerExoActivity playerExoActivity2 = this.activity;
                ExoPlayer mediaPlayer22 = playerExoActivity2.player;
                if (mediaPlayer22 != null) {
                    if (mediaPlayer22.isCurrentMediaItemSeekable()) {
                        Long lValueOf = Long.valueOf(mediaPlayer22.getDuration());
                        // A duration of zero or below, as ExoPlayer reports when the duration is
                        // unknown, is dropped. The forward seek then has no upper bound other than
                        // Long.MAX_VALUE.
                        if (lValueOf.longValue() <= 0) {
                            lValueOf = null;
                        }
                        long jLongValue = lValueOf != null ? lValueOf.longValue() : Long.MAX_VALUE;
                        long jF2 = mediaPlayer22.getCurrentPosition() + 10000;
                        // Clamps to the end: at 55000 with a 60000 duration, 55000 + 10000 = 65000
                        // is cut to 60000.
                        if (jF2 > jLongValue) {
                            jF2 = jLongValue;
                        }
                        mediaPlayer22.seekTo(jF2);
                        break;
                    } else {
                        Toast.makeText(playerExoActivity2, "Conteúdo não permite avançar", 0).show();
                        break;
                    }
                }
                break;
            case 2:
                PlayerExoActivity playerExoActivity3 = this.activity;
                WeakReference weakReference = PlayerExoActivity.activityRef;
                int i = Build.VERSION.SDK_INT;
                boolean z = false;
                // Picture-in-picture needs API 26 or later plus the device feature. Below 26, z
                // stays false and the not-supported toast is shown.
                if (i >= 26) {
                    PackageManager packageManager = playerExoActivity3.getPackageManager();
                    z = packageManager != null && packageManager.hasSystemFeature("android.software.picture_in_picture");
                }
                String str = playerExoActivity3.logTag;
                if (z) {
                    // The flag is set before the attempt and stays set even if entering fails
                    // below.
                    playerExoActivity3.resumeAnswered = true;
                    try {
                        if (i >= 26) {
                            NotificationHelper.preparePictureInPicture();
                            PictureInPictureParams.Builder builderD = NotificationHelper.newPictureInPictureBuilder();
                            try {
                                // The aspect ratio comes from the player view's current size and
                                // is set only when both sides are positive; for example, 1920 by
                                // 1080 gives Rational(1920, 1080). Any error here is swallowed, so
                                // the attempt still goes ahead without a ratio.
                                PlayerView playerView = (PlayerView) playerExoActivity3.findViewById(R.id.player_view);
                                int width = playerView != null ? playerView.getWidth() : 0;
                                int height = playerView != null ? playerView.getHeight() : 0;
                                if (width > 0 && height > 0) {
                                    NotificationHelper.setAspectRatio(builderD, new Rational(width, height));
                                }
                            } catch (Throwable unused) {
                            }
                            NotificationHelper.enterPictureInPicture(playerExoActivity3, builderD.build());
                        } else {
                            playerExoActivity3.enterPictureInPictureMode();
                        }
                    } catch (IllegalStateException e) {
                        Log.w(str, "enterPictureInPictureMode failed", e);
                        Toast.makeText(playerExoActivity3, "Não foi possível entrar em PiP neste dispositivo.", 0).show();
                    } catch (Throwable th) {
                        Log.e(str, "Unexpected error entering PiP", th);
                        Toast.makeText(playerExoActivity3, "Erro ao tentar PiP.", 0).show();
                    }
                    break;
                } else {
                    Toast.makeText(playerExoActivity3, "Seu dispositivo não suporta PiP", 0).show();
                    break;
                }
            case 3:
                Activity activity = this.activity;
                WeakReference weakReference2 = PlayerExoActivity.activityRef;
                activity.finish();
                break;
            case 4:
                PlayerExoActivity playerExoActivity4 = this.activity;
                String str2 = playerExoActivity4.cachedNextUrl;
                // Only a non-empty cached next URL opens a player; null or empty leaves the click
                // without effect.
                if (str2 != null && str2.length() != 0) {
                    // tmdbId falls back to 0 when the current intent lacks it. Title, poster and
                    // the base viewing link are copied as they are, possibly null. Season and
                    // episode come from the activity's cached values.
                    int intExtra = playerExoActivity4.getIntent().hasExtra("tmdbId") ? playerExoActivity4.getIntent().getIntExtra("tmdbId", 0) : 0;
                    String stringExtra = playerExoActivity4.getIntent().getStringExtra("seriesTitle");
                    String stringExtra2 = playerExoActivity4.getIntent().getStringExtra("posterPath");
                    Intent intent = new Intent(playerExoActivity4, (Class<?>) PlayerExoActivity.class);
                    intent.putExtra("videoUrl", str2);
                    intent.putExtra("content_type", "episode");
                    intent.putExtra("tmdbId", intExtra);
                    intent.putExtra("seriesTitle", stringExtra);
                    intent.putExtra("posterPath", stringExtra2);
                    intent.putExtra("season", playerExoActivity4.cachedSeason);
                    intent.putExtra("episode", playerExoActivity4.cachedEpisode);
                    intent.putExtra("baseViewingLink", playerExoActivity4.getIntent().getStringExtra("baseViewingLink"));
                    playerExoActivity4.startActivity(intent);
                    break;
                }
                break;
            default:
                ExoPlayer mediaPlayer23 = this.activity.player;
                if (mediaPlayer23 != null) {
                    // isPlaying decides the branch, not playWhenReady. So while the player is
                    // buffering with playWhenReady true, a click sets it to true again.
                    if (mediaPlayer23.isPlaying()) {
                        mediaPlayer23.setPlayWhenReady(false);
                        break;
                    } else {
                        mediaPlayer23.setPlayWhenReady(true);
                        break;
                    }
                }
                break;
        }
    }
}
