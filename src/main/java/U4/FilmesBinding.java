// View binding for res/layout/activity_series.xml, written as the view-binding generator would.
package U4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.valnoria.iptvmax.R;

/**
 * Typed references to the twelve required views of the activity_series layout, held in final
 * fields. Instances come only from inflate or bind, because the constructor is private.
 */
public final class FilmesBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Uses the AppCompat Toolbar type. The view under toolbar_main must be that class or a
     * subclass, or the assignment in bind fails with a ClassCastException.
     */
    public final Toolbar toolbarMain;
    public final MaterialButton sortButton;
    public final MaterialButton filterButton;
    /**
     * Held as a plain View, so any view type under filterOverlay is accepted without a cast
     * failure.
     */
    public final View filterOverlay;
    public final LinearLayout filterPanel;
    public final ChipGroup chipGroup;
    public final ChipGroup chipGroupYear;
    public final ChipGroup chipGroupSort;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;
    /**
     * AdView from the Google Mobile Ads library. This class only looks it up and never loads an
     * ad.
     */
    public final AdView adView;
    public final BottomNavigationView bottomNavigation;

    private FilmesBinding(LinearLayout rootView, Toolbar toolbarMain, MaterialButton sortButton, MaterialButton filterButton, View filterOverlay, LinearLayout filterPanel, ChipGroup chipGroup, ChipGroup chipGroupYear, ChipGroup chipGroupSort, SwipeRefreshLayout swipeRefresh, RecyclerView recyclerView, AdView adView, BottomNavigationView bottomNavigation) {
        this.rootView = rootView;
        this.toolbarMain = toolbarMain;
        this.sortButton = sortButton;
        this.filterButton = filterButton;
        this.filterOverlay = filterOverlay;
        this.filterPanel = filterPanel;
        this.chipGroup = chipGroup;
        this.chipGroupYear = chipGroupYear;
        this.chipGroupSort = chipGroupSort;
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
        this.adView = adView;
        this.bottomNavigation = bottomNavigation;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FilmesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so parent only provides layout params, then adds the root itself
     * when attachToParent is true; parent must then be non-null. bind validates the views
     * afterwards.
     */
    public static FilmesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_series, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the twelve ids in field order and builds the binding only if all exist. On the first
     * miss the labeled block is left with id naming that view, so later ids are never looked up.
     */
    public static FilmesBinding bind(View rootView) {
        int id;
        missingId: {
            // The resource id is toolbar_main while the field is toolbarMain; the message on a
            // miss uses the resource spelling.
            id = R.id.toolbar_main;
            Toolbar toolbarMain = rootView.findViewById(id);
            if (toolbarMain == null) {
                break missingId;
            }

            id = R.id.sortButton;
            MaterialButton sortButton = rootView.findViewById(id);
            if (sortButton == null) {
                break missingId;
            }

            id = R.id.filterButton;
            MaterialButton filterButton = rootView.findViewById(id);
            if (filterButton == null) {
                break missingId;
            }

            id = R.id.filterOverlay;
            View filterOverlay = rootView.findViewById(id);
            if (filterOverlay == null) {
                break missingId;
            }

            id = R.id.filterPanel;
            LinearLayout filterPanel = rootView.findViewById(id);
            if (filterPanel == null) {
                break missingId;
            }

            id = R.id.chipGroup;
            ChipGroup chipGroup = rootView.findViewById(id);
            if (chipGroup == null) {
                break missingId;
            }

            id = R.id.chipGroupYear;
            ChipGroup chipGroupYear = rootView.findViewById(id);
            if (chipGroupYear == null) {
                break missingId;
            }

            id = R.id.chipGroupSort;
            ChipGroup chipGroupSort = rootView.findViewById(id);
            if (chipGroupSort == null) {
                break missingId;
            }

            id = R.id.swipeRefresh;
            SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.adView;
            AdView adView = rootView.findViewById(id);
            if (adView == null) {
                break missingId;
            }

            id = R.id.bottomNavigation;
            BottomNavigationView bottomNavigation = rootView.findViewById(id);
            if (bottomNavigation == null) {
                break missingId;
            }

            // The root is cast to LinearLayout here, after all lookups, so a wrong root type fails
            // only when every view was found.
            return new FilmesBinding((LinearLayout) rootView, toolbarMain, sortButton, filterButton, filterOverlay, filterPanel, chipGroup, chipGroupYear, chipGroupSort, swipeRefresh, recyclerView, adView, bottomNavigation);
        }
        // For a layout lacking adView, for example, id still holds R.id.adView and the message
        // ends in id/adView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
