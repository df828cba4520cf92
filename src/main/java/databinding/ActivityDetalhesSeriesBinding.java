// View binding for res/layout/activity_detalhes_series.xml, written as the view-binding generator would.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.gms.ads.AdView;
import com.google.android.material.chip.ChipGroup;
import com.valnoria.iptvmax.R;

/**
 * Holds typed references to the series-details layout: backdrop and poster images, text fields,
 * cast and episode lists, season chips, favorite icon and ad banner. The static inflate methods
 * create the view tree and route it through bind, which requires every one of those views to
 * exist. The public five-argument constructor instead takes four views from the caller and looks
 * up the rest without checking them. imageView is never looked up on its own; it is the same
 * object as favoriteView.
 */
public final class ActivityDetalhesSeriesBinding implements ViewBinding {
    private final ScrollView rootView;

    public final ImageView imageBackdrop;
    public final ImageView imagePoster;
    public final TextView title;
    public final TextView categoriesText;
    public final TextView seasonCountText;
    public final ImageView favoriteView;
    public final Button button;
    public final TextView overviewText;
    public final TextView starringText;
    public final TextView creatorText;
    public final RecyclerView recyclerCast;
    public final TextView seasonLabel;
    public final HorizontalScrollView seasonScroll;
    public final ChipGroup seasonChipGroup;
    public final RecyclerView recyclerEpisodes;
    public final AdView adView;
    public final ImageView imageView;

    private ActivityDetalhesSeriesBinding(ScrollView rootView, ImageView imageBackdrop, ImageView imagePoster, TextView title, TextView categoriesText, TextView seasonCountText, ImageView favoriteView, Button button, TextView overviewText, TextView starringText, TextView creatorText, RecyclerView recyclerCast, TextView seasonLabel, HorizontalScrollView seasonScroll, ChipGroup seasonChipGroup, RecyclerView recyclerEpisodes, AdView adView) {
        this.rootView = rootView;
        this.imageBackdrop = imageBackdrop;
        this.imagePoster = imagePoster;
        this.title = title;
        this.categoriesText = categoriesText;
        this.seasonCountText = seasonCountText;
        this.favoriteView = favoriteView;
        this.button = button;
        this.overviewText = overviewText;
        this.starringText = starringText;
        this.creatorText = creatorText;
        this.recyclerCast = recyclerCast;
        this.seasonLabel = seasonLabel;
        this.seasonScroll = seasonScroll;
        this.seasonChipGroup = seasonChipGroup;
        this.recyclerEpisodes = recyclerEpisodes;
        this.adView = adView;
        // imageView aliases favoriteView, so anything done through either field acts on the same
        // view.
        this.imageView = favoriteView;
    }

    /** The form DetalhesSeriesActivity builds after checking its views; the remaining views are looked up. */
    public ActivityDetalhesSeriesBinding(ScrollView rootView, Button button, ImageView favoriteView, RecyclerView recyclerEpisodes, int unused) {
        // Unlike in bind, these lookups are not null-checked, so a view missing from rootView
        // leaves its field null instead of throwing. The int argument is not read.
        this(rootView, rootView.findViewById(R.id.imageBackdrop), rootView.findViewById(R.id.imagePoster), rootView.findViewById(R.id.title), rootView.findViewById(R.id.categoriesText), rootView.findViewById(R.id.seasonCountText), favoriteView, button, rootView.findViewById(R.id.overviewText), rootView.findViewById(R.id.starringText), rootView.findViewById(R.id.creatorText), rootView.findViewById(R.id.recyclerCast), rootView.findViewById(R.id.seasonLabel), rootView.findViewById(R.id.seasonScroll), rootView.findViewById(R.id.season_chip_group), recyclerEpisodes, rootView.findViewById(R.id.adView));
    }

    /**
     * Returns the same reference as the recyclerEpisodes field.
     */
    public RecyclerView getEpisodeList() { return recyclerEpisodes; }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityDetalhesSeriesBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToParent false means the root is neither attached nor given
        // layout params by a container.
        return inflate(inflater, null, false);
    }

    public static ActivityDetalhesSeriesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, so inflate returns the layout's
        // own root rather than the parent. bind needs that root to find the child views and cast
        // it to ScrollView.
        View root = inflater.inflate(R.layout.activity_detalhes_series, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true; parent must then be non-null, or this call
            // throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityDetalhesSeriesBinding bind(View rootView) {
        int id;
        // Each step stores the id before its lookup, so breaking out of this labeled block leaves
        // id holding the first missing view. Views are checked in this order, so if both title and
        // adView are absent, the message names title.
        missingId: {
            id = R.id.imageBackdrop;
            ImageView imageBackdrop = rootView.findViewById(id);
            if (imageBackdrop == null) {
                break missingId;
            }

            id = R.id.imagePoster;
            ImageView imagePoster = rootView.findViewById(id);
            if (imagePoster == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.categoriesText;
            TextView categoriesText = rootView.findViewById(id);
            if (categoriesText == null) {
                break missingId;
            }

            id = R.id.seasonCountText;
            TextView seasonCountText = rootView.findViewById(id);
            if (seasonCountText == null) {
                break missingId;
            }

            id = R.id.favoriteView;
            ImageView favoriteView = rootView.findViewById(id);
            if (favoriteView == null) {
                break missingId;
            }

            id = R.id.button;
            Button button = rootView.findViewById(id);
            if (button == null) {
                break missingId;
            }

            id = R.id.overviewText;
            TextView overviewText = rootView.findViewById(id);
            if (overviewText == null) {
                break missingId;
            }

            id = R.id.starringText;
            TextView starringText = rootView.findViewById(id);
            if (starringText == null) {
                break missingId;
            }

            id = R.id.creatorText;
            TextView creatorText = rootView.findViewById(id);
            if (creatorText == null) {
                break missingId;
            }

            id = R.id.recyclerCast;
            RecyclerView recyclerCast = rootView.findViewById(id);
            if (recyclerCast == null) {
                break missingId;
            }

            id = R.id.seasonLabel;
            TextView seasonLabel = rootView.findViewById(id);
            if (seasonLabel == null) {
                break missingId;
            }

            id = R.id.seasonScroll;
            HorizontalScrollView seasonScroll = rootView.findViewById(id);
            if (seasonScroll == null) {
                break missingId;
            }

            // This id is spelled with underscores, unlike the field name, and has to match the id
            // in the layout exactly or the lookup returns null.
            id = R.id.season_chip_group;
            ChipGroup seasonChipGroup = rootView.findViewById(id);
            if (seasonChipGroup == null) {
                break missingId;
            }

            id = R.id.recyclerEpisodes;
            RecyclerView recyclerEpisodes = rootView.findViewById(id);
            if (recyclerEpisodes == null) {
                break missingId;
            }

            id = R.id.adView;
            AdView adView = rootView.findViewById(id);
            if (adView == null) {
                break missingId;
            }

            // Reached only when all sixteen child views were found. The root cast throws
            // ClassCastException if the layout's root is not a ScrollView.
            return new ActivityDetalhesSeriesBinding((ScrollView) rootView, imageBackdrop, imagePoster, title, categoriesText, seasonCountText, favoriteView, button, overviewText, starringText, creatorText, recyclerCast, seasonLabel, seasonScroll, seasonChipGroup, recyclerEpisodes, adView);
        }
        // Reached only through a break. getResourceName returns the full package:type/entry name
        // of the id, so the message says which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
