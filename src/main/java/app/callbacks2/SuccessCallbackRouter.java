/*
 * Forwards a successful Play services task result, untouched, to one Kotlin one-argument callback,
 * with an integer kind picked at construction. Cases 0 to 28 and the default all invoke the
 * callback with the same object and return, so the kind changes which branch runs but never what
 * is delivered. Some kinds first cast the callback to a concrete class, which makes that class a
 * requirement for them; the rest accept any Function1.
 */
package app.callbacks2;

import com.google.android.gms.tasks.OnSuccessListener;
import com.valnoria.iptvmax.DetalhesFilmeActivity;
import com.valnoria.iptvmax.DetalhesSeriesActivity;
import com.valnoria.iptvmax.FeedActivity;
import com.valnoria.iptvmax.FilmesActivity;
import com.valnoria.iptvmax.InicioActivity;
import com.valnoria.iptvmax.LoginActivity;
import com.valnoria.iptvmax.ManageOrdersActivity;
import com.valnoria.iptvmax.MyFirebaseMessagingService;
import com.valnoria.iptvmax.MyOrdersActivity;

import kotlin.jvm.functions.Function1;

/**
 * Uses the raw OnSuccessListener type, so results of any task type arrive as Object and are passed
 * on without a type check here.
 */
public final class SuccessCallbackRouter implements OnSuccessListener {
    /**
     * Fixed at construction, so one router takes the same branch for every result it receives.
     */
    public final int kind;
    /**
     * Never null-checked; a null callback fails with NullPointerException only when a task
     * succeeds.
     */
    public final Function1 callback;

