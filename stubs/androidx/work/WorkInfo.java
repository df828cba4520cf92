// Stand-in for AndroidX WorkInfo: the state, output and progress WorkManager keeps for a request.
package androidx.work;

import java.util.Set;
import java.util.UUID;

/**
 * Unlike AndroidX's immutable snapshots, each instance is the live record WorkManager updates, so
 * a held WorkInfo shows later state changes.
 */
public final class WorkInfo {
    private final UUID mId;
    private final Set<String> mTags;
    private volatile State mState = State.ENQUEUED;
    private volatile Data mOutputData = Data.EMPTY;
    private volatile Data mProgress = Data.EMPTY;
    private volatile int mRunAttemptCount;

    WorkInfo(UUID id, Set<String> tags) {
        mId = id;
        mTags = tags;
    }

    public UUID getId() {
        return mId;
    }

    public Set<String> getTags() {
        return mTags;
    }

    public State getState() {
        return mState;
    }

    public Data getOutputData() {
        return mOutputData;
    }

    public Data getProgress() {
        return mProgress;
    }

    public int getRunAttemptCount() {
        return mRunAttemptCount;
    }

    void setState(State state) {
        mState = state;
    }

    void setOutputData(Data data) {
        mOutputData = data;
    }

    void setProgress(Data progress) {
        mProgress = progress;
    }

    void setRunAttemptCount(int count) {
        mRunAttemptCount = count;
    }

    @Override
    public String toString() {
        return "WorkInfo{id=" + mId + ", state=" + mState + ", outputData=" + mOutputData + ", tags=" + mTags + '}';
    }

    public enum State {
        ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED;

        public boolean isFinished() {
            return this == SUCCEEDED || this == FAILED || this == CANCELLED;
        }
    }
}
