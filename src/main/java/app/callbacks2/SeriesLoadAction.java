/*
 * Zero-argument Kotlin action that, when invoked, posts a SignedUrlFailureTask to
 * DetalhesSeriesActivity's UI thread and returns Unit. The constructor overload picks the mode,
 * and the mode picks the SignedUrlFailureTask overload: holder then text for 0, text then holder
 * for 1.
 */
package app.callbacks2;

import com.valnoria.iptvmax.DetalhesSeriesActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.view.MultiTypeHolder;

public final class SeriesLoadAction implements Function0<Unit> {
    public final MultiTypeHolder callback;
    public final int mode;
    public final DetalhesSeriesActivity activity;
    /**
     * Passed unchanged into SignedUrlFailureTask.
     */
    public final String text;

    public SeriesLoadAction(DetalhesSeriesActivity detalhesSeriesActivity, MultiTypeHolder multiTypeHolder, String text) {
        this.mode = 0;
        this.activity = detalhesSeriesActivity;
        this.callback = multiTypeHolder;
        this.text = text;
    }

    public SeriesLoadAction(DetalhesSeriesActivity detalhesSeriesActivity, String text, MultiTypeHolder multiTypeHolder) {
        this.mode = 1;
        this.activity = detalhesSeriesActivity;
        this.text = text;
        this.callback = multiTypeHolder;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        MultiTypeHolder multiTypeHolder = this.callback;
        String text = this.text;
        DetalhesSeriesActivity detalhesSeriesActivity = this.activity;
        switch (this.mode) {
            case 0: {
                int initialValue = DetalhesSeriesActivity.initialValue;
                // Unit is returned after runOnUiThread, which runs the task before returning only
                // when invoke is already on the UI thread.
                detalhesSeriesActivity.runOnUiThread(new SignedUrlFailureTask(multiTypeHolder, text, detalhesSeriesActivity));
                return unit;
            }
            default: {
                int initialValue = DetalhesSeriesActivity.initialValue;
                detalhesSeriesActivity.runOnUiThread(new SignedUrlFailureTask(text, multiTypeHolder, detalhesSeriesActivity));
                return unit;
            }
        }
    }
}
