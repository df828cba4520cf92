// Stand-in for AndroidX CoroutineWorker: doWork runs in a coroutine on the WorkManager stand-in's
// background thread; setProgress records progress, setForeground posts the worker's notification.
package androidx.work

import android.app.NotificationManager
import android.content.Context
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

abstract class CoroutineWorker(
    appContext: Context,
    params: WorkerParameters
) : ListenableWorker(appContext, params) {

    open val coroutineContext: CoroutineContext = Dispatchers.Default

    abstract suspend fun doWork(): Result

    open suspend fun getForegroundInfo(): ForegroundInfo =
        throw IllegalStateException("Not implemented")

    suspend fun setProgress(data: Data) {
        workInfo().setProgress(data)
    }

    suspend fun setForeground(foregroundInfo: ForegroundInfo) {
        val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(foregroundInfo.notificationId, foregroundInfo.notification)
    }

    override fun runWork(): Result = runBlocking(coroutineContext) { doWork() }
}
