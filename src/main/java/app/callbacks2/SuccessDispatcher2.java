/*
 * Forwards a successful Play services Task result, unchanged, to one wrapped Function1 callback.
 * The case index only picks the type the callback is cast to before invoke. A mismatched index and
 * callback pair therefore fails with ClassCastException before the callback runs. Indexes 4 to 7,
 * 9, 16, 21 and 25 call the callback with no cast. The default branch covers every index not
 * listed, including negatives.
 */
package app.callbacks2;

import com.google.android.gms.tasks.OnSuccessListener;
import com.valnoria.iptvmax.UserAdminActivity;

import kotlin.jvm.functions.Function1;
import callbacks.ChatCallback;
import app.callbacks.CallbackDispatcher;
import app.chat.PostDeleteCallback;

// Success listener that forwards the task result to the wrapped callback; the case index tells its type.
public final class SuccessDispatcher2 implements OnSuccessListener {
    /**
     * Must agree with the callback's concrete class for the casting branches: for example, 0 needs
     * TokenReceivedCallback and 23 needs PostDeleteCallback.
     */
    public final int caseIndex;
    public final Function1 callback;

    public SuccessDispatcher2(Function1 callback, int caseIndex) {
        this.caseIndex = caseIndex;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object obj) {
        int caseIndex = this.caseIndex;
        Function1 callback = this.callback;
        // Each branch passes obj straight through; no branch inspects, copies or transforms the
        // result.
        switch (caseIndex) {
            case 0:
                // Casting a callback of another class here throws before invoke, so the task
                // result is lost for that listener.
                TokenReceivedCallback tokenCallback = (TokenReceivedCallback) callback;
                int defaultValue = UserAdminActivity.DEFAULT_VALUE;
                tokenCallback.invoke(obj);
                break;
            case 1:
                UserAdminCallback userAdminCallback = (UserAdminCallback) callback;
                int defaultValue2 = UserAdminActivity.DEFAULT_VALUE;
                userAdminCallback.invoke(obj);
                break;
            case 2:
                AdminTokenCallback adminTokenCallback = (AdminTokenCallback) callback;
                int defaultValue3 = UserAdminActivity.DEFAULT_VALUE;
                adminTokenCallback.invoke(obj);
                break;
            case 3:
                UserAdminCallback userAdminCallback2 = (UserAdminCallback) callback;
                int defaultValue4 = UserAdminActivity.DEFAULT_VALUE;
                userAdminCallback2.invoke(obj);
                break;
            case 4:
                // No cast in this group, so any Function1 is accepted.
                Function1 hiddenCallback = callback;
                hiddenCallback.invoke(obj);
                break;
            case 5:
                Function1 hiddenCallback2 = callback;
                hiddenCallback2.invoke(obj);
                break;
            case 6:
                Function1 hiddenCallback3 = callback;
                hiddenCallback3.invoke(obj);
                break;
            case 7:
                Function1 hiddenCallback4 = callback;
                hiddenCallback4.invoke(obj);
                break;
            case 8:
                ((ChatCallback) callback).invoke(obj);
                break;
            case 9:
                callback.invoke(obj);
                break;
            case 10:
                ((SuccessHandler) callback).invoke(obj);
                break;
            case 11:
                ((CallbackDispatcher) callback).invoke(obj);
                break;
            case 12:
                ((ChatCallback) callback).invoke(obj);
                break;
            case 13:
                ((CallbackDispatcher) callback).invoke(obj);
                break;
            case 14:
                ((SuccessHandler) callback).invoke(obj);
                break;
            case 15:
                ((SuccessHandler) callback).invoke(obj);
                break;
            case 16:
                callback.invoke(obj);
                break;
            case 17:
                ((CallbackDispatcher) callback).invoke(obj);
                break;
            case 18:
                ((ChatCallback) callback).invoke(obj);
                break;
            case 19:
                ((CallbackDispatcher) callback).invoke(obj);
                break;
            case 20:
                ((CallbackDispatcher) callback).invoke(obj);
                break;
            case 21:
                callback.invoke(obj);
                break;
            case 22:
                ((ChatCallback) callback).invoke(obj);
                break;
            case 23:
                ((PostDeleteCallback) callback).invoke(obj);
                break;
            case 24:
                ((CallbackDispatcher) callback).invoke(obj);
                break;
            case 25:
                callback.invoke(obj);
                break;
            case 26:
                ((CallbackDispatcher) callback).invoke(obj);
                break;
            case 27:
                ((CallbackDispatcher) callback).invoke(obj);
                break;
            case 28:
                ((ChatCallback) callback).invoke(obj);
                break;
            // Indexes 29 and above and any negative value end up here and require a
            // SuccessHandler.
            default:
                ((SuccessHandler) callback).invoke(obj);
                break;
        }
    }
}
