package app.callbacks2

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.MenuItem
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.google.firebase.firestore.auth.FirebaseAppCheckTokenProvider
import com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.SeriesActivity
import com.valnoria.iptvmax.UngroupedReportsActivity
import java.lang.reflect.Constructor
import java.util.concurrent.CountDownLatch

/**
 * One object implements many single-method interfaces. Each method casts target to the type it
 * needs, and kind picks the branch where a method serves several uses. A target that does not
 * match its kind throws ClassCastException.
 */
class MultiplexedCallback(
    private val target: Any,
    private val kind: Int,
) : v3.i,
    h2.i,
    T0.m_2<T0.g_2>,
    SuccessContinuation<Any?, Any?>,
    Deferred.DeferredHandler<Any?>,
    Continuation<Any?, Any?>,
    ObjectConstructor<Any?>,
    Y0.f_2,
    c2.b_2,
    M3.h_2<Any?, Any?>,
    A0.e_2<Any?> {

    override fun e(p1: Long): Long {
        val byteLimit = target as Y0.s_2
        // p1 = 2_000_000 with e = 500 gives 1_000, which is then passed with bounds 0 and j - 1.
        val bytePosition = (p1 * byteLimit.e) / 1000000L
        val maxByte = (byteLimit.j - 1L)
        return A0.H_2.i(bytePosition, 0L, maxByte)
    }

    /**
     * Returns p1 unchanged once target has been cast.
     */
    override fun apply(p1: Any?): Any? {
        val outputFormat = target as s1.i
        val trackFormat = p1 as s1.p_2
        outputFormat.javaClass
        return trackFormat
    }

    /**
     * kinds 7 to 10 pick a helper, and any other kind is treated as a Transaction.
     */
    override fun then(p1: Task<Any?>): Any? {
        return when (kind) {
            7 -> {
                val coordinator = target as SessionReportingCoordinator
                val task = p1
                SessionReportingCoordinator.b(coordinator, task)
            }

            8 -> {
                val handle = p1
                val blocker = target as CountDownLatch
                Utils.a(blocker, handle)
            }

            9 -> {
                val task = p1
                val callback = target as Runnable
                CrashlyticsWorker.d(callback, task)
            }

            10 -> {
                val task = p1
                val continuation = target as SuccessContinuation<*, *>
                val tokenTask = CrashlyticsWorker.e(continuation, task)
                tokenTask
            }

            else -> {
                val transaction = target as Transaction
                val configTask = p1
                val configResult = Transaction.a(transaction, configTask)
                configResult
            }
        }
    }

    override fun then(p1: Any?): Task<Any?> {
        val setupTask = target as DefaultFirebaseAppCheck
        // p1 must be an AppCheckToken.
        val scanTask = DefaultFirebaseAppCheck.c(setupTask, p1 as AppCheckToken)
        @Suppress("UNCHECKED_CAST")
        return scanTask as Task<Any?>
    }

    override fun d(p1: c2.a_2): c2.c_2 {
        val ctx = target as Context
        val path = p1.c as String?
        val callback = p1.f as E1.D_2

        // A null or empty name is rejected before any helper is created.
        if (path == null || path.isEmpty()) {
            throw IllegalArgumentException(
                "Must set a non-null database name to a configuration that uses the no backup directory."
            )
        }

        val openHelper = d2.g_2(ctx, path, callback, true, true)
        val sqliteHelper = openHelper
        return sqliteHelper
    }

    override fun accept(p1: Any?) {
        when (kind) {
            20 -> {
                val tracker = target as v1.i
                val sample = p1 as v1.b_2
                val sampleTimeUs = sample.b
                val audioBuffer = j2.o_2.j(sample.a, sample.c)
                val trackSample = v1.h_2(audioBuffer, sampleTimeUs)
                // Every sample is appended to c. It is also passed to a() only when no time is
                // expected yet or the sample is not earlier than the expected time.
                tracker.c.add(trackSample)
                val expectedTs = tracker.j
                // -9223372036854775807 marks an unset time
                if (expectedTs == -9223372036854775807L || sample.b >= expectedTs) {
                    tracker.a(trackSample)
                }
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val listBuilder = target as N3.E_2<Any?>
                val sample = p1 as v1.b_2
                listBuilder.a(sample)
            }
        }
    }

    /**
     * kind 14 builds from the given Constructor, and other kinds build from the Class.
     */
    override fun construct(): Any? {
        return when (kind) {
            14 -> {
                val cons = target as Constructor<*>
                ConstructorConstructor.s(cons)
            }

            else -> {
                val rawType = target as Class<*>
                ConstructorConstructor.e(rawType)
            }
        }
    }

    /**
     * Each nav item opens its screen with transitions disabled and reports the item as handled.
     * This screen is not finished. Unknown ids return false.
     */
    override fun a(item: MenuItem): Boolean {
        val activity = target as SearchActivity
        val itemId = item.itemId
        when (itemId) {
            R.id.nav_home -> {
                val intent = Intent(activity, InicioActivity::class.java)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
                return true
            }

            R.id.nav_movies -> {
                val intent = Intent(activity, FilmesActivity::class.java)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
                return true
            }

            R.id.nav_series -> {
                val intent = Intent(activity, SeriesActivity::class.java)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
                return true
            }

            R.id.nav_subscribe -> {
                val intent = Intent(activity, CanaisActivity::class.java)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
                return true
            }

            R.id.nav_feed -> {
                val intent = Intent(activity, FeedActivity::class.java)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
                return true
            }

            else -> {}
        }
        return false
    }

    override fun f() {
        val reportsActivity = target as UngroupedReportsActivity
        reportsActivity.loadReports()
    }

    /**
     * One entry is built per index from 0 up to p2.a, so p3 must hold at least that many values.
     */
    override fun c(
        p1: Int,
        p2: x0.U_2,
        p3: IntArray
    ): N3.Z_2<T0.g_2> {
        val m = p2.a
        val params = target as T0.j
        val listBuilder: N3.E_2<T0.g_2> = N3.H_2.n()
        var trackIndex = 0
        while (trackIndex < m) {
            val rendererFinal = T0.g_2(p1, p2, trackIndex, params, p3[trackIndex])
            listBuilder.a(rendererFinal)
            ++trackIndex
        }
        val result = listBuilder.g()
        return result
    }

    /**
     * kinds 5, 6 and 11 pick a provider handler, and any other kind is treated as
     * FirebaseAuthCredentialsProvider.
     */
    override fun handle(provider: Provider<Any?>) {
        when (kind) {
            5 -> {
                val proxy = target as CrashlyticsNativeComponentDeferredProxy
                CrashlyticsNativeComponentDeferredProxy.b(proxy, provider)
            }

            6 -> {
                val configReceiver = target as CrashlyticsRemoteConfigListener
                RemoteConfigDeferredProxy.a(configReceiver, provider)
            }

            11 -> {
                val authProvider = target as FirebaseAppCheckTokenProvider
                FirebaseAppCheckTokenProvider.a(authProvider, provider)
            }

            else -> {
                val authCredentials = target as FirebaseAuthCredentialsProvider
                FirebaseAuthCredentialsProvider.b(authCredentials, provider)
            }
        }
    }

    fun commitInputContent(
        p1: B3.f_2,
        p2: Int,
        p3: Bundle?,
    ): Boolean {
        val inputConnection = target as n.t_2
        val sdkVersion = Build.VERSION.SDK_INT
        var finalExtras = p3
        // On API 25+, bit 0 of p2 asks for a read permission first. If that request throws, the
        // method returns false without inserting anything.
        val needRequestPermission = sdkVersion >= 25
        val shouldUse25Branch = needRequestPermission
        if (shouldUse25Branch) {
            val flagRequestPermission = p2 and 1
            val shouldRequestPermission = flagRequestPermission != 0
            if (shouldRequestPermission) {
                try {
                    (p1.b as T.g_2).j()
                } catch (e: Exception) {
                    val errorTag = "InputConnectionCompat"
                    Log.w(
                        errorTag,
                        "Can't insert content from IME; requestPermission() failed",
                        e
                    )
                    return false
                }
                val contentInfo = (p1.b as T.g_2).t() as Parcelable
                // The caller's Bundle is copied, not modified, before the content info is added.
                val extrasCopy = if (finalExtras == null) Bundle() else Bundle(finalExtras)
                extrasCopy.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo)
                finalExtras = extrasCopy
            }
        }
        val inputContentInfo = p1.b as T.g_2
        val desc = inputContentInfo.getDescription()
        val uri = inputContentInfo.h()
        val clipData = ClipData(desc, ClipData.Item(uri))
        val clipBuilder: O.d_2
        // Source 2 is ContentInfoCompat.SOURCE_INPUT_METHOD. API 31+ uses the platform builder,
        // and older versions set the fields directly.
        if (sdkVersion >= 31) {
            clipBuilder = o2.l_2(clipData, 2)
        } else {
            val fallbackBuilder = O.e_2()
            clipBuilder = fallbackBuilder
            fallbackBuilder.b = clipData
            fallbackBuilder.c = 2
        }
        val extras = inputContentInfo.k()
        clipBuilder.m(extras)
        clipBuilder.setExtras(finalExtras)
        val parameters = clipBuilder.build()
        val appInsert = O.Y_2.h(inputConnection, parameters)
        // A null result counts as success, and any remaining content is reported as false.
        return appInsert == null
    }
}