    /**
     * The callback comes first and the kind second.
     */
    public SuccessCallbackRouter(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object object) {
        int kind = this.kind;
        Function1 callback = this.callback;
        switch (kind) {
            case 0: {
                // Kinds 0 and 1 are identical; callers that share a body are told apart only by
                // their kind number.
                Function1 resultDispatcher = callback;
                int defaultValue = DetalhesFilmeActivity.DEFAULT_VALUE;
                resultDispatcher.invoke(object);
                return;
            }
            case 1: {
                Function1 resultDispatcher = callback;
                int defaultValue = DetalhesFilmeActivity.DEFAULT_VALUE;
                resultDispatcher.invoke(object);
                return;
            }
            case 2: {
                Function1 booleanCallbackAction = callback;
                int initialValue = DetalhesSeriesActivity.initialValue;
                booleanCallbackAction.invoke(object);
                return;
            }
            case 3: {
                // Kind 3 requires a FavoriteActionCallback, and any other class throws
                // ClassCastException before the result is delivered. Kinds 2 and 4 to 6 accept any
                // Function1.
                FavoriteActionCallback favoriteActionCallback = (FavoriteActionCallback) callback;
                int initialValue = DetalhesSeriesActivity.initialValue;
                favoriteActionCallback.invoke(object);
                return;
            }
            case 4: {
                Function1 booleanCallbackAction = callback;
                int initialValue = DetalhesSeriesActivity.initialValue;
                booleanCallbackAction.invoke(object);
                return;
            }
            case 5: {
                Function1 favoriteActionCallback = callback;
                int initialValue = DetalhesSeriesActivity.initialValue;
                favoriteActionCallback.invoke(object);
                return;
            }
            case 6: {
                Function1 resultDispatcher = callback;
                int initialValue = DetalhesSeriesActivity.initialValue;
                resultDispatcher.invoke(object);
                return;
            }
            case 7: {
                // Kinds 7, 9, 10 and 22 all require a CallbackDispatcher and fail the same way on
                // a callback of another class.
                CallbackDispatcher dispatcher = (CallbackDispatcher) callback;
                int initialValue = DetalhesSeriesActivity.initialValue;
                dispatcher.invoke(object);
                return;
            }
            case 8: {
                Function1 resultDispatcher = callback;
                int initialValue = DetalhesSeriesActivity.initialValue;
                resultDispatcher.invoke(object);
                return;
            }
            case 9: {
                CallbackDispatcher dispatcher = (CallbackDispatcher) callback;
                int unsetCode = FeedActivity.UNSET_CODE;
                dispatcher.invoke(object);
                return;
            }
            case 10: {
                CallbackDispatcher dispatcher = (CallbackDispatcher) callback;
                int initialValue = FilmesActivity.INITIAL_VALUE;
                dispatcher.invoke(object);
                return;
            }
            case 11: {
                // Kinds 11 to 17, 20, 23, 25 to 27 and the default invoke through Function1 with
                // no cast.
                Function1 resultDispatcher = callback;
                int defaultIndex = InicioActivity.DEFAULT_INDEX;
                resultDispatcher.invoke(object);
                return;
            }
            case 12: {
                Function1 homeActivityCallback = callback;
                int defaultIndex = InicioActivity.DEFAULT_INDEX;
                homeActivityCallback.invoke(object);
                return;
            }
            case 13: {
                Function1 actionCallback = callback;
                int defaultIndex = InicioActivity.DEFAULT_INDEX;
                actionCallback.invoke(object);
                return;
            }
            case 14: {
                Function1 successCallback = callback;
                int defaultIndex = InicioActivity.DEFAULT_INDEX;
                successCallback.invoke(object);
                return;
            }
            case 15: {
                Function1 actionCallback = callback;
                int noResultCode = LoginActivity.noResultCode;
                actionCallback.invoke(object);
                return;
            }
            case 16: {
                Function1 resultDispatcher = callback;
                int noResultCode = LoginActivity.noResultCode;
                resultDispatcher.invoke(object);
                return;
            }
            case 17: {
                Function1 manageOrdersCallback = callback;
                int unusedZero = ManageOrdersActivity.unusedZero;
                manageOrdersCallback.invoke(object);
                return;
            }
            case 18: {
                // Kind 18 requires a BooleanCallbackAction and kind 19 a ResultHandler, while the
                // neighbouring kinds 17 and 20 take any Function1.
                BooleanCallbackAction booleanCallbackAction = (BooleanCallbackAction) callback;
                int unusedZero = ManageOrdersActivity.unusedZero;
                booleanCallbackAction.invoke(object);
                return;
            }
            case 19: {
                ResultHandler resultHandler = (ResultHandler) callback;
                int unusedZero = ManageOrdersActivity.unusedZero;
                resultHandler.invoke(object);
                return;
            }
            case 20: {
                Function1 actionCallback = callback;
                int unusedZero = ManageOrdersActivity.unusedZero;
                actionCallback.invoke(object);
                return;
            }
            case 21: {
                // Kinds 21 and 24 both require a BoostOrderCallback; kind 23 between them does not
                // cast.
                BoostOrderCallback boostOrderCallback = (BoostOrderCallback) callback;
                int unusedZero = ManageOrdersActivity.unusedZero;
                boostOrderCallback.invoke(object);
                return;
            }
            case 22: {
                CallbackDispatcher dispatcher = (CallbackDispatcher) callback;
                int unusedZero = ManageOrdersActivity.unusedZero;
                dispatcher.invoke(object);
                return;
            }
            case 23: {
                Function1 actionCallback = callback;
                int unusedZero = ManageOrdersActivity.unusedZero;
                actionCallback.invoke(object);
                return;
            }
            case 24: {
                BoostOrderCallback boostOrderCallback = (BoostOrderCallback) callback;
                int unusedZero = ManageOrdersActivity.unusedZero;
                boostOrderCallback.invoke(object);
                return;
            }
            case 25: {
                Function1 resultDispatcher = callback;
                int defaultValue = MyFirebaseMessagingService.defaultValue;
                resultDispatcher.invoke(object);
                return;
            }
            case 26: {
                Function1 ordersSnapshotCallback = callback;
                int defaultValue = MyOrdersActivity.DEFAULT_VALUE;
                ordersSnapshotCallback.invoke(object);
                return;
            }
            case 27: {
                Function1 resultDispatcher = callback;
                int defaultValue = MyOrdersActivity.DEFAULT_VALUE;
                resultDispatcher.invoke(object);
                return;
            }
            case 28: {
                // Kind 28 alone requires a MultiActionCallback. A mismatch is found only at the
                // first success, not when the router is built.
                MultiActionCallback multiActionCallback = (MultiActionCallback) callback;
                int defaultValue = MyOrdersActivity.DEFAULT_VALUE;
                multiActionCallback.invoke(object);
                return;
            }
            default: {
                // The default serves 29 and every other unlisted value, negative ones too, with
                // the same uncast call as kinds 26 and 27.
                Function1 actionCallback = callback;
                int defaultValue = MyOrdersActivity.DEFAULT_VALUE;
                actionCallback.invoke(object);
                return;
            }
        }
    }
}
