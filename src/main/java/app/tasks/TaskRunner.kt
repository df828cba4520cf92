package app.tasks

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.barcode.BarcodeScannerHelper
import app.compat.ActivityLifecycleCallback
import app.compat.CallbackRunnable
import app.compat.ReflectionCompat
import app.data.DataRefresher
import app.dispatch.ActionDispatcher
import app.events.EventCallback
import app.events.EventDispatcher
import app.executor.DeferredExecutor
import app.images.ImageLoader
import app.player.PlayerHolder
import app.player.Refreshable
import app.player.TaskSetup
import app.profile.ProfileLoader
import app.receiver.Logger2
import app.runnables.PlayerFragment
import app.runnables.PlayerState
import app.scan.ScanResultHolder
import app.sidesheet.SideSheetState
import app.sync.RefCountedLatch
import app.tasks2.PlaybackContext
import app.tasks2.PlaybackException
import app.tasks2.PlayerMessage
import app.ui.ViewUpdater
import app.ui.listeners.AutoCompleteController
import app.ui.listeners.TextFieldController
import app.view.MultiTypeHolder
import app.work.WorkerCallback
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.journeyapps.barcodescanner.BarcodeView
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.NotificationsActivity
import com.valnoria.iptvmax.PairingAcceptActivity
import com.valnoria.iptvmax.PlayerWebViewActivity
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.SeriesActivity
import java.lang.reflect.Method

/**
 * Runs one of many small tasks chosen by kind. Each kind casts target to its own type, so a target
 * of the wrong type throws ClassCastException.
 */
class TaskRunner(val target: Any, val kind: Int) : Runnable {
    /**
     * The context argument is not used. Only the message is kept, and it runs as kind 4.
     */
    constructor(context: PlaybackContext, message: PlayerMessage) : this(message, 4)
    override fun run() {
        when (kind) {
            0 -> ConstraintTrackingWorker.b(target as ConstraintTrackingWorker)
            1 -> ConstraintTrackingWorker.a(target as WorkerCallback)
            2 -> {
                val sidesheet = target as SideSheetState
                sidesheet.pending = false
                val behavior = sidesheet.sheet as SideSheetBehavior<*>
                val dragHelper = behavior.i
                if (dragHelper != null && dragHelper.isSettling()) {
                    sidesheet.settle(sidesheet.view)
                } else if (behavior.h == 2) {
                    behavior.w(sidesheet.view)
                }
            }
            3 -> {
                val activity = target as Activity
                // Skip recreation once the activity is finishing.
                if (activity.isFinishing) return
                val handler = ReflectionCompat.handler
                val method = ReflectionCompat.method
                val sdkInt = Build.VERSION.SDK_INT
                // From API 28 on, plain recreate() is used with no reflection.
                if (sdkInt >= 28) {
                    activity.recreate()
                    return
                }
                // On 26 and 27 the reflective method must be present, and every SDK needs one of
                // the two fields. Otherwise it falls back to plain recreate().
                val reflectionReadable = (sdkInt != 26 && sdkInt != 27 || method != null) &&
                    (ReflectionCompat.ownerField != null || ReflectionCompat.fallbackField != null)
                if (!reflectionReadable) {
                    activity.recreate()
                } else if (reflectRecreate(activity, handler, method, sdkInt)) {
                    activity.recreate()
                }
            }
            4 -> {
                val message = target as PlayerMessage
                try {
                    // The empty block takes and releases the message's monitor once before
                    // delivery.
                    synchronized(message) {}
                    try {
                        message.target.deliver(message.index, message.payload)
                    } catch (e: Throwable) {
                        // The message is marked delivered even when deliver throws, and then the
                        // error is rethrown.
                        message.markDelivered(true)
                        throw e
                    }
                    message.markDelivered(true)
                } catch (e: PlaybackException) {
                    Logger2.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    throw RuntimeException(e as Throwable)
                }
            }
            5 -> {
                val dispatcher = target as EventDispatcher
                dispatcher.dispatch(dispatcher.snapshot(), 1028, EventCallback(11))
                dispatcher.renderer.flush()
            }
            6 -> {
                (target as TextFieldController).setPopupEnabled(true)
            }
            7 -> {
                val controller = target as AutoCompleteController
                val isShowing = controller.input.isPopupShowing()
                controller.updatePopup(isShowing)
                controller.lastPopupShowing = isShowing
            }
            8 -> {
                (target as TextInputLayout).d.requestLayout()
            }
            9 -> {
                val fragment = target as PlayerFragment
                // 300000 ms is 5 minutes. Once the idle time reaches it, the state is kept visible
                // and the idle count starts again.
                if (fragment.idleMs >= 300000L) {
                    val state = (fragment.stateHolder.value as PlayerState)
                    state.keepVisible = true
                    fragment.idleMs = 0L
                }
            }
            10 -> {
                val bar = target as DefaultTimeBar
                bar.d(false)
            }
            11 -> {
                (target as ViewUpdater).refresh()
            }
            12 -> {
                (target as PlayerView).invalidate()
            }
            13 -> {
                (target as Refreshable).reload()
            }
            14 -> {
                (target as PlayerHolder).selectedIndex = -1
            }
            15 -> {
                (target as TaskSetup).execute()
            }
            16 -> {
                (target as DataRefresher).refreshAll()
            }
            17 -> {
                val loader = target as ImageLoader
                val cache = loader.cache
                // This does not load here. It reposts work as ActionDispatcher kind 17 on the
                // cache's executor.
                val task = ActionDispatcher(loader, 17)
                (cache as DeferredExecutor).submit(task)
            }
            18 -> {
                val latch = target as RefCountedLatch
                // The decrement happens under the lock, and it is a no-op once the latch is
                // released.
                synchronized(latch.lock) {
                    if (!latch.released) {
                        val count = latch.pendingCount - 1L
                        latch.pendingCount = count
                        // For example, a count of 1 drops to 0 and calls onDrained. A count of 0
                        // drops to -1 and records a failure instead.
                        if (count <= 0L) {
                            if (count < 0L) {
                                // Released more often than acquired
                                val e = IllegalStateException()
                                // The nested lock on the same object is reentrant, so it cannot
                                // deadlock here.
                                synchronized(latch.lock) {
                                    latch.failure = e
                                }
                            } else {
                                latch.onDrained()
                            }
                        }
                    }
                }
            }
            19 -> {
                val holder = target as MultiTypeHolder
                BarcodeScannerHelper.update(holder.target as BarcodeView)
            }
            20 -> {
                val helper = (target as ScanResultHolder).controller
                helper.scanning = false
                helper.stop()
            }
            21 -> {
                val swipeRefresh = (target as CanaisActivity).binding.swipeRefresh as SwipeRefreshLayout
                if (swipeRefresh.c) {
                    swipeRefresh.setRefreshing(false)
                }
            }
            22 -> {
                val activity = target as FeedActivity
                val adapter = activity.adapter
                val recycler = activity.binding.recyclerFeed as RecyclerView
                adapter.updateVideoPlayback(recycler)
            }
            23 -> {
                val swipeRefresh = (target as FilmesActivity).binding.swipeRefresh
                if (swipeRefresh.c) swipeRefresh.setRefreshing(false)
            }
            24 -> {
                val activity = target as NotificationsActivity
                val edit = activity.binding.editField.text
                val next = activity.binding.inputLayout.getEditText()?.text
                Log.d("NotificationsActivityLog", "post() confirm -> edit='$edit' tilEt='$next'")
            }
            25 -> {
                val activity = target as PairingAcceptActivity
                Toast.makeText(activity, "TV conectada com sucesso", Toast.LENGTH_LONG).show()
                activity.finish()
            }
            26 -> {
                (target as PlayerWebViewActivity).loadingDialog.dismissLoadingDialog()
            }
            27 -> {
                val activity = target as ProfileActivity
                Toast.makeText(activity, "Erro de rede no upload.", Toast.LENGTH_SHORT).show()
            }
            28 -> {
                val swipeRefresh = (target as SeriesActivity).binding.swipeRefresh
                if (swipeRefresh.c) {
                    swipeRefresh.setRefreshing(false)
                }
            }
            else -> {
                (target as ProfileLoader).refresh()
            }
        }
    }

