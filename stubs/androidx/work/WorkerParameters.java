// Stand-in for AndroidX WorkerParameters: what WorkManager hands a worker it creates.
package androidx.work;

import java.util.Set;
import java.util.UUID;

/**
 * Also carries the request's live WorkInfo, which progress updates write to directly.
 */
public final class WorkerParameters {
    private final UUID mId;
    private final Data mInputData;
    private final Set<String> mTags;
    private final int mRunAttemptCount;
    final WorkInfo mWorkInfo;

    WorkerParameters(UUID id, Data inputData, Set<String> tags, int runAttemptCount, WorkInfo workInfo) {
        mId = id;
        mInputData = inputData;
        mTags = tags;
        mRunAttemptCount = runAttemptCount;
        mWorkInfo = workInfo;
    }

    public UUID getId() {
        return mId;
    }

    public Data getInputData() {
        return mInputData;
    }

    public Set<String> getTags() {
        return mTags;
    }

    public int getRunAttemptCount() {
        return mRunAttemptCount;
    }
}
