// Stand-in for AndroidX ListenableWorker: a worker's context, parameters, stop flag and Result.
package androidx.work;

import android.content.Context;

import java.util.Set;
import java.util.UUID;

/**
 * Unlike AndroidX, which calls startWork and listens on its future, WorkManager here calls runWork
 * on its own thread and waits for the Result.
 */
public abstract class ListenableWorker {
    private final Context mAppContext;
    private final WorkerParameters mWorkerParams;
    private volatile boolean mStopped;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        mAppContext = appContext;
        mWorkerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return mAppContext;
    }

    public final UUID getId() {
        return mWorkerParams.getId();
    }

    public final Data getInputData() {
        return mWorkerParams.getInputData();
    }

    public final Set<String> getTags() {
        return mWorkerParams.getTags();
    }

    public final int getRunAttemptCount() {
        return mWorkerParams.getRunAttemptCount();
    }

    public final boolean isStopped() {
        return mStopped;
    }

    public void onStopped() {
    }

    final void stop() {
        mStopped = true;
        onStopped();
    }

    final WorkInfo workInfo() {
        return mWorkerParams.mWorkInfo;
    }

    /** Runs the work on the calling (background) thread and returns its result. */
    abstract Result runWork() throws Exception;

    public abstract static class Result {
        private final Data mOutputData;

        Result(Data outputData) {
            mOutputData = outputData;
        }

        public Data getOutputData() {
            return mOutputData;
        }

        public static Result success() {
            return new Success(Data.EMPTY);
        }

        public static Result success(Data outputData) {
            return new Success(outputData);
        }

        public static Result failure() {
            return new Failure(Data.EMPTY);
        }

        public static Result failure(Data outputData) {
            return new Failure(outputData);
        }

        public static Result retry() {
            return new Retry();
        }

        /**
         * These Result classes don't override equals, unlike AndroidX, so two success() results
         * never compare equal.
         */
        public static final class Success extends Result {
            Success(Data outputData) {
                super(outputData);
            }

            @Override
            public String toString() {
                return "Success {mOutputData=" + getOutputData() + '}';
            }
        }

        public static final class Failure extends Result {
            Failure(Data outputData) {
                super(outputData);
            }

            @Override
            public String toString() {
                return "Failure {mOutputData=" + getOutputData() + '}';
            }
        }

        public static final class Retry extends Result {
            Retry() {
                super(Data.EMPTY);
            }

            @Override
            public String toString() {
                return "Retry";
            }
        }
    }
}
