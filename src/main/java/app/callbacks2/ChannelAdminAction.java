package app.callbacks2;

import com.valnoria.iptvmax.ChannelAdminActivity;

import functions.Action;
import v5.k_2;

/**
 * Action bound to a ChannelAdminActivity. Both mode branches run identical steps, so the mode does
 * not change the outcome.
 */
public final class ChannelAdminAction implements Action {
    public final int mode;
    public final ChannelAdminActivity activity;

    public ChannelAdminAction(ChannelAdminActivity channelAdminActivity, int i) {
        this.mode = i;
        this.activity = channelAdminActivity;
    }

    @Override // functions.Action
    public final Object invoke() {
        int i = this.mode;
        k_2 unit = k_2.a;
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
        // Returns the same k_2.a instance whatever the mode.
        return unit;
    }
}
