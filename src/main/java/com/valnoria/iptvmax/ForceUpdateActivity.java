/*
 * Shows a mandatory-update screen, filled from the pending update's version name, target version,
 * notes and package stored in the cineplay_prefs preferences. Back calls finishAffinity, which
 * closes every activity of this task, so the user cannot return to earlier screens past the
 * prompt. The update button hands the chosen package to one ClickDispatcher, and the cancel button
 * gets a different ClickDispatcher class.
 */
package com.valnoria.iptvmax;

import kotlin.text.StringsKt;

import app.ui.listeners.ClickDispatcher;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AppCompatActivity;

public final class ForceUpdateActivity extends AppCompatActivity {
    @Override
    public final void onBackPressed() {
        finishAffinity();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_force_update);
        SharedPreferences sharedPreferences = getSharedPreferences("cineplay_prefs", 0);
        String versionName = sharedPreferences.getString("update_version_name", "");
        // getString can still return null when the key holds a stored null, so the empty default
        // is applied again.
        if (versionName == null) {
            versionName = "";
        }
        int targetVersion = sharedPreferences.getInt("update_target_version", -1);
        String notes = sharedPreferences.getString("update_notes", "");
        if (notes == null) {
            notes = "";
        }
        String updatePackage = sharedPreferences.getString("update_package", null);
        // A missing or blank target package falls back to this app's own package name.
        if (updatePackage == null || StringsKt.isBlank(updatePackage)) {
            updatePackage = getPackageName();
        }
        ((TextView) findViewById(R.id.updateTitle)).setText("Atualização obrigatória");
        // A non-blank version name wins. Otherwise only a positive target version is shown, so the
        // -1 default gives an empty line; for example, name "" and target 42 yields "Versão 42".
        String versionText = !StringsKt.isBlank(versionName) ? "Versão ".concat(versionName) : targetVersion > 0 ? "Versão " + targetVersion : "";
        ((TextView) findViewById(R.id.updateVersion)).setText(versionText);
        TextView textView = (TextView) findViewById(R.id.updateNotesLabel);
        TextView textView2 = (TextView) findViewById(R.id.updateNotesBody);
        // The notes label and body are hidden or shown together (8 is View.GONE, 0 is
        // View.VISIBLE), so a blank note leaves no empty heading behind.
        if (StringsKt.isBlank(notes)) {
            textView.setVisibility(8);
            textView2.setVisibility(8);
        } else {
            textView.setVisibility(0);
            textView2.setVisibility(0);
            textView2.setText(notes);
        }
        ((MaterialButton) findViewById(R.id.updateBtn)).setOnClickListener(new app.callbacks2.ClickDispatcher(this, updatePackage));
        ((MaterialButton) findViewById(R.id.cancelBtn)).setOnClickListener(new ClickDispatcher(this, 9));
    }
}
