// Stand-in for AndroidX ActivityResult: a result code and its data intent.
package androidx.activity.result;

import android.content.Intent;

public final class ActivityResult {
    private final int mResultCode;
    private final Intent mData;

    public ActivityResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mData = data;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Intent getData() {
        return mData;
    }

    @Override
    public String toString() {
        // Prints the raw code, unlike AndroidX, which names RESULT_OK and RESULT_CANCELED.
        return "ActivityResult{resultCode=" + mResultCode + ", data=" + mData + '}';
    }
}
