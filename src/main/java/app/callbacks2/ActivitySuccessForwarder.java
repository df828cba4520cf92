/*
 * Forwards a successful Play services task result, unchanged, to one stored Kotlin one-argument
 * function. An integer kind fixed at construction picks the branch. Every branch, the default
 * included, calls the callback's invoke with the same result object and returns; none inspects,
 * converts or wraps the result. The kind only decides whether the callback is first cast to a
 * concrete callback class, so a kind that casts needs a callback of that class.
 */
package app.callbacks2;

import com.google.android.gms.tasks.OnSuccessListener;
import com.valnoria.iptvmax.MyReportsActivity;
import com.valnoria.iptvmax.NotificationsActivity;
import com.valnoria.iptvmax.PainelAdminActivity;
import com.valnoria.iptvmax.PlayerExoActivity;
import com.valnoria.iptvmax.PremiumActivity;
import com.valnoria.iptvmax.ProfileActivity;
import com.valnoria.iptvmax.ProfilePhotoBackfillActivity;
import com.valnoria.iptvmax.ReportsActivity;
import com.valnoria.iptvmax.UngroupedReportsActivity;
import com.valnoria.iptvmax.UpdateAdminActivity;

import java.lang.ref.WeakReference;


/**
 * Implements the raw OnSuccessListener type, so onSuccess receives the task result as Object and
 * passes it on without any type check of its own.
 */
public final class ActivitySuccessForwarder implements OnSuccessListener {
    /**
     * Set once by the constructor and never changed, so a given forwarder takes the same branch
     * for every result it receives.
     */
    public final int kind;
    /**
     * Receives every result. It is not null-checked, so a null callback fails with
     * NullPointerException at the first success, not at construction.
     */
    public final kotlin.jvm.functions.Function1 callback;

