// Stand-in for AndroidX WorkRequest: the worker class, its input data, tags and id.
package androidx.work;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Holds only id, worker class, input and tags; no constraints or back-off.
 */
public abstract class WorkRequest {
    private final UUID mId;
    final Class<? extends ListenableWorker> mWorkerClass;
    final Data mInputData;
    private final Set<String> mTags;

    WorkRequest(UUID id, Class<? extends ListenableWorker> workerClass, Data inputData, Set<String> tags) {
        mId = id;
        mWorkerClass = workerClass;
        mInputData = inputData;
        mTags = Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    public UUID getId() {
        return mId;
    }

    public Set<String> getTags() {
        return mTags;
    }
}
