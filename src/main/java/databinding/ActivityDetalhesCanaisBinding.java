// View binding for res/layout/activity_detalhes_canais.xml, written as the view-binding generator would.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valnoria.iptvmax.R;

/**
 * Wraps the inflated channel-details layout so callers reach its logo, name, category, info text,
 * button, ad banner and bottom navigation as typed fields instead of repeated lookups. inflate
 * builds the view tree and hands it to bind. bind verifies every required id before constructing
 * the holder, so a binding that is returned never carries a null field.
 */
public final class ActivityDetalhesCanaisBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final ImageView channelLogo;
    public final TextView channelName;
    public final TextView channelCategory;
    public final TextView channelInfo;
    public final Button button;
    public final AdView adView;
    public final BottomNavigationView bottomNavigation;

    private ActivityDetalhesCanaisBinding(LinearLayout rootView, ImageView channelLogo, TextView channelName, TextView channelCategory, TextView channelInfo, Button button, AdView adView, BottomNavigationView bottomNavigation) {
        this.rootView = rootView;
        this.channelLogo = channelLogo;
        this.channelName = channelName;
        this.channelCategory = channelCategory;
        this.channelInfo = channelInfo;
        this.button = button;
        this.adView = adView;
        this.bottomNavigation = bottomNavigation;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityDetalhesCanaisBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes are not resolved against any
        // container, so whoever attaches this view elsewhere has to supply layout params.
        View root = inflater.inflate(R.layout.activity_detalhes_canais, null, false);
        return bind(root);
    }

    public static ActivityDetalhesCanaisBinding bind(View rootView) {
        // All seven ids are checked before anything is stored, so a missing view aborts with its
        // resource name and no partly filled binding is ever returned.
        int[] ids = {R.id.channelLogo, R.id.channelName, R.id.channelCategory, R.id.channelInfo, R.id.button, R.id.adView, R.id.bottomNavigation};
        for (int id : ids) {
            if (rootView.findViewById(id) == null) {
                throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
            }
        }
        // Each view is looked up a second time after the check passes; the root cast throws
        // ClassCastException if the layout's root is not a LinearLayout.
        return new ActivityDetalhesCanaisBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.channelLogo), rootView.findViewById(R.id.channelName),
                rootView.findViewById(R.id.channelCategory), rootView.findViewById(R.id.channelInfo),
                rootView.findViewById(R.id.button), rootView.findViewById(R.id.adView),
                rootView.findViewById(R.id.bottomNavigation));
    }
}
