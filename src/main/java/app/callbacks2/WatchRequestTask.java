/*
 * Runs a prepared OkHttp request synchronously, so it has to be started off the main thread;
 * WatchTickerAction does this with a new Thread. Type 0 posts a watch record and only logs the
 * outcome. Any other type fetches the watch summary and reads minutesToday from the JSON body. It
 * reports back through runOnUiThread, with WatchSummaryUpdater on success or a
 * PlayerActionRunnable type for each kind of failure. The response is closed on every path,
 * whether the block returns or throws.
 */
package app.callbacks2;

import android.util.Log;

import com.valnoria.iptvmax.PlayerExoActivity;

import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class WatchRequestTask implements Runnable
{
    public final int callbackType;
    public final OkHttpClient client;
    public final Request request;
    public final PlayerExoActivity activity;

    public WatchRequestTask(OkHttpClient okHttpClient, Request request, PlayerExoActivity playerExoActivity, int callbackType) {
        this.callbackType = callbackType;
        this.client = okHttpClient;
        this.request = request;
        this.activity = playerExoActivity;
    }

    @Override
    public final void run() {
        int type = this.callbackType;
        String bodyText = "";
        PlayerExoActivity playerExoActivity = this.activity;
        Request watchRequest = this.request;
        OkHttpClient okHttpClient = this.client;
        switch (type) {
            case 0: {
                // 1º callback
                String tag = playerExoActivity.logTag;
                WeakReference<PlayerExoActivity> ref = PlayerExoActivity.activityRef;
                try {
                    // execute blocks until the server answers. I/O errors are caught below and
                    // only logged, and nothing here retries a failed record.
                    Response response = okHttpClient.newCall(watchRequest).execute();
                    try {
                        if (!response.isSuccessful()) {
                            // A non-2xx status is only logged as a warning. The body is never read
                            // in this branch.
                            Log.w(tag, "recordWatch failed: ${resp.code}");
                        } else {
                            Log.d(tag, "recordWatch posted: $totalMinutes min (status=${resp.code})");
                        }
                        response.close();
                        return;
                    } catch (Throwable error) {
                        try {
                            throw error;
                        } catch (Throwable rethrown) {
                            response.close();
                            throw rethrown;
                        }
                    }
                } catch (Exception e) {
                    Log.e(tag, "recordWatch error", e);
                    return;
                }
            }
            default: {
                // 2º callback
                String tag = playerExoActivity.logTag;
                WeakReference<PlayerExoActivity> ref = PlayerExoActivity.activityRef;
                try {
                    Response response = okHttpClient.newCall(watchRequest).execute();
                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // string() reads the whole body into memory. bodyText stays empty when
                            // there is no body.
                            String text = responseBody.string();
                            if (text != null) {
                                bodyText = text;
                            }
                        }
                        Log.d(tag, "[watch] getWatchSummary: http $code bodyLen=${bodyStr.length}");
                        // Both a success status and a non-empty body are required. For example, a
                        // 200 with an empty body and a 500 with text both go to
                        // PlayerActionRunnable type 2.
                        if (response.isSuccessful() && bodyText.length() != 0) {
                            try {
                                // optDouble returns 0.0 when minutesToday is missing or not
                                // numeric. A body of {} therefore counts as success with zero
                                // minutes, and only malformed JSON reaches the parse-error branch.
                                final double minutesToday = new JSONObject(bodyText).optDouble("minutesToday", 0.0d);
                                // UI work is posted with runOnUiThread because this code runs on
                                // the background thread that made the request.
                                playerExoActivity.runOnUiThread(new WatchSummaryUpdater(playerExoActivity, minutesToday, 1));
                            } catch (Exception parseError) {
                                Log.e(tag, "[watch] parse summary error", parseError);
                                playerExoActivity.runOnUiThread(new PlayerActionRunnable(playerExoActivity, 1));
                            }
                        } else {
                            playerExoActivity.runOnUiThread(new PlayerActionRunnable(playerExoActivity, 2));
                        }
                        response.close();
                        return;
                    } catch (Throwable error) {
                        try {
                            throw error;
                        } catch (Throwable rethrown) {
                            response.close();
                            throw rethrown;
                        }
                    }
                } catch (Exception e) {
                    Log.e(tag, "[watch] getWatchSummary error", e);
                    // Type 3 reports a request that did not complete, including a failure while
                    // reading the body. Type 1 covers unparseable JSON, and type 2 covers a bad
                    // status or an empty body.
                    playerExoActivity.runOnUiThread(new PlayerActionRunnable(playerExoActivity, 3));
                    return;
                }
            }
        }
    }
}
