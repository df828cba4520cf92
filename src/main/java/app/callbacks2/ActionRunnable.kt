/*
 * Runs one of three deferred actions when invoked as a no-argument function: opening the channel
 * player, posting a video job to the UI thread, or showing a rewarded ad. Both constructors fill
 * the same four untyped slots, and invoke casts them back according to kind, so each slot must
 * hold the type its branch expects or the cast throws ClassCastException. The secondary
 * constructor lets the caller pick kind, and any value other than 0 or 1 takes the rewarded-ad
 * branch.
 */
package app.callbacks2

import android.app.Activity
import android.content.Intent
import android.util.Log
import app.media.RewardedAdGate
import app.media.ShowAdCallback
import app.callbacks2.ActionTask as Action
import app.callbacks2.ActivityActionRunner as PlayerSubtitleTask
import app.media.TokenManager
import app.view.MultiTypeHolder
import com.valnoria.iptvmax.DetalhesCanaisActivity
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.PlayerChannelActivity
import java.util.ArrayList

class ActionRunnable : () -> Unit {

    val kind: Int
    /**
     * The slots mean different things per kind: for kind 0 extra is the URL list, while for the ad
     * branch holder is the Activity, activityRef the TokenManager, extra the task and url the
     * completion callback.
     */
    val activityRef: Any?
    val holder: Any?
    val url: Any?
    val extra: Any?

    // 1: video
    constructor(holder: MultiTypeHolder, activity: DetalhesFilmeActivity, url: String, signedUrl: kotlin.jvm.internal.Ref.ObjectRef<com.valnoria.iptvmax.model.ContentItem>) {
        kind = 1
        activityRef = activity
        this.holder = holder
        this.url = url
        extra = signedUrl
    }

    // 0: canais, 2: rewarded ad
    constructor(holder: Any?, activityRef: Any?, extra: Any?, url: Any?, kind: Int) {
        this.kind = kind
        this.holder = holder
        this.activityRef = activityRef
        this.extra = extra
        this.url = url
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                val holder = holder as MultiTypeHolder
                val activity = activityRef as DetalhesCanaisActivity
                val urls = extra as ArrayList<String>
                val url = url as String

                try {
                    holder.dismissLoadingDialog()
                } catch (e: Throwable) {
                    // a failed dismissal does not stop the player from opening
                }

                val playerIntent = Intent(activity, PlayerChannelActivity::class.java).apply {
                    putStringArrayListExtra("STREAM_URLS", urls)

                    // Only the first URL goes into the single "url" extra, so for ["a","b"] the
                    // player gets "a" there plus both in STREAM_URLS; an empty list sends no "url"
                    // key at all.
                    if (urls.isNotEmpty()) {
                        putExtra("url", urls.first())
                    }
                }

                activity.startActivity(playerIntent)
                Log.d("DetalhesCanaisLog", "Abrindo player com URL: $url (e enviando ${urls.size} URLs)")
            }
            1 -> {
                val activity = activityRef as DetalhesFilmeActivity
                val holder = holder as MultiTypeHolder
                val url = url as String
                val signedUrl = extra as kotlin.jvm.internal.Ref.ObjectRef<com.valnoria.iptvmax.model.ContentItem>

                // This branch does no work itself; it hands SignedUrlRunnable to the activity's UI
                // thread, so invoke may be called from any thread here.
                activity.runOnUiThread(SignedUrlRunnable(holder, activity, url, signedUrl))
            }
            else -> {
                val ad = holder as Activity
                val token = activityRef as TokenManager
                val task = extra as PlayerSubtitleTask
                val callback = url as () -> Unit

                // The gate instance comes from the ad Activity; code 10 with the token and task
                // builds the reward action, and code 2 wraps the caller's callback for when the ad
                // flow ends.
                RewardedAdGate.getInstance(ad).showRewarded(
                    ad,
                    Action(10, token, task),
                    ShowAdCallback(2, callback)
                )
            }
        }
    }
}
