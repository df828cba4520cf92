// Stand-in for Material's TextInputLayout: a vertical LinearLayout holding its EditText in a row
// with the suffix text, and a line below showing the error (when enabled) or else the helper text;
// only the members the app calls.
package com.google.android.material.textfield;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {
    private final LinearLayout row;
    private final TextView suffixView;
    private final TextView indicatorView;
    private EditText editText;
    private boolean errorEnabled;
    private CharSequence error;
    private CharSequence helperText;
    private final int defaultIndicatorColor;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        suffixView = new TextView(context);
        suffixView.setVisibility(GONE);
        row.addView(suffixView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        indicatorView = new TextView(context);
        indicatorView.setVisibility(GONE);
        defaultIndicatorColor = indicatorView.getCurrentTextColor();
        super.addView(row, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addView(indicatorView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The first EditText added goes into the row, before the suffix. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText && editText == null && row != null) {
            editText = (EditText) child;
            row.addView(child, 0, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        } else {
            super.addView(child, index, params);
        }
    }

    /** The EditText this layout holds, or null before one is added. */
    public EditText getEditText() {
        return editText;
    }

    public boolean isErrorEnabled() {
        return errorEnabled;
    }

    /** Turning errors off also clears the error, as in Material. */
    public void setErrorEnabled(boolean enabled) {
        errorEnabled = enabled;
        if (!enabled) error = null;
        updateIndicator();
    }

    public CharSequence getError() {
        return errorEnabled ? error : null;
    }

    /** A non-empty error turns errors on; null or empty hides the error. */
    public void setError(CharSequence text) {
        if (text != null && text.length() > 0) {
            errorEnabled = true;
            error = text;
        } else {
            error = null;
        }
        updateIndicator();
    }

    public CharSequence getHelperText() {
        return helperText;
    }

    public void setHelperText(CharSequence text) {
        helperText = text;
        updateIndicator();
    }

    public CharSequence getSuffixText() {
        return suffixView.getVisibility() == VISIBLE ? suffixView.getText() : null;
    }

    public void setSuffixText(CharSequence text) {
        suffixView.setText(text);
        suffixView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    private void updateIndicator() {
        boolean showError = errorEnabled && error != null;
        CharSequence shown = showError ? error : helperText;
        indicatorView.setText(shown);
        indicatorView.setTextColor(showError ? Color.RED : defaultIndicatorColor);
        indicatorView.setVisibility(shown == null || shown.length() == 0 ? GONE : VISIBLE);
    }
}
