/*
 * One-argument Kotlin callback that receives a List result. It hands that result, together with
 * the list captured at construction, to a HomeSectionUpdater posted to InicioActivity's UI thread.
 */
package app.callbacks2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.valnoria.iptvmax.InicioActivity;

import java.util.List;

public final class ListResultHandler implements Function1<Object, Object> {
    public final InicioActivity activity;
    /**
     * Passed on as the HomeSectionUpdater mode: 0 stays 0 and any other value becomes 1.
     */
    public final int mode;
    public final List items;

    public ListResultHandler(int mode, InicioActivity inicioActivity, List list) {
        this.mode = mode;
        this.activity = inicioActivity;
        this.items = list;
    }

    @Override
    public final Object invoke(Object object) {
        Unit unit = Unit.INSTANCE;
        List items = this.items;
        InicioActivity inicioActivity = this.activity;
        // A non-List argument throws ClassCastException here; null passes through to
        // HomeSectionUpdater unchanged.
        List result = (List) object;
        switch (this.mode) {
            case 0: {
                int defaultIndex = InicioActivity.DEFAULT_INDEX;
                inicioActivity.runOnUiThread(new HomeSectionUpdater(items, result, inicioActivity, 0));
                return unit;
            }
            default: {
                int defaultIndex = InicioActivity.DEFAULT_INDEX;
                inicioActivity.runOnUiThread(new HomeSectionUpdater(items, result, inicioActivity, 1));
                return unit;
            }
        }
    }
}
