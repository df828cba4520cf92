// View binding for res/layout/activity_filmes.xml, written as the view-binding generator would.
package databinding;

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
 * Holds the root and ten views of the films layout: a toolbar, two buttons, three chip groups, a
 * swipe-refresh container, a list, an ad view and a bottom navigation bar. Instances are built
 * only through inflate or bind.
 */
public final class FilmesBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * This is the androidx.appcompat Toolbar, so the layout's view with this id must be that class
     * or a subclass.
     */
    public final Toolbar topAppBar;
    public final MaterialButton btnVerFilmesPorNome;
    public final MaterialButton btnVerFilmesPorAno;
    public final ChipGroup genreChips;
    public final ChipGroup yearChips;
    public final ChipGroup sortChips;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerFilmes;
    /**
     * Holds only a reference to the AdView in the layout; nothing in this class loads an ad.
     */
    public final AdView filmesAdView;
    public final BottomNavigationView bottomNav;

    private FilmesBinding(LinearLayout rootView, Toolbar topAppBar, MaterialButton btnVerFilmesPorNome, MaterialButton btnVerFilmesPorAno, ChipGroup genreChips, ChipGroup yearChips, ChipGroup sortChips, SwipeRefreshLayout swipeRefresh, RecyclerView recyclerFilmes, AdView filmesAdView, BottomNavigationView bottomNav) {
        this.rootView = rootView;
        this.topAppBar = topAppBar;
        this.btnVerFilmesPorNome = btnVerFilmesPorNome;
        this.btnVerFilmesPorAno = btnVerFilmesPorAno;
        this.genreChips = genreChips;
        this.yearChips = yearChips;
        this.sortChips = sortChips;
        this.swipeRefresh = swipeRefresh;
        this.recyclerFilmes = recyclerFilmes;
        this.filmesAdView = filmesAdView;
        this.bottomNav = bottomNav;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Uses no parent and no attaching, so the caller places the root.
     */
    public static FilmesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only while attachToParent is false; otherwise parent.addView throws
     * NullPointerException.
     */
    public static FilmesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so the returned view is the layout root that bind casts.
        View root = inflater.inflate(R.layout.activity_filmes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Requires all ten ids under rootView, checked in field order. The first miss stops the
     * lookups: if genreChips is missing, yearChips and the ids after it are never searched, and
     * the message names genreChips.
     */
    public static FilmesBinding bind(View rootView) {
        int id;
        // Leaving this block with break skips the constructor call and reaches the throw.
        missingId: {
            id = R.id.topAppBar;
            // The assignment casts the found view to the declared type, so a view of another class
            // throws ClassCastException rather than the missing-view exception.
            Toolbar topAppBar = rootView.findViewById(id);
            if (topAppBar == null) {
                break missingId;
            }

            id = R.id.btnVerFilmesPorNome;
            MaterialButton btnVerFilmesPorNome = rootView.findViewById(id);
            if (btnVerFilmesPorNome == null) {
                break missingId;
            }

            id = R.id.btnVerFilmesPorAno;
            MaterialButton btnVerFilmesPorAno = rootView.findViewById(id);
            if (btnVerFilmesPorAno == null) {
                break missingId;
            }

            id = R.id.genreChips;
            ChipGroup genreChips = rootView.findViewById(id);
            if (genreChips == null) {
                break missingId;
            }

            id = R.id.yearChips;
            ChipGroup yearChips = rootView.findViewById(id);
            if (yearChips == null) {
                break missingId;
            }

            id = R.id.sortChips;
            ChipGroup sortChips = rootView.findViewById(id);
            if (sortChips == null) {
                break missingId;
            }

            id = R.id.swipeRefresh;
            SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.recyclerFilmes;
            RecyclerView recyclerFilmes = rootView.findViewById(id);
            if (recyclerFilmes == null) {
                break missingId;
            }

            id = R.id.filmesAdView;
            AdView filmesAdView = rootView.findViewById(id);
            if (filmesAdView == null) {
                break missingId;
            }

            id = R.id.bottomNav;
            BottomNavigationView bottomNav = rootView.findViewById(id);
            if (bottomNav == null) {
                break missingId;
            }

            // Throws ClassCastException if the root view is not a LinearLayout.
            return new FilmesBinding((LinearLayout) rootView, topAppBar, btnVerFilmesPorNome, btnVerFilmesPorAno, genreChips, yearChips, sortChips, swipeRefresh, recyclerFilmes, filmesAdView, bottomNav);
        }
        // At this point id still holds the id of the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
