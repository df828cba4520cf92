/*
 * Runnable that sends a prepared HTTP request synchronously with OkHttp. It logs the status code
 * and the minutes value under the activity's log tag. Because it blocks on the network, it has to
 * run off the main thread, where Android rejects network calls.
 */
package app.callbacks2;

import android.util.Log;


import com.valnoria.iptvmax.PlayerChannelActivity;

import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class WatchRecordTask implements Runnable {
    public final OkHttpClient client;
    public final Request request;
    public final PlayerChannelActivity activity;
    /**
     * Used only in the log line; the request is already built when it is passed in.
     */
    public final double minutes;

    public WatchRecordTask(OkHttpClient okHttpClient, Request request, PlayerChannelActivity playerChannelActivity, double minutes) {
        this.client = okHttpClient;
        this.request = request;
        this.activity = playerChannelActivity;
        this.minutes = minutes;
    }

    @Override
    public final void run() {
        OkHttpClient okHttpClient = this.client;
        Request request = this.request;
        String logTag = this.activity.logTag;
        double minutes = this.minutes;
        WeakReference currentInstance = PlayerChannelActivity.currentInstance;
        try {
            // execute() blocks until the response headers arrive and throws IOException on a
            // network failure, which the outer catch logs.
            Response response = okHttpClient.newCall(request).execute();
            try {
                Log.d(logTag, "recordWatch posted: " + minutes + " min (status=" + response.code() + ")");
            } catch (Throwable throwable) {
                // Closes the response, then rethrows the error. An
                // Exception ends up in the log below, while an Error escapes run().
                response.close();
                throw throwable;
            }
            // Closing the response releases its connection; the body is never read.
            response.close();
        } catch (Exception exception) {
            Log.e(logTag, "recordWatch error", exception);
        }
    }
}
