// Stand-in for Google Mobile Ads' AdView: a banner slot (a FrameLayout) that never gets an ad; the
// app sets no listener on it, so a load (always no fill) leaves the slot empty. Only the members
// the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
