// View binding for res/layout/activity_my_reports.xml, written as the view-binding generator would.
package common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.valnoria.iptvmax.R;

public final class ReportsBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final Toolbar toolbar;
    public ImageView backButton;
    public final TextView toolbarTitle;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;

    private ReportsBinding(ConstraintLayout rootView, Toolbar toolbar, ImageView backButton, TextView toolbarTitle, ProgressBar progressBar, SwipeRefreshLayout swipeRefresh, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.backButton = backButton;
        this.toolbarTitle = toolbarTitle;
        this.progressBar = progressBar;
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
    }

    /** An empty binding that MyReportsActivity fills view by view after looking each one up. */
    public ReportsBinding() {
        this(null, null, null, null, null, null, null);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    // The names MyReportsActivity reads these views by.
    public ProgressBar getProgress() {
        return progressBar;
    }

    public RecyclerView getRecycler() {
        return recyclerView;
    }

    public void setProgress(ProgressBar view) {
        progressBar = view;
    }

    public void setRecycler(RecyclerView view) {
        recyclerView = view;
    }

    public static ReportsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ReportsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_my_reports, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ReportsBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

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

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            return new ReportsBinding((ConstraintLayout) rootView, toolbar, backButton, toolbarTitle, progressBar, swipeRefresh, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
