/*
 * Shows the tamper screen and keeps the user on it: Back sends the whole task to the background
 * instead of closing the activity. Its download button gets a ClickDispatcher carrying a package
 * name read from stored preferences.
 */
package com.valnoria.iptvmax;

import kotlin.text.StringsKt;

import app.callbacks2.ClickDispatcher;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

public final class BlockedActivity extends Activity {
    @Override
    public final void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        String packageName;
        super.onCreate(bundle);
        setContentView(R.layout.activity_blocked);
        Log.d("secureblocklogs", "BlockedActivity: onCreate - showing tamper screen");
        // Falls back to this app's own package when the stored update_package is missing or blank,
        // or when reading the preferences throws.
        try {
            packageName = getSharedPreferences("cineplay_prefs", 0).getString("update_package", null);
            if (packageName == null || StringsKt.isBlank(packageName)) {
                packageName = getPackageName();
            }
        } catch (Exception unused) {
            packageName = getPackageName();
        }
        Button button = (Button) findViewById(R.id.downloadUpdate);
        if (button != null) {
            button.setOnClickListener(new ClickDispatcher(0, packageName, this));
        }
    }
}
