/*
 * Shows a help screen whose only wiring is the close image, which gets a ClickDispatcher built
 * with this activity.
 */
package com.valnoria.iptvmax;

import app.ui.listeners.ClickDispatcher;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public final class ReferralHelpActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_referral_help);
        ImageView imageView = (ImageView) findViewById(R.id.btnClose);
        // Skipped when the layout has no btnClose, so the screen still opens, just without a close
        // handler.
        if (imageView != null) {
            imageView.setOnClickListener(new ClickDispatcher(this, 13));
        }
    }
}
