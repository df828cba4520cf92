/*
 * Works as one zero-argument function object in which the kind code picks the deferred action that
 * runs on invoke. The owner and payload fields are untyped, and each branch casts them to the
 * types its kind expects, so a mismatched pairing fails with a ClassCastException when invoked
 * rather than when constructed. The branches refresh category adapters, dismiss a loading dialog
 * and show a toast when an ad is unavailable, schedule a debounced refresh after native ads load,
 * clear a user's premium status, and reset or record reward preferences before continuing with a
 * callback.
 */
package app.callbacks2

import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import app.downloads.ui.MediaListAdapter
import app.chat.AdminUser
import app.media.InterstitialAdGate as AdFrequencyTracker
import app.media.NativeAdPool as NativeAdManager
import app.media.TokenManager
import app.view.MultiTypeHolder as LoadingDialog
import app.callbacks2.InicioTask as RefreshTask
import app.callbacks2.CallbackDispatcher as BoolCallback
import app.callbacks2.ActivityActionRunner as PlayerSubtitleTask
import com.valnoria.iptvmax.ChannelAdminActivity
import com.valnoria.iptvmax.DetalhesCanaisActivity
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.UserAdminActivity
import com.valnoria.iptvmax.model.CanalCategoria
import java.io.IOException
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream
import okhttp3.internal.http2.Settings
import okhttp3.internal.platform.Platform

// Runs one of several deferred actions, selected by kind.
class ActionTask(val kind: Int, val owner: Any?, val payload: Any?) : () -> Unit {
    /**
     * Takes the arguments in a different order and maps them to (kind, activity, payload), so the
     * activity becomes the owner.
     */
    constructor(payload: Any?, activity: ChannelAdminActivity, kind: Int) : this(kind, activity, payload)

    override fun invoke() {
        // A kind outside 0 to 10 matches no branch, and invoke does nothing.
        when (kind) {
            // Kind 0 points the adapter at the activity's current categories and redraws it, then
            // saves them with a kind-1 ReloadTask on the same activity as the completion.
            0 -> { val activity = owner as ChannelAdminActivity; val adapter = payload as MediaListAdapter; val categories = activity.categories; adapter.mItems = categories; adapter.notifyDataSetChanged(); activity.saveCategories(ReloadTask(activity, 1)) }
            // Kind 1 runs the payload as an optional callback, and a null payload makes the branch
            // a no-op.
            1 -> { val callback = payload as (() -> Any?)?; val activity = owner as ChannelAdminActivity; val defaultIndex = ChannelAdminActivity.DEFAULT_INDEX; callback?.invoke() }
            // Kind 2 rebuilds the adapter with "Todas" first and then each category name in order,
            // so categories A and B give [Todas, A, B] and an empty list leaves only "Todas".
            // Every element must be a CanalCategoria.
            2 -> { val adapter = payload as ArrayAdapter<String>; val activity = owner as ChannelAdminActivity; val defaultIndex = ChannelAdminActivity.DEFAULT_INDEX; adapter.clear(); adapter.add("Todas"); val categories = activity.categories; val list = ArrayList<String>(categories.size); val size = categories.size; for (i in 0 until size) { val category = categories[i]; list.add((category as CanalCategoria).name) }; adapter.addAll(list); adapter.notifyDataSetChanged() }
            // Kinds 3 to 5 do the same work, but only this branch swallows a failure from
            // dismissing the dialog so the toast still shows. In kinds 4 and 5 such a failure
            // skips the toast.
            3 -> { val loadingDialog = owner as LoadingDialog; val activity = payload as DetalhesCanaisActivity; val defaultFlag = DetalhesCanaisActivity.DEFAULT_FLAG; try { loadingDialog.dismissLoadingDialog() } catch (e: Throwable) {}; Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", 0).show() }
            4 -> { val loadingDialog = owner as LoadingDialog; val activity = payload as DetalhesFilmeActivity; val defaultValue = DetalhesFilmeActivity.DEFAULT_VALUE; loadingDialog.dismissLoadingDialog(); Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", 0).show() }
            5 -> { val loadingDialog = owner as LoadingDialog; val activity = payload as DetalhesSeriesActivity; val initialValue = DetalhesSeriesActivity.initialValue; loadingDialog.dismissLoadingDialog(); Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", 0).show() }
            // The ad count is treated as 0 when the manager is disabled, so a refresh is
            // considered only when the count rises. For example, pendingCount 2 and 3 loaded ads
            // record 3. The isInForeground flag lets a single refresh be posted 400 ms later, and
            // while it stays set, further increases only update the count.
            6 -> { val adManager = owner as NativeAdManager; val activity = payload as InicioActivity; val defaultIndex = InicioActivity.DEFAULT_INDEX; val count = if (adManager.enabled) adManager.ads.size else 0; if (count > activity.pendingCount) { activity.pendingCount = count; Log.d("NativeAds", "NativeAd carregado: count=$count -> agendar refresh (debounce)"); if (!activity.isInForeground) { activity.isInForeground = true; activity.mainHandler.postDelayed(RefreshTask(activity, 1), 400L) } } }
            // Reloads the rewarded ad so a later attempt may have one, then reports false to the
            // caller.
            7 -> { val activity = owner as MyOrdersActivity; val callback = payload as BoolCallback; val defaultValue = MyOrdersActivity.DEFAULT_VALUE; Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", 0).show(); val rewardedManager = activity.rewardedManager; rewardedManager.loadAd(); callback.invoke(false) }
            // Copies the list and clears premium and its expiry on every entry whose uid matches.
            // It then reapplies the filter with the current search text so the visible rows
            // reflect the change.
            8 -> { val activity = owner as UserAdminActivity; val target = payload as AdminUser; val defaultValue = UserAdminActivity.DEFAULT_VALUE; Toast.makeText(activity, "Premium removido", 0).show(); val users = activity.items; val list = ArrayList<AdminUser>(users.size); for (user in users) { var item = user; if (item.uid == target.uid) { item = item.copy(premium = false, premiumUntilMillis = null) }; list.add(item) }; activity.items = list; val binding = activity.binding; activity.filter((binding.searchView as SearchView).query?.toString()) }
            // The apply call writes the counter reset asynchronously, and the callback runs right
            // after without waiting for the disk write.
            9 -> { val tracker = owner as AdFrequencyTracker; val callback = payload as () -> Any?; tracker.prefs.edit().putInt("common_since_rewarded", 0).apply(); callback.invoke() }
            // Marks the first reward as done in private shared preferences before running the task
            // that fetches tokens.
            10 -> { val tokenManager = owner as TokenManager; val task = payload as PlayerSubtitleTask; Log.d("TokenManager", "Reward earned -> proceed fetch tokens"); val prefs = tokenManager.context.getSharedPreferences("cineplay_prefs", 0); prefs.edit().putBoolean("first_reward_done", true).apply(); task.invoke() }
        } } }
