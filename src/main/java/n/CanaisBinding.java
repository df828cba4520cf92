// View binding for res/layout/activity_canais.xml, written as the view-binding generator would.
package n;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valnoria.iptvmax.R;

/**
 * Holds direct references to the sixteen looked-up views of activity_canais: toolbar, search
 * field, filter chips, refreshable list, retry button, ad area, bottom navigation and the
 * adult-content overlay with its button.
 */
public final class CanaisBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the inflated root to ConstraintLayout, so a layout with
     * another root type fails there.
     */
    private final ConstraintLayout rootView;

    /**
     * The framework android.widget.Toolbar, not the AndroidX one, so code using this field gets
     * the platform Toolbar API.
     */
    public final Toolbar toolbar;
    public final ImageView toolbarLogo;
    public final TextView toolbarTitle;
    public final TextInputLayout searchLayout;
    public final TextInputEditText searchInput;
    public final HorizontalScrollView chipScroll;
    public final ChipGroup chipGroup;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recycler;
    public final Button btnRetry;
    public final LinearLayout adContainer;
    public final TextView adLabel;
    /**
     * The Google Mobile Ads banner view inside adContainer's area of the layout; bind requires it
     * like every other view.
     */
    public final AdView adView;
    public final BottomNavigationView bottomNav;
    public final LinearLayout adultOverlay;
    public final Button adultButton;

    /**
     * Only stores references; bind calls it once every lookup succeeded, so none of these
     * arguments is null on that path.
     */
    private CanaisBinding(ConstraintLayout rootView, Toolbar toolbar, ImageView toolbarLogo, TextView toolbarTitle, TextInputLayout searchLayout, TextInputEditText searchInput, HorizontalScrollView chipScroll, ChipGroup chipGroup, SwipeRefreshLayout swipeRefresh, RecyclerView recycler, Button btnRetry, LinearLayout adContainer, TextView adLabel, AdView adView, BottomNavigationView bottomNav, LinearLayout adultOverlay, Button adultButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.toolbarLogo = toolbarLogo;
        this.toolbarTitle = toolbarTitle;
        this.searchLayout = searchLayout;
        this.searchInput = searchInput;
        this.chipScroll = chipScroll;
        this.chipGroup = chipGroup;
        this.swipeRefresh = swipeRefresh;
        this.recycler = recycler;
        this.btnRetry = btnRetry;
        this.adContainer = adContainer;
        this.adLabel = adLabel;
        this.adView = adView;
        this.bottomNav = bottomNav;
        this.adultOverlay = adultOverlay;
        this.adultButton = adultButton;
    }

    /**
     * Returns the same object as the adultOverlay field under a second name; both act on one
     * LinearLayout.
     */
    public LinearLayout getLinearLayoutAdultGate() { return adultOverlay; }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static CanaisBinding inflate(LayoutInflater inflater) {
        // No parent and no attachment, so the caller must place the returned root itself.
        return inflate(inflater, null, false);
    }

    public static CanaisBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false and adds the root by hand when asked, so bind always
        // sees the layout's own root; a null parent with attachToParent true throws
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_canais, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CanaisBinding bind(View rootView) {
        // Set before each lookup, so after a failed one it still holds the id of the missing view.
        int id;
        // Leaving this block with break skips the return and runs the throw below; lookups go in
        // this order and stop at the first absent view, so if both adView and bottomNav are absent
        // only adView is named.
        missingId: {
            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.toolbarLogo;
            ImageView toolbarLogo = rootView.findViewById(id);
            if (toolbarLogo == null) {
                break missingId;
            }

            id = R.id.toolbarTitle;
            TextView toolbarTitle = rootView.findViewById(id);
            if (toolbarTitle == null) {
                break missingId;
            }

            id = R.id.searchLayout;
            TextInputLayout searchLayout = rootView.findViewById(id);
            if (searchLayout == null) {
                break missingId;
            }

            id = R.id.searchInput;
            TextInputEditText searchInput = rootView.findViewById(id);
            if (searchInput == null) {
                break missingId;
            }

            id = R.id.chipScroll;
            HorizontalScrollView chipScroll = rootView.findViewById(id);
            if (chipScroll == null) {
                break missingId;
            }

            id = R.id.chipGroup;
            ChipGroup chipGroup = rootView.findViewById(id);
            if (chipGroup == null) {
                break missingId;
            }

            id = R.id.swipeRefresh;
            SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.recycler;
            RecyclerView recycler = rootView.findViewById(id);
            if (recycler == null) {
                break missingId;
            }

            id = R.id.btnRetry;
            Button btnRetry = rootView.findViewById(id);
            if (btnRetry == null) {
                break missingId;
            }

            id = R.id.adContainer;
            LinearLayout adContainer = rootView.findViewById(id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.adLabel;
            TextView adLabel = rootView.findViewById(id);
            if (adLabel == null) {
                break missingId;
            }

            id = R.id.adView;
            // AdView comes from the Play services ads library; a layout without this id makes bind
            // fail even though ads are a side area of the screen.
            AdView adView = rootView.findViewById(id);
            if (adView == null) {
                break missingId;
            }

            id = R.id.bottomNav;
            BottomNavigationView bottomNav = rootView.findViewById(id);
            if (bottomNav == null) {
                break missingId;
            }

            id = R.id.adultOverlay;
            LinearLayout adultOverlay = rootView.findViewById(id);
            if (adultOverlay == null) {
                break missingId;
            }

            id = R.id.adultButton;
            Button adultButton = rootView.findViewById(id);
            if (adultButton == null) {
                break missingId;
            }

            // Reached only when all sixteen views were found; the ConstraintLayout cast throws
            // ClassCastException for any other root type.
            return new CanaisBinding((ConstraintLayout) rootView, toolbar, toolbarLogo, toolbarTitle, searchLayout, searchInput, chipScroll, chipGroup, swipeRefresh, recycler, btnRetry, adContainer, adLabel, adView, bottomNav, adultOverlay, adultButton);
        }
        // getResourceName gives the id's package:type/entry text, for example ending in
        // id/adultButton when that button is missing.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown rather than returning null, so callers never hold a binding with an absent view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