    // Recreates the activity through reflection; returns true when the caller should fall back to Activity.recreate().
    private fun reflectRecreate(activity: Activity, handler: Handler, method: Method?, sdkInt: Int): Boolean {
        try {
            // If the record or token is missing, the caller falls back to plain recreate().
            val record = ReflectionCompat.tokens.get(activity) ?: return true
            val token = ReflectionCompat.records.get(activity) ?: return true
            val application = activity.application
            val callback = ActivityLifecycleCallback(activity)
            // The callback is registered before the post and the recreate, so it sees the
            // lifecycle events they cause.
            application.registerActivityLifecycleCallbacks(callback)
            handler.post(CallbackRunnable(0, callback, record))
            val useReflect = sdkInt == 26 || sdkInt == 27
            val success = try {
                if (useReflect) {
                    // method is non-null here because run() only lets 26 and 27 through when
                    // method != null.
                    method!!.invoke(token, record, null, null, 0, false, null, null, false, false)
                } else {
                    // On other SDKs the recreate happens here. A false result then stops the
                    // caller from recreating a second time.
                    activity.recreate()
                }
                true
            } catch (e: Throwable) {
                false
            }
            // On failure the callback cleanup is still posted, and any error from that post is
            // ignored. Returning true lets the caller recreate.
            if (!success) {
                try {
                    handler.post(CallbackRunnable(application, 1, callback, false))
                } catch (ignored: Throwable) {
                }
                return true
            }
            // On success the cleanup is posted and false is returned. If that post throws, the
            // result is true instead.
            return try {
                handler.post(CallbackRunnable(application, 1, callback, false))
                false
            } catch (e: Throwable) {
                true
            }
        } catch (e: Throwable) {
            // Any unexpected error makes the caller fall back to plain recreate().
            return true
        }
    }
}
