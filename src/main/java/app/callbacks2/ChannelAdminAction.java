/*
 * A Kotlin no-argument callback that holds a ChannelAdminActivity and an integer mode fixed at
 * construction. invoke switches on that mode and returns Unit.INSTANCE, which is the Unit result
 * Kotlin callers expect.
 */
package app.callbacks2;

import com.valnoria.iptvmax.ChannelAdminActivity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ChannelAdminAction implements Function0 {
    /**
     * Chooses the branch in invoke: 0 takes the first case, and every other value, negatives
     * included, falls to the default case.
     */
    public final int mode;
    public final ChannelAdminActivity activity;

    public ChannelAdminAction(ChannelAdminActivity channelAdminActivity, int i) {
        this.mode = i;
        this.activity = channelAdminActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        ChannelAdminActivity channelAdminActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = ChannelAdminActivity.DEFAULT_INDEX;
                channelAdminActivity.getClass();
                break;
            default:
                int i3 = ChannelAdminActivity.DEFAULT_INDEX;
                channelAdminActivity.getClass();
                break;
        }
        // Returns the same Unit instance whatever the mode.
        return unit;
    }
}
