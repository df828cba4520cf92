package app.callbacks2

import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import app.downloads.ui.MediaListAdapter
import app.chat.AdminUser
import app.ads.AdFrequencyTracker
import app.ads.NativeAdManager
import app.media.TokenManager
import app.dialogs.LoadingDialog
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
class ActionTask(val kind: Int, val owner: Any?, val payload: Any?) : () -> Any? {
    /**
     * Reorders its arguments into the primary constructor. The kind is passed through unchanged.
     */
    constructor(payload: Any?, activity: ChannelAdminActivity, kind: Int) : this(kind, activity, payload)

    override fun invoke(): Any? {
        when (kind) {
            0 -> { val activity = owner as ChannelAdminActivity; val adapter = payload as MediaListAdapter; val categories = activity.categories; adapter.primaryData = categories; adapter.notifyDataSetChanged(); activity.saveCategories(ReloadTask(activity, 1)) }
            // The callback may be null, and then nothing runs.
            1 -> { val callback = payload as (() -> Any?)?; val activity = owner as ChannelAdminActivity; val defaultIndex = ChannelAdminActivity.DEFAULT_INDEX; callback?.invoke() }
            // "Todas" is always first, so each category sits at its list index plus one.
            2 -> { val adapter = payload as ArrayAdapter<String>; val activity = owner as ChannelAdminActivity; val defaultIndex = ChannelAdminActivity.DEFAULT_INDEX; adapter.clear(); adapter.add("Todas"); val categories = activity.categories; val list = ArrayList<String>(categories.size); val size = categories.size; for (i in 0 until size) { val category = categories[i]; list.add((category as CanalCategoria).name) }; adapter.addAll(list); adapter.notifyDataSetChanged() }
            // Any failure while hiding the dialog is ignored, so the toast is still shown.
            3 -> { val loadingDialog = owner as LoadingDialog; val activity = payload as DetalhesCanaisActivity; val defaultFlag = DetalhesCanaisActivity.DEFAULT_FLAG; try { loadingDialog.hide() } catch (e: Throwable) {}; Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", 0).show() }
            4 -> { val loadingDialog = owner as LoadingDialog; val activity = payload as DetalhesFilmeActivity; val defaultValue = DetalhesFilmeActivity.DEFAULT_VALUE; loadingDialog.hide(); Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", 0).show() }
            5 -> { val loadingDialog = owner as LoadingDialog; val activity = payload as DetalhesSeriesActivity; val initialValue = DetalhesSeriesActivity.initialValue; loadingDialog.hide(); Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", 0).show() }
            // A refresh is scheduled only when the count grows. The count is 0 while ads are
            // disabled. While isInForeground is true, further growth only updates pendingCount and
            // posts nothing.
            6 -> { val adManager = owner as NativeAdManager; val activity = payload as InicioActivity; val defaultIndex = InicioActivity.DEFAULT_INDEX; val count = if (adManager.enabled) adManager.ads.size else 0; if (count > activity.pendingCount) { activity.pendingCount = count; Log.d("NativeAds", "NativeAd carregado: count=$count -> agendar refresh (debounce)"); if (!activity.isInForeground) { activity.isInForeground = true; activity.mainHandler.postDelayed(RefreshTask(activity, 1), 400L) } } }
            // A new ad load starts before the callback is told the ad was not shown.
            7 -> { val activity = owner as MyOrdersActivity; val callback = payload as BoolCallback; val defaultValue = MyOrdersActivity.DEFAULT_VALUE; Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", 0).show(); val rewardedManager = activity.rewardedManager; rewardedManager.loadAd(); callback.invoke(false) }
            // The list is rebuilt so that only the entry with the matching uid is replaced. The
            // current search query is then reapplied so the shown rows reflect the change.
            8 -> { val activity = owner as UserAdminActivity; val target = payload as AdminUser; val defaultValue = UserAdminActivity.DEFAULT_VALUE; Toast.makeText(activity, "Premium removido", 0).show(); val users = activity.items; val list = ArrayList<AdminUser>(users.size); for (user in users) { var item = user; if (item.uid == target.uid) { item = AdminUser.copyWithDefaults(item, false, false, false, null, 1975) }; list.add(item) }; activity.items = list; val binding = activity.binding; activity.filter((binding.searchView as SearchView).query?.toString()) }
            // The counter is reset before the callback runs.
            9 -> { val tracker = owner as AdFrequencyTracker; val callback = payload as () -> Any?; tracker.prefs.edit().putInt("common_since_rewarded", 0).apply(); callback.invoke() }
            // The flag is written before the fetch proceeds.
            10 -> { val tokenManager = owner as TokenManager; val task = payload as PlayerSubtitleTask; Log.d("TokenManager", "Reward earned -> proceed fetch tokens"); val prefs = tokenManager.context.getSharedPreferences("cineplay_prefs", 0); prefs.edit().putBoolean("first_reward_done", true).apply(); task.invoke() }
            // Maps each suggested name to its element index. A name suggested by two elements
            // throws, naming both. An element is checked only when exactly one matching annotation
            // is present.
            11 -> { val descriptor = owner as f6.d_2; val json = payload as i6.b_2; val map = LinkedHashMap<String, Int>(); j6.f_2.e(descriptor, json); val elementCount = descriptor.f(); for (i in 0 until elementCount) { val annotations = descriptor.h(i); val list = ArrayList<Any>(); for (annotation in annotations) { if (annotation is i6.d_2) list.add(annotation) }; val namesAnnotation = if (list.size == 1) list[0] as i6.d_2 else null; if (namesAnnotation != null) { val names = namesAnnotation.names; if (names != null) { for (name in names) { val kindName = if (descriptor.e() == f6.e_2.q) "enum value" else "property"; if (map.containsKey(name)) { val message = "The suggested name '$name' for $kindName ${descriptor.g(i)} is already one of the names for $kindName ${descriptor.g(map[name]!!)} in $descriptor"; throw d6.d_2(message) }; map[name] = i } } } }; return if (map.isEmpty()) w5.q.a else map }
            // A listener failure is logged and the stream is closed with PROTOCOL_ERROR. A second
            // IOException during that close is ignored.
            12 -> { val connection = owner as Http2Connection; val stream = payload as Http2Stream; try { connection.a.b(stream) } catch (e: IOException) { Platform.b.j("Http2Connection.Listener failure for ${connection.c}", 4, e); try { stream.c(ErrorCode.PROTOCOL_ERROR, e) } catch (io: IOException) {} } }
            // Both locks are held while the merged settings replace the stored ones and the
            // follow-up task is queued. Stream counters are adjusted only after the locks are
            // released.
            13 -> { val readerRunnable = owner as Http2Connection.ReaderRunnable; val remoteSettings = payload as Settings; val newPeerSettings = Ref.ObjectRef<Settings>(); val connection = readerRunnable.`this$0`; var streams: Array<Http2Stream>? = null; var delta: Long; synchronized(connection.P) { synchronized(connection) { val settings = connection.K; val merged = Settings(); merged.b(settings); merged.b(remoteSettings); newPeerSettings.element = merged; delta = merged.a().toLong() - settings.a().toLong(); if (delta != 0L && !connection.b.isEmpty()) { streams = connection.b.values.toTypedArray() }; connection.K = newPeerSettings.element!!; TaskQueue.b(connection.o, connection.c + " onSettings", ActionTask(14, connection, newPeerSettings), 6) }; try { connection.P.a(newPeerSettings.element!!) } catch (io: IOException) { val code = ErrorCode.PROTOCOL_ERROR; connection.a(code, code, io) } }; streams?.let { arr -> for (stream in arr) { synchronized(stream) { stream.e += delta; if (delta > 0L) (stream as java.lang.Object).notifyAll() } } } }
            else -> { val connection = owner as Http2Connection; val settingsRef = payload as Ref.ObjectRef<Settings>; connection.a.a(connection, settingsRef.element!!) }
        }; return Unit } }
