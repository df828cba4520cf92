package app.callbacks2;

import android.util.Log;

import app.adgate.ActivityCallback;
import app.media.InterstitialAdGate;
import app.receiver.HashUtil;
import app.view.MultiTypeHolder;
import com.valnoria.iptvmax.DetalhesSeriesActivity;

/**
 * Plays an episode from a signed URL. It rewrites a download-host prefix to the CDN host, then
 * plays at once or after the interstitial gate.
 */
public final class SignedUrlPlayTask implements Runnable
{
    public final String signedUrl;
    public final boolean skipAd;
    public final DetalhesSeriesActivity activity;
    public final MultiTypeHolder loadingDialog;
    public final int season;
    public final int episode;

    public SignedUrlPlayTask(String signedUrl, boolean skipAd, DetalhesSeriesActivity detalhesSeriesActivity, MultiTypeHolder multiTypeHolder, int season, int episode) {
        this.signedUrl = signedUrl;
        this.skipAd = skipAd;
        this.activity = detalhesSeriesActivity;
        this.loadingDialog = multiTypeHolder;
        this.season = season;
        this.episode = episode;
    }

    @Override
    public final void run() {
        int ignoredIndex = DetalhesSeriesActivity.DEFAULT_INDEX;
        String str = this.signedUrl;
        androidx.concurrent.futures.m_2.u("Series play: got signedUrl=", str, "SignedUrlDebug");
        // troca o prefixo de download (38 caracteres) pelo host da CDN
        if (Q5.q.a0(str, "https://dl.media-host.example/download/", false)) {
            int prefixIndex = Q5.j.j0(str, "https://dl.media-host.example/download", 0, false, 2);
            if (prefixIndex >= 0) {
                int prefixEnd = 38 + prefixIndex;
                if (prefixEnd < prefixIndex) {
                    throw new IndexOutOfBoundsException(HashUtil.j("End index (", prefixEnd, ") is less than start index (", prefixIndex, ")."));
                }
                final StringBuilder sb = new StringBuilder();
                sb.append((CharSequence) str, 0, prefixIndex);
                sb.append((CharSequence) "https://cdn.media-host.example");
                sb.append((CharSequence) str, prefixEnd, str.length());
                str = sb.toString();
            }
        }
        Log.d("SignedUrlDebug", "Series play: using playUrl=" + str);
        final DetalhesSeriesActivity detalhesSeriesActivity = this.activity;
        final SeriesPlaybackAction playbackAction = new SeriesPlaybackAction(this.loadingDialog, detalhesSeriesActivity, str, this.season, this.episode, 1);
        // Equals skipAd || isLoggedIn. Logged-in users, or callers passing skipAd, play at once.
        if (this.skipAd && !detalhesSeriesActivity.isLoggedIn || detalhesSeriesActivity.isLoggedIn) {
            playbackAction.invoke();
            return;
        }
        // Everyone else goes through the ad manager, with playbackAction wrapped as the
        // continuation.
        InterstitialAdGate.adManager.d(detalhesSeriesActivity).a(detalhesSeriesActivity, detalhesSeriesActivity.isLoggedIn, new ActivityCallback(playbackAction, 5));
    }
}
