/*
 * Opens a channel from the captured activity, source holder, list and name, either at once or
 * after an interstitial gate. Each call to invoke builds one ActionRunnable to do the opening.
 */
package app.callbacks2;

import app.activity.ActivityCallback;
import app.media.InterstitialAdGate;
import app.view.MultiTypeHolder;

import com.valnoria.iptvmax.DetalhesCanaisActivity;

import java.util.ArrayList;

public final class ChannelLoadAction implements kotlin.jvm.functions.Function0 {
    public final DetalhesCanaisActivity activity;
    public final boolean forceLoad;
    public final MultiTypeHolder channelSource;
    /**
     * The list is stored by reference and passed to the opener unchanged.
     */
    public final ArrayList channels;
    public final String channelName;

    public ChannelLoadAction(DetalhesCanaisActivity activity, boolean forceLoad, MultiTypeHolder channelSource, ArrayList channels, String channelName) {
        this.activity = activity;
        this.forceLoad = forceLoad;
        this.channelSource = channelSource;
        this.channels = channels;
        this.channelName = channelName;
    }

    @Override
    public final Object invoke() {
        int i = DetalhesCanaisActivity.DEFAULT_FLAG;
        // One opener object serves both paths: it is called directly, or it is wrapped in an
        // ActivityCallback of kind 1 that is handed to gatePlay.
        ActionRunnable proceed = new ActionRunnable(channelSource, activity, channels, channelName, 0);
        // When adsEnabled or forceLoad is true, the channel opens directly. Otherwise
        // the opener runs only through gatePlay's callback.
        if (activity.getAdsEnabled() || forceLoad) {
            proceed.invoke();
        } else {
            // The false argument and the wrapper's kind 1 are fixed here, and invoke returns Unit
            // as soon as gatePlay returns.
            InterstitialAdGate.Companion.getInstance(activity).gatePlay(activity, false, new ActivityCallback(proceed, 1));
        }
        return kotlin.Unit.INSTANCE;
    }
}
