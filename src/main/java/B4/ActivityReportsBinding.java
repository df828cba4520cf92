// View binding for res/layout/activity_ungrouped_reports.xml, written as the view-binding generator would.
package B4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.valnoria.iptvmax.R;

/**
 * Typed references to the three required views of the activity_ungrouped_reports layout, whose
 * root must be a LinearLayout. Instances come only from inflate or bind, since the constructor is
 * private.
 */
public final class ActivityReportsBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final ProgressBar progressBar;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView reportsList;

    private ActivityReportsBinding(LinearLayout rootView, ProgressBar progressBar, SwipeRefreshLayout swipeRefresh, RecyclerView reportsList) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.swipeRefresh = swipeRefresh;
        this.reportsList = reportsList;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityReportsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is inflated unattached so parent still supplies layout params, then added by hand
     * when attachToParent is true, which needs a non-null parent. bind runs after that, so a
     * missing view throws with the root already attached.
     */
    public static ActivityReportsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_ungrouped_reports, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityReportsBinding bind(View rootView) {
        // Lookups run progressBar, swipeRefresh, then reportsList. id is set before each, so a
        // break leaves it naming the first one not found: a layout lacking reportsList reports
        // id/reportsList after the first two succeed.
        int id;
        missingId: {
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

            id = R.id.reportsList;
            RecyclerView reportsList = rootView.findViewById(id);
            if (reportsList == null) {
                break missingId;
            }

            return new ActivityReportsBinding((LinearLayout) rootView, progressBar, swipeRefresh, reportsList);
        }
        // Turns the failing integer id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
