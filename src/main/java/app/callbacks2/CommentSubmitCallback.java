/*
 * Two-argument Kotlin callback that takes a finished result and applies it to views. Modes 0 and 1
 * serve ReferralActivity: the first argument is cast to a code string and the second to a message,
 * and both go to a ReferralCodeUpdater posted with runOnUiThread. The two modes differ only in
 * which ReferralCodeUpdater constructor, and so which update mode, is chosen. Any other mode
 * serves a CommentsSheet: the arguments are a success flag and an error text, the submit button is
 * re-enabled, and the code either resets the input and reply state and reloads the comments, or
 * shows a toast.
 */
package app.callbacks2;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.ui2.CommentsSheet;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.valnoria.iptvmax.ReferralActivity;

public final class CommentSubmitCallback implements Function2 {
    /**
     * extra, callback, input and sheet are untyped slots whose real types depend on mode. For 0
     * and 1 they hold the card, the activity, the code TextView and the error TextView. For any
     * other mode they hold the submitted text, the submit button, the comment EditText and the
     * CommentsSheet.
     */
    public final Object extra;
    public final int mode;
    public final KeyEvent.Callback callback;
    public final TextView input;
    public final Object sheet;

    public CommentSubmitCallback(KeyEvent.Callback callback, TextView textView, Object sheet, Object extra, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.input = textView;
        this.sheet = sheet;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        Unit unit = Unit.INSTANCE;
        Object extra = this.extra;
        Object sheet = this.sheet;
        KeyEvent.Callback callback = this.callback;
        // Each cast below assumes the constructor was given objects that match this mode. A
        // mismatch fails with ClassCastException when invoke runs, not when the object is built.
        switch (this.mode) {
            case 0: {
                ReferralActivity referralActivity = (ReferralActivity) callback;
                TextView errorView = (TextView) sheet;
                MaterialCardView card = (MaterialCardView) extra;
                String code = (String) first;
                String message = (String) second;
                int initialState = ReferralActivity.INITIAL_STATE;
                // The message goes in as the fourth argument, which the mode-0 ReferralCodeUpdater
                // treats as fallback error text when code is null.
                referralActivity.runOnUiThread(new ReferralCodeUpdater(code, this.input, errorView, message, card));
                return unit;
            }
            case 1: {
                ReferralActivity referralActivity = (ReferralActivity) callback;
                TextView errorView = (TextView) sheet;
                MaterialCardView card = (MaterialCardView) extra;
                String code = (String) first;
                String message = (String) second;
                int initialState = ReferralActivity.INITIAL_STATE;
                // Same data as mode 0. The overload that takes the card before the message selects
                // ReferralCodeUpdater mode 1, which also clears the error and hides the card when
                // a code arrives.
                referralActivity.runOnUiThread(new ReferralCodeUpdater(code, this.input, errorView, card, message));
                return unit;
            }
            default: {
                MaterialButton materialButton = (MaterialButton) callback;
                EditText editText = (EditText) this.input;
                CommentsSheet commentsSheet = (CommentsSheet) sheet;
                String submitted = (String) extra;
                // Unboxing throws NullPointerException if the caller passes null instead of a
                // Boolean.
                boolean success = (Boolean) first;
                String error = (String) second;
                // Re-enabled on both outcomes, so the user can retry after a failure or post again
                // after a success.
                materialButton.setEnabled(true);
                if (success) {
                    editText.setText("");
                    InputMethodManager manager = null;
                    // The reply target is cleared only on success, so a failed reply still points
                    // at the same comment when the user retries.
                    commentsSheet.replyToCommentId = null;
                    commentsSheet.replyToUserName = null;
                    commentsSheet.lastSubmitted = submitted;
                    editText.setHint(commentsSheet.getString(2132017351));
                    Context context = commentsSheet.getContext();
                    Object systemService;
                    // getContext() may return null. The keyboard is hidden only when there is both
                    // a context and an InputMethodManager; otherwise that step is skipped.
                    if (context != null) {
                        systemService = context.getSystemService("input_method");
                    } else {
                        systemService = null;
                    }
                    if (systemService instanceof InputMethodManager) {
                        manager = (InputMethodManager) systemService;
                    }
                    if (manager != null) {
                        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                    // Runs last, after the input, the reply fields and the keyboard have been
                    // reset.
                    commentsSheet.loadComments();
                } else {
                    // requireContext() throws IllegalStateException when no context is attached.
                    // The caller's error text is shown when it is present, otherwise a fixed
                    // Portuguese message; 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(commentsSheet.requireContext(), error == null ? "Falha ao comentar" : error, 0).show();
                }
                return unit;
            }
        }
    }
}
