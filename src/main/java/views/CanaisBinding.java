// View binding for res/layout/activity_search.xml, written as the view-binding generator would.
package views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valnoria.iptvmax.R;

/**
 * Holds direct references to the views of activity_search: the search form, progress indicator,
 * recent-searches title and list, empty text, results list, action text and bottom navigation.
 */
public final class CanaisBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final EditText searchInput;
    public final Button searchButton;
    public final Spinner searchTypeSpinner;
    public final Spinner searchSortSpinner;
    /**
     * Holds the view whose id is progressSearch; the field name differs from the id, so code
     * looking for progressSearch must use this field.
     */
    public final ProgressBar progressBar;
    public final TextView recentTitle;
    public final RecyclerView recentList;
    public final TextView emptyText;
    public final RecyclerView rv;
    public final TextView userActionText;
    public final BottomNavigationView bottomNav;

    /**
     * Only stores references, mapping the progressSearch parameter to the progressBar field; bind
     * calls it after all lookups succeeded.
     */
    private CanaisBinding(ConstraintLayout rootView, EditText searchInput, Button searchButton, Spinner searchTypeSpinner, Spinner searchSortSpinner, ProgressBar progressSearch, TextView recentTitle, RecyclerView recentList, TextView emptyText, RecyclerView rv, TextView userActionText, BottomNavigationView bottomNav) {
        this.rootView = rootView;
        this.searchInput = searchInput;
        this.searchButton = searchButton;
        this.searchTypeSpinner = searchTypeSpinner;
        this.searchSortSpinner = searchSortSpinner;
        this.progressBar = progressSearch;
        this.recentTitle = recentTitle;
        this.recentList = recentList;
        this.emptyText = emptyText;
        this.rv = rv;
        this.userActionText = userActionText;
        this.bottomNav = bottomNav;
    }

    /** The views SearchActivity has already looked up; the search form and result list are found by id. */
    public CanaisBinding(ConstraintLayout rootView, BottomNavigationView bottomNav, EditText searchInput, ProgressBar progressSearch, RecyclerView recentList, TextView emptyText, TextView recentTitle, TextView userActionText) {
        // The button, both spinners and the results list rv are looked up under rootView and
        // stored as returned; the other views come from the caller in this signature's order,
        // which differs from the private constructor's order.
        this(rootView, searchInput, (Button) rootView.findViewById(R.id.search_button), (Spinner) rootView.findViewById(R.id.search_type_spinner), (Spinner) rootView.findViewById(R.id.search_sort_spinner), progressSearch, recentTitle, recentList, emptyText, (RecyclerView) rootView.findViewById(R.id.rv), userActionText, bottomNav);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static CanaisBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CanaisBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false and adds the root by hand when asked, so bind gets
        // the layout's own root; a null parent with attachToParent true throws at addView.
        View root = inflater.inflate(R.layout.activity_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CanaisBinding bind(View rootView) {
        // Holds the id of the current lookup, so after a failed one it still names the missing
        // view for the error message.
        int id;
        // Breaking out of this block skips the return and falls to the throw; lookups stop at the
        // first absent view, so with both rv and bottomNav absent only rv is named.
        missingId: {
            id = R.id.search_input;
            EditText searchInput = rootView.findViewById(id);
            if (searchInput == null) {
                break missingId;
            }

            id = R.id.search_button;
            Button searchButton = rootView.findViewById(id);
            if (searchButton == null) {
                break missingId;
            }

            id = R.id.search_type_spinner;
            Spinner searchTypeSpinner = rootView.findViewById(id);
            if (searchTypeSpinner == null) {
                break missingId;
            }

            id = R.id.search_sort_spinner;
            Spinner searchSortSpinner = rootView.findViewById(id);
            if (searchSortSpinner == null) {
                break missingId;
            }

            // The layout id here is progressSearch, yet the field it fills is progressBar.
            id = R.id.progressSearch;
            ProgressBar progressSearch = rootView.findViewById(id);
            if (progressSearch == null) {
                break missingId;
            }

            id = R.id.recentTitle;
            TextView recentTitle = rootView.findViewById(id);
            if (recentTitle == null) {
                break missingId;
            }

            id = R.id.recentList;
            RecyclerView recentList = rootView.findViewById(id);
            if (recentList == null) {
                break missingId;
            }

            id = R.id.emptyText;
            TextView emptyText = rootView.findViewById(id);
            if (emptyText == null) {
                break missingId;
            }

            id = R.id.rv;
            RecyclerView rv = rootView.findViewById(id);
            if (rv == null) {
                break missingId;
            }

            id = R.id.userActionText;
            TextView userActionText = rootView.findViewById(id);
            if (userActionText == null) {
                break missingId;
            }

            id = R.id.bottomNav;
            BottomNavigationView bottomNav = rootView.findViewById(id);
            if (bottomNav == null) {
                break missingId;
            }

            // Reached only when all eleven views were found; the cast needs a ConstraintLayout
            // root and otherwise throws ClassCastException.
            return new CanaisBinding((ConstraintLayout) rootView, searchInput, searchButton, searchTypeSpinner, searchSortSpinner, progressSearch, recentTitle, recentList, emptyText, rv, userActionText, bottomNav);
        }
        // getResourceName turns the failed id into package:type/entry text, for example ending in
        // id/search_button when the button is missing; the NullPointerException below carries it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