    /**
     * The callback comes first and the kind second, the reverse of the field order.
     */
    public ActivitySuccessForwarder(kotlin.jvm.functions.Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object object) {
        switch (this.kind) {
            case 0: {
                // Kinds 0, 5, 6, 7 and 24 cast to CallbackDispatcher before invoking. A callback
                // of any other class makes the cast throw ClassCastException before the result is
                // delivered.
                CallbackDispatcher dispatcher = (CallbackDispatcher) this.callback;
                int defaultValue = MyReportsActivity.DEFAULT_VALUE;
                dispatcher.invoke(object);
                return;
            }
            case 1: {
                // Kinds 1 to 3, like kinds 4, 8 to 15, 17 to 20, 27, 28 and the default, call
                // through the Function1 interface without a cast, so any Function1 works for them.
                kotlin.jvm.functions.Function1 resultCallback = this.callback;
                int defaultValue = NotificationsActivity.DEFAULT_VALUE;
                resultCallback.invoke(object);
                return;
            }
            case 2: {
                kotlin.jvm.functions.Function1 queryCallback = this.callback;
                int defaultValue = NotificationsActivity.DEFAULT_VALUE;
                queryCallback.invoke(object);
                return;
            }
            case 3: {
                kotlin.jvm.functions.Function1 taskCallback = this.callback;
                int defaultValue = NotificationsActivity.DEFAULT_VALUE;
                taskCallback.invoke(object);
                return;
            }
            case 4: {
                kotlin.jvm.functions.Function1 resultDispatcher = this.callback;
                int defaultValue = PainelAdminActivity.DEFAULT_VALUE;
                resultDispatcher.invoke(object);
                return;
            }
            case 5: {
                CallbackDispatcher dispatcher = (CallbackDispatcher) this.callback;
                dispatcher.invoke(object);
                return;
            }
            case 6: {
                CallbackDispatcher dispatcher = (CallbackDispatcher) this.callback;
                dispatcher.invoke(object);
                return;
            }
            case 7: {
                CallbackDispatcher dispatcher = (CallbackDispatcher) this.callback;
                WeakReference instanceRef = PlayerExoActivity.instanceRef;
                dispatcher.invoke(object);
                return;
            }
            case 8: {
                // Kinds 8 and 9 run identical code, as do 10 to 15 and 17 and 18; only the kind
                // number tells such callers apart.
                kotlin.jvm.functions.Function1 paymentCallback = this.callback;
                int state = PremiumActivity.DEFAULT_STATE;
                paymentCallback.invoke(object);
                return;
            }
            case 9: {
                kotlin.jvm.functions.Function1 paymentCallback = this.callback;
                int state = PremiumActivity.DEFAULT_STATE;
                paymentCallback.invoke(object);
                return;
            }
            case 10: {
                kotlin.jvm.functions.Function1 profileResultHandler = this.callback;
                int option = ProfileActivity.DEFAULT_OPTION;
                profileResultHandler.invoke(object);
                return;
            }
            case 11: {
                kotlin.jvm.functions.Function1 premiumSnapshotHandler = this.callback;
                int option = ProfileActivity.DEFAULT_OPTION;
                premiumSnapshotHandler.invoke(object);
                return;
            }
            case 12: {
                kotlin.jvm.functions.Function1 actionCallback = this.callback;
                int option = ProfileActivity.DEFAULT_OPTION;
                actionCallback.invoke(object);
                return;
            }
            case 13: {
                kotlin.jvm.functions.Function1 profileUpdateCallback = this.callback;
                int option = ProfileActivity.DEFAULT_OPTION;
                profileUpdateCallback.invoke(object);
                return;
            }
            case 14: {
                kotlin.jvm.functions.Function1 actionCallback = this.callback;
                int option = ProfileActivity.DEFAULT_OPTION;
                actionCallback.invoke(object);
                return;
            }
            case 15: {
                kotlin.jvm.functions.Function1 profileResultHandler = this.callback;
                int option = ProfileActivity.DEFAULT_OPTION;
                profileResultHandler.invoke(object);
                return;
            }
            case 16: {
                // Kind 16 alone casts to ResultHandler, and a callback of another class throws
                // ClassCastException here.
                ResultHandler resultHandler = (ResultHandler) this.callback;
                int state = ProfilePhotoBackfillActivity.INITIAL_STATE;
                resultHandler.invoke(object);
                return;
            }
            case 17: {
                kotlin.jvm.functions.Function1 backfillCallback = this.callback;
                int state = ProfilePhotoBackfillActivity.INITIAL_STATE;
                backfillCallback.invoke(object);
                return;
            }
            case 18: {
                kotlin.jvm.functions.Function1 backfillCallback = this.callback;
                int state = ProfilePhotoBackfillActivity.INITIAL_STATE;
                backfillCallback.invoke(object);
                return;
            }
            case 19: {
                // Kind 19 invokes the field directly, which delivers the same result as the cases
                // that copy it to a local first.
                this.callback.invoke(object);
                return;
            }
            case 20: {
                kotlin.jvm.functions.Function1 resultDispatcher = this.callback;
                resultDispatcher.invoke(object);
                return;
            }
            case 21: {
                // Kinds 21 to 23 require a ReportsCallback and kinds 25 and 26 an
                // UngroupedReportsCallback. The cast is checked on every call, so a mismatch shows
                // up only when a task succeeds, not when the forwarder is built.
                ReportsCallback reportsCallback = (ReportsCallback) this.callback;
                int initialValue = ReportsActivity.INITIAL_VALUE;
                reportsCallback.invoke(object);
                return;
            }
            case 22: {
                ReportsCallback reportsCallback = (ReportsCallback) this.callback;
                int initialValue = ReportsActivity.INITIAL_VALUE;
                reportsCallback.invoke(object);
                return;
            }
            case 23: {
                ReportsCallback reportsCallback = (ReportsCallback) this.callback;
                int initialValue = ReportsActivity.INITIAL_VALUE;
                reportsCallback.invoke(object);
                return;
            }
            case 24: {
                CallbackDispatcher dispatcher = (CallbackDispatcher) this.callback;
                dispatcher.invoke(object);
                return;
            }
            case 25: {
                UngroupedReportsCallback reportsCallback = (UngroupedReportsCallback) this.callback;
                int initialPage = UngroupedReportsActivity.INITIAL_PAGE;
                reportsCallback.invoke(object);
                return;
            }
            case 26: {
                UngroupedReportsCallback reportsCallback = (UngroupedReportsCallback) this.callback;
                int initialPage = UngroupedReportsActivity.INITIAL_PAGE;
                reportsCallback.invoke(object);
                return;
            }
            case 27: {
                // Kinds 27 and 28 run the same body as the default. A new case numbered 29 or
                // above takes that value away from the default branch.
                kotlin.jvm.functions.Function1 updateAdminCallback = this.callback;
                int defaultValue = UpdateAdminActivity.DEFAULT_VALUE;
                updateAdminCallback.invoke(object);
                return;
            }
            case 28: {
                kotlin.jvm.functions.Function1 updateAdminCallback = this.callback;
                int defaultValue = UpdateAdminActivity.DEFAULT_VALUE;
                updateAdminCallback.invoke(object);
                return;
            }
            // The default takes kind 29 and every unlisted value, negatives included.
            default: {
                kotlin.jvm.functions.Function1 updateAdminCallback = this.callback;
                int defaultValue = UpdateAdminActivity.DEFAULT_VALUE;
                updateAdminCallback.invoke(object);
                return;
            }
        }
    }
}
