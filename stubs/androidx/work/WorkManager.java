// Stand-in for AndroidX WorkManager: enqueue really creates the request's worker with its input
// data and runs it on a background thread, keeping each request's WorkInfo (state, progress,
// output); a retry result runs it again after a back-off. Only the members the app calls, plus
// the lookup and cancel by tag.
package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests live only in memory and are lost with the process, unlike AndroidX, which stores them
 * in a database. They start at once with no constraints checked.
 */
public class WorkManager {
    private static final String TAG = "WM-WorkManager";
    /**
     * Every retry waits this fixed 30 s, while AndroidX's default back-off is exponential from 30
     * s.
     */
    private static final long RETRY_BACKOFF_MS = 30_000L;
    private static WorkManager sInstance;

    private final Context mAppContext;
    private final Map<UUID, WorkInfo> mInfos = new LinkedHashMap<>();
    private final Map<UUID, ListenableWorker> mRunning = new LinkedHashMap<>();
    private final ScheduledExecutorService mExecutor;

    private WorkManager(Context appContext) {
        mAppContext = appContext;
        final AtomicInteger count = new AtomicInteger();
        mExecutor = Executors.newScheduledThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "WorkManager-worker-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (sInstance == null) sInstance = new WorkManager(context.getApplicationContext());
        return sInstance;
    }

    public void enqueue(WorkRequest request) {
        WorkInfo info = new WorkInfo(request.getId(), request.getTags());
        synchronized (this) {
            mInfos.put(request.getId(), info);
        }
        schedule(request, info, 0L);
    }

    /**
     * Returns the list directly, not a ListenableFuture as AndroidX does, and the list holds the
     * live WorkInfo records.
     */
    public synchronized List<WorkInfo> getWorkInfosByTag(String tag) {
        List<WorkInfo> result = new ArrayList<>();
        for (WorkInfo info : mInfos.values()) {
            if (info.getTags().contains(tag)) result.add(info);
        }
        return result;
    }

    public synchronized void cancelAllWorkByTag(String tag) {
        for (WorkInfo info : mInfos.values()) {
            if (!info.getTags().contains(tag) || info.getState().isFinished()) continue;
            info.setState(WorkInfo.State.CANCELLED);
            ListenableWorker worker = mRunning.get(info.getId());
            if (worker != null) worker.stop();
        }
    }

    private void schedule(final WorkRequest request, final WorkInfo info, long delayMs) {
        mExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                runRequest(request, info);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private void runRequest(WorkRequest request, WorkInfo info) {
        ListenableWorker worker;
        synchronized (this) {
            if (info.getState() == WorkInfo.State.CANCELLED) return;
            WorkerParameters params = new WorkerParameters(request.getId(), request.mInputData,
                    request.getTags(), info.getRunAttemptCount(), info);
            try {
                worker = request.mWorkerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(mAppContext, params);
            } catch (Exception e) {
                Log.e(TAG, "Could not create worker " + request.mWorkerClass.getName(), e);
                info.setState(WorkInfo.State.FAILED);
                return;
            }
            mRunning.put(request.getId(), worker);
            info.setState(WorkInfo.State.RUNNING);
        }
        ListenableWorker.Result result;
        try {
            result = worker.runWork();
        } catch (Throwable t) {
            Log.e(TAG, "Worker " + request.mWorkerClass.getName() + " threw", t);
            result = ListenableWorker.Result.failure();
        }
        synchronized (this) {
            mRunning.remove(request.getId());
            if (info.getState() == WorkInfo.State.CANCELLED) return;
            if (result instanceof ListenableWorker.Result.Retry) {
                info.setRunAttemptCount(info.getRunAttemptCount() + 1);
                info.setState(WorkInfo.State.ENQUEUED);
                schedule(request, info, RETRY_BACKOFF_MS);
                return;
            }
            info.setOutputData(result == null ? Data.EMPTY : result.getOutputData());
            info.setState(result instanceof ListenableWorker.Result.Success
                    ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED);
        }
    }
}
