// View binding for res/layout/activity_reports.xml, written as the view-binding generator would.
package layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.valnoria.iptvmax.R;

/**
 * Holds direct references to the views of activity_reports, so screen code reads fields instead of
 * repeating findViewById; instances come from bind, directly or through inflate, or from the
 * public constructor.
 */
public final class ActivityReportsBinding implements ViewBinding {
    /**
     * Reached only through getRoot, which is the single view the ViewBinding interface requires.
     */
    private final ConstraintLayout rootView;

    public final TextView reportsTitle;
    public final HorizontalScrollView filterScroll;
    public final LinearLayout filterContainer;
    public final Spinner spinnerType;
    public final Spinner spinnerStatus;
    public final Spinner spinnerSort;
    public final Button applyButton;
    public final ProgressBar progressBar;
    public final TextView emptyView;
    public final LinearLayout loadingOverlay;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;

    /**
     * Only stores references; bind calls it after checking that every view exists, and this
     * signature takes the spinners in type, status, sort order.
     */
    private ActivityReportsBinding(ConstraintLayout rootView, TextView reportsTitle, HorizontalScrollView filterScroll, LinearLayout filterContainer, Spinner spinnerType, Spinner spinnerStatus, Spinner spinnerSort, Button applyButton, ProgressBar progressBar, TextView emptyView, LinearLayout loadingOverlay, SwipeRefreshLayout swipeRefresh, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.reportsTitle = reportsTitle;
        this.filterScroll = filterScroll;
        this.filterContainer = filterContainer;
        this.spinnerType = spinnerType;
        this.spinnerStatus = spinnerStatus;
        this.spinnerSort = spinnerSort;
        this.applyButton = applyButton;
        this.progressBar = progressBar;
        this.emptyView = emptyView;
        this.loadingOverlay = loadingOverlay;
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
    }

    /** The views ReportsActivity has already looked up; the filter row and title are found by id. */
    public ActivityReportsBinding(ConstraintLayout rootView, Button applyButton, ProgressBar progressBar, RecyclerView recyclerView, Spinner spinnerSort, Spinner spinnerStatus, Spinner spinnerType, TextView emptyView, LinearLayout loadingOverlay, SwipeRefreshLayout swipeRefresh) {
        // The spinners arrive in sort, status, type order and are forwarded in type, status, sort
        // order, so callers must follow this signature rather than the private one; the three id
        // lookups run under rootView and their results are stored as returned.
        this(rootView, (TextView) rootView.findViewById(R.id.reportsTitle), (HorizontalScrollView) rootView.findViewById(R.id.filterScroll), (LinearLayout) rootView.findViewById(R.id.filterContainer), spinnerType, spinnerStatus, spinnerSort, applyButton, progressBar, emptyView, loadingOverlay, swipeRefresh, recyclerView);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    // The name ReportsActivity reads the empty-list text by.
    public TextView getEmptyText() {
        return emptyView;
    }

    public static ActivityReportsBinding inflate(LayoutInflater inflater) {
        // Passes no parent and no attachment, so the caller must place the returned root itself.
        return inflate(inflater, null, false);
    }

    public static ActivityReportsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToParent false and adds the root by hand when asked, so bind
        // receives the layout's own root rather than the parent; a null parent with attachToParent
        // true throws at addView.
        View root = inflater.inflate(R.layout.activity_reports, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityReportsBinding bind(View rootView) {
        // Holds the id being looked up; after a failed lookup it still names that view, which the
        // error message relies on.
        int id;
        // Breaking out of this block skips the return and falls through to the throw; lookups stop
        // at the first absent view, so with spinnerType and emptyView both absent only spinnerType
        // is reported.
        missingId: {
            id = R.id.reportsTitle;
            TextView reportsTitle = rootView.findViewById(id);
            if (reportsTitle == null) {
                break missingId;
            }

            id = R.id.filterScroll;
            HorizontalScrollView filterScroll = rootView.findViewById(id);
            if (filterScroll == null) {
                break missingId;
            }

            id = R.id.filterContainer;
            LinearLayout filterContainer = rootView.findViewById(id);
            if (filterContainer == null) {
                break missingId;
            }

            id = R.id.spinnerType;
            Spinner spinnerType = rootView.findViewById(id);
            if (spinnerType == null) {
                break missingId;
            }

            id = R.id.spinnerStatus;
            Spinner spinnerStatus = rootView.findViewById(id);
            if (spinnerStatus == null) {
                break missingId;
            }

            id = R.id.spinnerSort;
            Spinner spinnerSort = rootView.findViewById(id);
            if (spinnerSort == null) {
                break missingId;
            }

            id = R.id.applyButton;
            Button applyButton = rootView.findViewById(id);
            if (applyButton == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.emptyView;
            TextView emptyView = rootView.findViewById(id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.loadingOverlay;
            LinearLayout loadingOverlay = rootView.findViewById(id);
            if (loadingOverlay == null) {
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

            // Reached only when all twelve lookups found a view; the cast requires the layout root
            // to be a ConstraintLayout, otherwise ClassCastException.
            return new ActivityReportsBinding((ConstraintLayout) rootView, reportsTitle, filterScroll, filterContainer, spinnerType, spinnerStatus, spinnerSort, applyButton, progressBar, emptyView, loadingOverlay, swipeRefresh, recyclerView);
        }
        // getResourceName turns the numeric id into its package:type/entry text, so a missing
        // emptyView gives a message ending in id/emptyView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
