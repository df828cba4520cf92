// Stand-in for AndroidX OneTimeWorkRequest and its Builder.
package androidx.work;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * No constraints, delays or back-off policy can be set; the builder carries only class, input and
 * tags.
 */
public final class OneTimeWorkRequest extends WorkRequest {

    OneTimeWorkRequest(Builder builder) {
        super(UUID.randomUUID(), builder.mWorkerClass, builder.mInputData, builder.mTags);
    }

    public static final class Builder {
        final Class<? extends ListenableWorker> mWorkerClass;
        Data mInputData = Data.EMPTY;
        final Set<String> mTags = new LinkedHashSet<>();

        public Builder(Class<? extends ListenableWorker> workerClass) {
            mWorkerClass = workerClass;
            mTags.add(workerClass.getName());
        }

        public Builder setInputData(Data inputData) {
            mInputData = inputData;
            return this;
        }

        public Builder addTag(String tag) {
            mTags.add(tag);
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
