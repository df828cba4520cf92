/*
 * Two-argument Kotlin callback that takes a success flag and a message. It forwards them, together
 * with the referral screen's views and the code captured at construction, to a ReferralResultTask
 * run on the activity's UI thread.
 */
package app.callbacks2;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.Unit;

import com.google.android.material.card.MaterialCardView;
import com.valnoria.iptvmax.ReferralActivity;

public final class ReferralSubmitHandler implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final ReferralActivity activity;
    public final TextView messageView;
    public final EditText input;
    public final MaterialCardView card;
    /**
     * The code captured at construction, passed unchanged to ReferralResultTask alongside the
     * result.
     */
    public final String code;
    public final Button submitButton;
    public final TextView errorView;

    public ReferralSubmitHandler(ReferralActivity referralActivity, EditText editText, Button button, TextView messageView, String code, MaterialCardView materialCardView, TextView errorView) {
        this.activity = referralActivity;
        this.input = editText;
        this.submitButton = button;
        this.messageView = messageView;
        this.code = code;
        this.card = materialCardView;
        this.errorView = errorView;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Unboxing throws NullPointerException if first is null; second may be null and is passed
        // through as it is.
        boolean success = (Boolean) first;
        String message = (String) second;
        int initialState = ReferralActivity.INITIAL_STATE;
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise, so this callback may be invoked from any thread.
        this.activity.runOnUiThread(new ReferralResultTask(success, this.activity, this.input, this.submitButton, this.messageView, this.code, this.card, message, this.errorView));
        return Unit.INSTANCE;
    }
}
