/*
 * Six-argument Kotlin callback. It casts the third to fifth arguments to a title, a subtitle and
 * an amount, and posts them with four TextViews to a NotificationSender on the UI thread. Nothing
 * happens when the stored context is not an Activity.
 */
package app.callbacks2;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function6;

import com.valnoria.iptvmax.InicioActivity;

public final class StatusUpdateAction implements Function6<Object, Object, Object, Object, Object, Object, Object> {
    public final TextView detailView;
    public final TextView titleView;
    public final TextView footerView;
    /**
     * Only an Activity context can be used, because runOnUiThread is an Activity method; with any
     * other context invoke does nothing.
     */
    public final Context context;
    public final TextView subtitleView;

    public StatusUpdateAction(Context context, TextView titleView, TextView subtitleView, TextView detailView, TextView footerView) {
        this.context = context;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.detailView = detailView;
        this.footerView = footerView;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth) {
        String title = (String) third;
        String subtitle = (String) fourth;
        // The cast needs a Double or null; an Integer passed here would throw ClassCastException.
        Double amount = (Double) fifth;
        String extra = (String) sixth;
        int defaultIndex = InicioActivity.DEFAULT_INDEX;
        Context context = this.context;
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = null;
        }
        if (activity != null) {
            // The trailing 1 is passed as NotificationSender's mode argument.
            activity.runOnUiThread(new NotificationSender(title, this.titleView, subtitle, this.subtitleView, amount, this.detailView, this.footerView, 1));
        }
        return Unit.INSTANCE;
    }
}
