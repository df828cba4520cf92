// View binding for res/layout/activity_inicio.xml, written as the view-binding generator would.
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;
import com.valnoria.iptvmax.R;

/**
 * Holds typed references to the views of the home layout, all found once in bind(). A screen
 * inflates this binding, sets getRoot() as its content and then works with the public fields,
 * which are never null.
 */
public final class HomeBinding implements ViewBinding {
    /**
     * bind() casts the view it receives to LinearLayout, so the layout's root must be a
     * LinearLayout, or bind() throws ClassCastException.
     */
    private final LinearLayout rootView;

    public final Toolbar toolbar;
    public final ImageView menuButton;
    public final ImageView headerIcon;
    public final ImageView premiumIcon;
    public final SwipeRefreshLayout swipeRefresh;
    public final MaterialCardView premiumCard;
    public final LinearLayout featuredCard;
    public final ImageView featuredPoster;
    public final TextView post;
    public final TextView postd;
    public final TextView rate;
    public final TextView year;
    public final Button relBtn;
    public final ImageView featuredIcon;
    public final ImageView sideIcon;
    public final ImageView shortcutIcon;
    public final TextView continueTitle;
    public final RecyclerView continueRecycler;
    public final RecyclerView recentesRecycler;
    public final RecyclerView filmesRecycler;
    public final RecyclerView seriesRecycler;
    public final AdView adView;
    public final BottomNavigationView bottomNavigation;

    /**
     * Private: instances are built only by bind(), after every lookup has succeeded.
     */
    private HomeBinding(LinearLayout rootView, Toolbar toolbar, ImageView menuButton, ImageView headerIcon, ImageView premiumIcon, SwipeRefreshLayout swipeRefresh, MaterialCardView premiumCard, LinearLayout featuredCard, ImageView featuredPoster, TextView post, TextView postd, TextView rate, TextView year, Button relBtn, ImageView featuredIcon, ImageView sideIcon, ImageView shortcutIcon, TextView continueTitle, RecyclerView continueRecycler, RecyclerView recentesRecycler, RecyclerView filmesRecycler, RecyclerView seriesRecycler, AdView adView, BottomNavigationView bottomNavigation) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.menuButton = menuButton;
        this.headerIcon = headerIcon;
        this.premiumIcon = premiumIcon;
        this.swipeRefresh = swipeRefresh;
        this.premiumCard = premiumCard;
        this.featuredCard = featuredCard;
        this.featuredPoster = featuredPoster;
        this.post = post;
        this.postd = postd;
        this.rate = rate;
        this.year = year;
        this.relBtn = relBtn;
        this.featuredIcon = featuredIcon;
        this.sideIcon = sideIcon;
        this.shortcutIcon = shortcutIcon;
        this.continueTitle = continueTitle;
        this.continueRecycler = continueRecycler;
        this.recentesRecycler = recentesRecycler;
        this.filmesRecycler = filmesRecycler;
        this.seriesRecycler = seriesRecycler;
        this.adView = adView;
        this.bottomNavigation = bottomNavigation;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static HomeBinding inflate(LayoutInflater inflater) {
        // With no parent, the root is inflated without layout params from any container.
        return inflate(inflater, null, false);
    }

    public static HomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false and adds the view by hand. This way bind() always gets
        // the layout's own root; with attachToRoot true, inflate would return the parent. parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_inicio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static HomeBinding bind(View rootView) {
        // Holds the id being looked up, so the code after the block can name the one that was not
        // found.
        int id;
        // Each lookup breaks out of this labelled block at the first view not found, skipping the
        // rest.
        missingId: {
            id = R.id.toolbar;
            // findViewById searches the root and all its descendants, so views inside nested
            // containers are found too.
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.menuButton;
            ImageView menuButton = rootView.findViewById(id);
            if (menuButton == null) {
                break missingId;
            }

            id = R.id.headerIcon;
            ImageView headerIcon = rootView.findViewById(id);
            if (headerIcon == null) {
                break missingId;
            }

            id = R.id.premiumIcon;
            ImageView premiumIcon = rootView.findViewById(id);
            if (premiumIcon == null) {
                break missingId;
            }

            id = R.id.swipeRefresh;
            SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.premiumCard;
            MaterialCardView premiumCard = rootView.findViewById(id);
            if (premiumCard == null) {
                break missingId;
            }

            id = R.id.featured_card;
            LinearLayout featuredCard = rootView.findViewById(id);
            if (featuredCard == null) {
                break missingId;
            }

            id = R.id.featured_poster;
            ImageView featuredPoster = rootView.findViewById(id);
            if (featuredPoster == null) {
                break missingId;
            }

            id = R.id.post;
            TextView post = rootView.findViewById(id);
            if (post == null) {
                break missingId;
            }

            id = R.id.postd;
            TextView postd = rootView.findViewById(id);
            if (postd == null) {
                break missingId;
            }

            // The layout id is spelled Rate, with a capital R, while the field is rate.
            id = R.id.Rate;
            TextView rate = rootView.findViewById(id);
            if (rate == null) {
                break missingId;
            }

            id = R.id.year;
            TextView year = rootView.findViewById(id);
            if (year == null) {
                break missingId;
            }

            id = R.id.relBtn;
            Button relBtn = rootView.findViewById(id);
            if (relBtn == null) {
                break missingId;
            }

            id = R.id.featuredIcon;
            ImageView featuredIcon = rootView.findViewById(id);
            if (featuredIcon == null) {
                break missingId;
            }

            id = R.id.sideIcon;
            ImageView sideIcon = rootView.findViewById(id);
            if (sideIcon == null) {
                break missingId;
            }

            id = R.id.shortcutIcon;
            ImageView shortcutIcon = rootView.findViewById(id);
            if (shortcutIcon == null) {
                break missingId;
            }

            id = R.id.continueTitle;
            TextView continueTitle = rootView.findViewById(id);
            if (continueTitle == null) {
                break missingId;
            }

            id = R.id.continueRecycler;
            RecyclerView continueRecycler = rootView.findViewById(id);
            if (continueRecycler == null) {
                break missingId;
            }

            id = R.id.recentesRecycler;
            RecyclerView recentesRecycler = rootView.findViewById(id);
            if (recentesRecycler == null) {
                break missingId;
            }

            id = R.id.filmesRecycler;
            RecyclerView filmesRecycler = rootView.findViewById(id);
            if (filmesRecycler == null) {
                break missingId;
            }

            id = R.id.seriesRecycler;
            RecyclerView seriesRecycler = rootView.findViewById(id);
            if (seriesRecycler == null) {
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

            // Reached only when all 23 lookups returned a view.
            return new HomeBinding((LinearLayout) rootView, toolbar, menuButton, headerIcon, premiumIcon, swipeRefresh, premiumCard, featuredCard, featuredPoster, post, postd, rate, year, relBtn, featuredIcon, sideIcon, shortcutIcon, continueTitle, continueRecycler, recentesRecycler, filmesRecycler, seriesRecycler, adView, bottomNavigation);
        }
        // getResourceName gives the full "package:id/name" form, such as "…:id/adView", for the id
        // that failed.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing here stops the screen at creation instead of leaving a null field to fail later.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
