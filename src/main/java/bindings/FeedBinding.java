// View binding for res/layout/detalhe_filme.xml, written as the view-binding generator would.
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.valnoria.iptvmax.R;

/**
 * Holds one reference per child view of the detail layout plus the ConstraintLayout root.
 * Instances come from bind, which requires every view and fails on the first one missing, or from
 * the public constructor, which takes six views from the caller and looks up the rest. All fields
 * are final, so the set of views is fixed once the binding exists.
 */
public final class FeedBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the given root to ConstraintLayout, so a layout whose root
     * is another type fails there with a ClassCastException.
     */
    private final ConstraintLayout rootView;

    public final ScrollView scrollContent;
    public final FrameLayout playerContainer;
    public final ImageView imageBackdrop;
    public final ImageView imageViewIcon;
    public final TextView title;
    public final TextView subTitle;
    public final TextView ratingView;
    public final ImageView favoriteView;
    public final Button btnAssistir;
    public final Button downloadButton;
    public final CircularProgressIndicator downloadProgressBar;
    public final Button playButton;
    public final TextView header;
    public final TextView descriptionView;
    public final RecyclerView recyclerViewRelacionados;
    public final AdView adView;
    public final BottomNavigationView bottomNavigation;
    /**
     * Second name for the same view: the private constructor assigns its bottomNavigation argument
     * to both fields, so the two always refer to the same object.
     */
    public final BottomNavigationView bottomNav;

    /**
     * Only stores its arguments and checks none of them. There is no bottomNav parameter because
     * that field is filled from bottomNavigation.
     */
    private FeedBinding(ConstraintLayout rootView, ScrollView scrollContent, FrameLayout playerContainer, ImageView imageBackdrop, ImageView imageViewIcon, TextView title, TextView subTitle, TextView ratingView, ImageView favoriteView, Button btnAssistir, Button downloadButton, CircularProgressIndicator downloadProgressBar, Button playButton, TextView header, TextView descriptionView, RecyclerView recyclerViewRelacionados, AdView adView, BottomNavigationView bottomNavigation) {
        this.rootView = rootView;
        this.scrollContent = scrollContent;
        this.playerContainer = playerContainer;
        this.imageBackdrop = imageBackdrop;
        this.imageViewIcon = imageViewIcon;
        this.title = title;
        this.subTitle = subTitle;
        this.ratingView = ratingView;
        this.favoriteView = favoriteView;
        this.btnAssistir = btnAssistir;
        this.downloadButton = downloadButton;
        this.downloadProgressBar = downloadProgressBar;
        this.playButton = playButton;
        this.header = header;
        this.descriptionView = descriptionView;
        this.recyclerViewRelacionados = recyclerViewRelacionados;
        this.adView = adView;
        this.bottomNavigation = bottomNavigation;
        this.bottomNav = bottomNavigation;
    }

    /** The form DetalhesFilmeActivity builds after checking its views; the remaining views are looked up. */
    public FeedBinding(ConstraintLayout rootView, BottomNavigationView bottomNavigation, Button downloadButton, Button playButton, ImageView favoriteView, FrameLayout playerContainer, int unused) {
        // The ten views not passed in are found under rootView by id. findViewById returns null
        // when no descendant has the id, so such fields are null here instead of causing an
        // exception as they would in bind.
        this(rootView, rootView.findViewById(R.id.scrollContent), playerContainer, rootView.findViewById(R.id.imageBackdrop), rootView.findViewById(R.id.imageViewIcon), rootView.findViewById(R.id.title), rootView.findViewById(R.id.sub_title), rootView.findViewById(R.id.ratingView), favoriteView, rootView.findViewById(R.id.btnAssistir), downloadButton, rootView.findViewById(R.id.downloadProgressBar), playButton, rootView.findViewById(R.id.header), rootView.findViewById(R.id.descriptionView), rootView.findViewById(R.id.recyclerViewRelacionados), rootView.findViewById(R.id.adView), bottomNavigation);
    }

    /**
     * Returns favoriteView under another name, the same ImageView as the public field.
     */
    public ImageView getFavoriteButton() { return favoriteView; }

    @Override
    public ConstraintLayout getRoot() {
        // Required by ViewBinding: the root given at construction, typed as ConstraintLayout.
        return rootView;
    }

    public static FeedBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent, so the layout_ attributes of the root are not turned into
        // LayoutParams and the view is left detached.
        return inflate(inflater, null, false);
    }

    public static FeedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the call returns the layout's own root rather than
        // the parent, while the parent still shapes the root's LayoutParams. Attaching is then
        // done by hand, which needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.detalhe_filme, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind checks the freshly inflated tree, so a layout that lacks any expected id throws
        // here rather than later.
        return bind(root);
    }

    /**
     * Looks up seventeen views in a fixed order and builds the binding only if all are found. Each
     * lookup first stores its id in id, so when one returns null, breaking out of missingId leaves
     * id naming exactly that view for the error.
     */
    public static FeedBinding bind(View rootView) {
        int id;
        // Labeled block: break missingId skips the construction at its end and falls through to
        // the error path below, which is reached no other way.
        missingId: {
            id = R.id.scrollContent;
            ScrollView scrollContent = rootView.findViewById(id);
            if (scrollContent == null) {
                break missingId;
            }

            id = R.id.playerContainer;
            FrameLayout playerContainer = rootView.findViewById(id);
            if (playerContainer == null) {
                break missingId;
            }

            id = R.id.imageBackdrop;
            ImageView imageBackdrop = rootView.findViewById(id);
            if (imageBackdrop == null) {
                break missingId;
            }

            id = R.id.imageViewIcon;
            ImageView imageViewIcon = rootView.findViewById(id);
            if (imageViewIcon == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.sub_title;
            TextView subTitle = rootView.findViewById(id);
            if (subTitle == null) {
                break missingId;
            }

            id = R.id.ratingView;
            TextView ratingView = rootView.findViewById(id);
            if (ratingView == null) {
                break missingId;
            }

            id = R.id.favoriteView;
            ImageView favoriteView = rootView.findViewById(id);
            if (favoriteView == null) {
                break missingId;
            }

            id = R.id.btnAssistir;
            Button btnAssistir = rootView.findViewById(id);
            if (btnAssistir == null) {
                break missingId;
            }

            id = R.id.download_button;
            Button downloadButton = rootView.findViewById(id);
            if (downloadButton == null) {
                break missingId;
            }

            id = R.id.downloadProgressBar;
            CircularProgressIndicator downloadProgressBar = rootView.findViewById(id);
            if (downloadProgressBar == null) {
                break missingId;
            }

            id = R.id.play_button;
            Button playButton = rootView.findViewById(id);
            if (playButton == null) {
                break missingId;
            }

            id = R.id.header;
            TextView header = rootView.findViewById(id);
            if (header == null) {
                break missingId;
            }

            id = R.id.descriptionView;
            TextView descriptionView = rootView.findViewById(id);
            if (descriptionView == null) {
                break missingId;
            }

            id = R.id.recyclerViewRelacionados;
            RecyclerView recyclerViewRelacionados = rootView.findViewById(id);
            if (recyclerViewRelacionados == null) {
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

            // Reached only when every lookup succeeded, so the private constructor gets no nulls.
            // The root cast is the one step left that can fail.
            return new FeedBinding((ConstraintLayout) rootView, scrollContent, playerContainer, imageBackdrop, imageViewIcon, title, subTitle, ratingView, favoriteView, btnAssistir, downloadButton, downloadProgressBar, playButton, header, descriptionView, recyclerViewRelacionados, adView, bottomNavigation);
        }
        // getResourceName gives the full package:type/entry name of the failing id, for example
        // package:id/adView when the ad view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure surfaces as a NullPointerException carrying that name, so callers of bind or
        // inflate learn which view the layout lacks.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
