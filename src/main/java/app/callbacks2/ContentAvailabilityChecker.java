/*
 * Checks whether a content URL answers, then reports the result on the UI thread. run sends a
 * synchronous HEAD request through the activity's lazily created OkHttpClient. It then posts an
 * EpisodePlaybackTask carrying true for a 2xx status or false for any other status, along with
 * both ids and the item. Any Exception from building or executing the call posts
 * ShowUnavailableToast in mode 1 instead.
 */
package app.callbacks2;

import com.valnoria.iptvmax.DetalhesSeriesActivity;
import com.valnoria.iptvmax.model.ContentItem;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class ContentAvailabilityChecker implements Runnable {
    public final int primaryId;
    public final int secondaryId;
    public final DetalhesSeriesActivity activity;
    public final String url;
    public final ContentItem item;

    public ContentAvailabilityChecker(int i, int i2, DetalhesSeriesActivity detalhesSeriesActivity, ContentItem contentItem, String str) {
        this.url = str;
        this.activity = detalhesSeriesActivity;
        this.primaryId = i;
        this.secondaryId = i2;
        this.item = contentItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DetalhesSeriesActivity detalhesSeriesActivity = this.activity;
        String str = this.url;
        int i = this.primaryId;
        int i2 = this.secondaryId;
        ContentItem contentItem = this.item;
        int i3 = DetalhesSeriesActivity.initialValue;
        try {
            // HEAD request: only the status code is needed
            Request.Builder builder = new Request.Builder();
            builder.url(str);
            builder.method("HEAD", null);
            // execute() blocks until the server replies, so run must not be called on the main
            // thread. For example, a 404 reply makes isSuccessful() false and so posts the false
            // task.
            Response response = ((OkHttpClient) detalhesSeriesActivity.getClientLazy().getValue()).newCall(builder.build()).execute();
            try {
                if (response.isSuccessful()) {
                    detalhesSeriesActivity.runOnUiThread(new EpisodePlaybackTask(true, detalhesSeriesActivity, i, i2, contentItem));
                } else {
                    detalhesSeriesActivity.runOnUiThread(new EpisodePlaybackTask(false, detalhesSeriesActivity, i, i2, contentItem));
                }
            } catch (Throwable th) {
                // If posting fails, the response is closed with the original Throwable kept as the
                // primary one before it is rethrown. An Exception then reaches the outer catch.
                kotlin.io.CloseableKt.closeFinally(response, th);
                throw th;
            }
            response.close();
        } catch (Exception unused) {
            detalhesSeriesActivity.runOnUiThread(new ShowUnavailableToast(detalhesSeriesActivity, 1));
        }
    }
}
