// View binding for res/layout/activity_my_orders.xml, written as the view-binding generator would.
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valnoria.iptvmax.R;

/**
 * Holds direct references to the views of activity_my_orders under a ConstraintLayout root.
 * Instances come from bind, from inflate (which calls bind), or from the two-argument constructor.
 */
public final class DataRefresher implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the given root to ConstraintLayout, so any other root type
     * throws ClassCastException.
     */
    private final ConstraintLayout rootView;

    /**
     * Each public field is the view with the matching id. bind checks that every one is non-null;
     * the two-argument constructor does not.
     */
    public final Toolbar toolbar;
    public final ImageView backButton;
    public final TextView toolbarTitle;
    public final LinearLayout filtersLayout;
    public final Spinner spinnerTypeUser;
    public final Spinner spinnerStatusUser;
    public final Spinner spinnerSortUser;
    public final ProgressBar progressBar;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerOrders;
    public final FloatingActionButton fab;

    /**
     * Private, so every instance is built through bind or the two-argument constructor, which
     * supply the root and all eleven views.
     */
    private DataRefresher(ConstraintLayout rootView, Toolbar toolbar, ImageView backButton, TextView toolbarTitle, LinearLayout filtersLayout, Spinner spinnerTypeUser, Spinner spinnerStatusUser, Spinner spinnerSortUser, ProgressBar progressBar, SwipeRefreshLayout swipeRefresh, RecyclerView recyclerOrders, FloatingActionButton fab) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.backButton = backButton;
        this.toolbarTitle = toolbarTitle;
        this.filtersLayout = filtersLayout;
        this.spinnerTypeUser = spinnerTypeUser;
        this.spinnerStatusUser = spinnerStatusUser;
        this.spinnerSortUser = spinnerSortUser;
        this.progressBar = progressBar;
        this.swipeRefresh = swipeRefresh;
        this.recyclerOrders = recyclerOrders;
        this.fab = fab;
    }

    /** MyOrdersActivity has looked up the back button; the other views are found by id. */
    public DataRefresher(ConstraintLayout rootView, ImageView backButton) {
        // Uses the backButton that was already found and looks up the other ten views by id under
        // rootView.
        this(rootView, (Toolbar) rootView.findViewById(R.id.toolbar), backButton, (TextView) rootView.findViewById(R.id.toolbarTitle), (LinearLayout) rootView.findViewById(R.id.filtersLayout), (Spinner) rootView.findViewById(R.id.spinnerTypeUser), (Spinner) rootView.findViewById(R.id.spinnerStatusUser), (Spinner) rootView.findViewById(R.id.spinnerSortUser), (ProgressBar) rootView.findViewById(R.id.progressBar), (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh), (RecyclerView) rootView.findViewById(R.id.recyclerOrders), (FloatingActionButton) rootView.findViewById(R.id.fab));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static DataRefresher inflate(LayoutInflater inflater) {
        // With no parent, the layout's root layout parameters are not applied until the view is
        // attached somewhere.
        return inflate(inflater, null, false);
    }

    public static DataRefresher inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach false and adds the root by hand afterwards. The binding's
        // root is therefore the inflated view itself, not the parent that inflate would return
        // when attaching.
        View root = inflater.inflate(R.layout.activity_my_orders, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static DataRefresher bind(View rootView) {
        // id holds the last id looked up, so after a break it names the missing view.
        int id;
        // Every failed lookup breaks out of this labeled block to the shared error path; reaching
        // the return means all eleven views were found.
        missingId: {
            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // Lookups run in field order, so when several views are missing only the first is
            // reported.
            id = R.id.backButton;
            ImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.toolbarTitle;
            TextView toolbarTitle = rootView.findViewById(id);
            if (toolbarTitle == null) {
                break missingId;
            }

            id = R.id.filtersLayout;
            LinearLayout filtersLayout = rootView.findViewById(id);
            if (filtersLayout == null) {
                break missingId;
            }

            id = R.id.spinnerTypeUser;
            Spinner spinnerTypeUser = rootView.findViewById(id);
            if (spinnerTypeUser == null) {
                break missingId;
            }

            id = R.id.spinnerStatusUser;
            Spinner spinnerStatusUser = rootView.findViewById(id);
            if (spinnerStatusUser == null) {
                break missingId;
            }

            id = R.id.spinnerSortUser;
            Spinner spinnerSortUser = rootView.findViewById(id);
            if (spinnerSortUser == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.swipeRefresh;
            SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.recyclerOrders;
            RecyclerView recyclerOrders = rootView.findViewById(id);
            if (recyclerOrders == null) {
                break missingId;
            }

            id = R.id.fab;
            FloatingActionButton fab = rootView.findViewById(id);
            if (fab == null) {
                break missingId;
            }

            return new DataRefresher((ConstraintLayout) rootView, toolbar, backButton, toolbarTitle, filtersLayout, spinnerTypeUser, spinnerStatusUser, spinnerSortUser, progressBar, swipeRefresh, recyclerOrders, fab);
        }
        // getResourceName turns the numeric id into its full package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view fails at bind time with its resource name instead of leaving a null
        // field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
