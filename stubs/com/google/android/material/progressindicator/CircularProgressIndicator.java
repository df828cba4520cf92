// Stand-in for Material's CircularProgressIndicator: a framework ProgressBar that can be switched
// between indeterminate and determinate (drawn with the horizontal bar style), keeping its
// progress; only the members the app calls.
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressIndicator extends ProgressBar {
    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
