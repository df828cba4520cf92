/*
 * Runs after a signed URL for an episode arrives. It rewrites a URL on the download host to the
 * CDN host, then builds a type-1 SeriesPlaybackAction that closes the loading dialog and plays the
 * episode. The action runs at once for logged-in users or when skipAd is set. Otherwise it is
 * wrapped in an ActivityCallback and handed to InterstitialAdGate.gatePlay.
 */
package app.callbacks2;

import android.util.Log;

import app.activity.ActivityCallback;
import app.media.InterstitialAdGate;
import app.view.MultiTypeHolder;
import com.valnoria.iptvmax.DetalhesSeriesActivity;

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
        Log.d("SignedUrlDebug", "Series play: got signedUrl=" + str);
        // troca o prefixo de download (38 caracteres) pelo host da CDN
        if (str.startsWith("https://dl.media-host.example/download/")) {
            // indexOf searches for the prefix without its trailing slash. Because startsWith
            // already matched, the first occurrence is at index 0.
            int prefixIndex = str.indexOf("https://dl.media-host.example/download");
            if (prefixIndex >= 0) {
                int prefixEnd = 38 + prefixIndex;
                if (prefixEnd < prefixIndex) {
                    throw new IndexOutOfBoundsException("End index (" + prefixEnd + ") is less than start index (" + prefixIndex + ").");
                }
                // The rebuilt URL is the text before the match, then the CDN host, then the
                // original text from prefixEnd to the end.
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
        // The condition reduces to skipAd or logged in. A logged-in user always plays directly,
        // while a guest plays directly only when skipAd is true.
        if (this.skipAd && !detalhesSeriesActivity.isLoggedIn() || detalhesSeriesActivity.isLoggedIn()) {
            playbackAction.invoke();
            return;
        }
        InterstitialAdGate.Companion.getInstance(detalhesSeriesActivity).gatePlay(detalhesSeriesActivity, detalhesSeriesActivity.isLoggedIn(), new ActivityCallback(playbackAction, 5));
    }
}
