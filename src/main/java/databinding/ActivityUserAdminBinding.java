// View binding for res/layout/activity_user_admin.xml, written as the view-binding generator would.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.valnoria.iptvmax.R;

/**
 * Holds the root and eight views of the user-admin layout. Unlike the other bindings, it offers
 * only the inflate overload that takes no parent.
 */
public final class ActivityUserAdminBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final MaterialToolbar toolbar;
    public final SearchView searchView;
    public final Chip filterChip;
    public final ProgressBar progressBar;
    public final MaterialButton actionButton;
    public final TextView emptyView;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;

    private ActivityUserAdminBinding(LinearLayout rootView, MaterialToolbar toolbar, SearchView searchView, Chip filterChip, ProgressBar progressBar, MaterialButton actionButton, TextView emptyView, SwipeRefreshLayout swipeRefresh, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.searchView = searchView;
        this.filterChip = filterChip;
        this.progressBar = progressBar;
        this.actionButton = actionButton;
        this.emptyView = emptyView;
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, then binds. The caller must add the root to a
     * hierarchy.
     */
    public static ActivityUserAdminBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_user_admin, null, false));
    }

    /**
     * Checks that all eight ids exist before building anything, then looks each one up a second
     * time for the constructor. Each lookup's type is inferred from its constructor parameter, so
     * a view of the wrong class throws ClassCastException during construction, not in the check
     * loop.
     */
    public static ActivityUserAdminBinding bind(View rootView) {
        // The array order decides which missing id is reported. With both searchView and emptyView
        // absent, the message names searchView.
        int[] ids = {R.id.toolbar, R.id.searchView, R.id.filterChip, R.id.progressBar, R.id.actionButton, R.id.emptyView, R.id.swipeRefresh, R.id.recyclerView};
        for (int id : ids) {
            if (rootView.findViewById(id) == null) {
                throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
            }
        }
        // The LinearLayout cast throws ClassCastException if the root is of another class.
        return new ActivityUserAdminBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.toolbar), rootView.findViewById(R.id.searchView),
                rootView.findViewById(R.id.filterChip), rootView.findViewById(R.id.progressBar),
                rootView.findViewById(R.id.actionButton), rootView.findViewById(R.id.emptyView),
                rootView.findViewById(R.id.swipeRefresh), rootView.findViewById(R.id.recyclerView));
    }
}
