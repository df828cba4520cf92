/*
 * Zero-argument Kotlin callback with three behaviors on the player activity, chosen by
 * callbackType. Type 0 returns the activity's videoUrl. Type 1 starts the watch ticker and may
 * fetch the watch summary once. Any other type opens the subtitle track dialog. Type 1 reads and
 * writes several activity flags, and the order of its referralEligible, watchCapEnabled and
 * referralChecked checks decides whether a network request is made.
 */
package app.callbacks2;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.valnoria.iptvmax.PlayerExoActivity;

import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class WatchTickerAction implements kotlin.jvm.functions.Function0<Object>
{
    public final int callbackType;
    public final PlayerExoActivity activity;

    public WatchTickerAction(PlayerExoActivity playerExoActivity, int callbackType) {
        this.callbackType = callbackType;
        this.activity = playerExoActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.callbackType) {
            case 0:
                // 1º callback
                return this.activity.videoUrl;
            case 1: {
                // 2º callback
                PlayerExoActivity playerActivity = this.activity;
                boolean eligible = playerActivity.referralEligible;
                String tag = playerActivity.logTag;
                // A user who is not referral-eligible gets no ticker, and tickerRunning is left
                // unchanged.
                if (!eligible) {
                    Log.d(tag, "[watch] referral not eligible -> ticker not started");
                    return kotlin.Unit.INSTANCE;
                }
                playerActivity.tickerRunning = true;
                // The first tick is posted on watchHandler 30000 ms, that is 30 seconds, after the
                // start.
                playerActivity.watchHandler.postDelayed(playerActivity.watchTicker, 30000);
                Log.d(tag, "Watch ticker started");
                // Once watchCapEnabled is true, later starts still post a tick but skip the
                // summary fetch.
                if (playerActivity.watchCapEnabled) {
                    return kotlin.Unit.INSTANCE;
                }
                // referralEligible was already true above, so this test mostly depends on
                // referralChecked. When the check has not finished, the cap flag is set without a
                // fetch.
                if (playerActivity.referralChecked && playerActivity.referralEligible) {
                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    String uid;
                    // Without a signed-in Firebase user there is no uid to send. No request is
                    // made and watchCapEnabled stays unchanged.
                    if (currentUser == null || (uid = currentUser.getUid()) == null) {
                        return kotlin.Unit.INSTANCE;
                    }
                    OkHttpClient client = new OkHttpClient();
                    // The JSON body is built by concatenation. For example, uid abc gives
                    // {"uid":"abc"}.
                    String payload = "{\"uid\":\"" + uid + "\"}";
                    RequestBody json = RequestBody.create(payload, MediaType.get("application/json; charset=utf-8"));
                    Request.Builder builder = new Request.Builder();
                    builder.url(playerActivity.watchSummaryUrl);
                    builder.post(json);
                    Request request = builder.build();
                    Log.d(tag, "[watch] fetchWatchSummaryOnce: request -> " + playerActivity.watchSummaryUrl + " payload=" + json);
                    // The request runs on a new thread because WatchRequestTask blocks on execute.
                    // Type 1 selects its summary branch, which posts results back to the UI
                    // thread.
                    new Thread(new WatchRequestTask(client, request, playerActivity, 1)).start();
                } else {
                    playerActivity.watchCapEnabled = true;
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                // 3º callback
                PlayerExoActivity playerActivity = this.activity;
                WeakReference<PlayerExoActivity> ref = PlayerExoActivity.activityRef;
                playerActivity.showSubtitleTrackDialog();
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
