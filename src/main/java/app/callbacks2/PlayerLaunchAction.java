/*
 * A Kotlin no-argument callback that starts a screen from an InicioActivity with a prepared
 * Intent, first logging the intent's videoUrl extra. The mode changes only the log label: 0 marks
 * the URL as a fallback and any other value as signed. Both then call startActivity and return
 * Unit.INSTANCE.
 */
package app.callbacks2;

import android.content.Intent;
import android.util.Log;

import com.valnoria.iptvmax.InicioActivity;

import kotlin.Unit;

public final class PlayerLaunchAction implements kotlin.jvm.functions.Function0<Object> {
    public final int mode;
    public final Intent intent;
    public final InicioActivity activity;

    public PlayerLaunchAction(Intent intent, InicioActivity inicioActivity, int i) {
        this.mode = i;
        this.intent = intent;
        this.activity = inicioActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        InicioActivity inicioActivity = this.activity;
        Intent intent = this.intent;
        switch (i) {
            case 0:
                int i2 = InicioActivity.initialValue;
                // The log call is wrapped so that a Throwable while reading the extra or logging
                // cannot stop the launch below.
                try {
                    Log.d("CW_SignedUrl", "launching PlayerExoActivity with url='" + intent.getStringExtra("videoUrl") + "' (fallback)");
                } catch (Throwable unused) {
                }
                inicioActivity.startActivity(intent);
                break;
            default:
                int i3 = InicioActivity.initialValue;
                try {
                    Log.d("CW_SignedUrl", "launching PlayerExoActivity with url='" + intent.getStringExtra("videoUrl") + "' (signed)");
                } catch (Throwable unused2) {
                }
                inicioActivity.startActivity(intent);
                break;
        }
        return unit;
    }
}
