// View binding for res/layout/activity_downloads.xml, written as the view-binding generator would.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.chip.Chip;
import com.valnoria.iptvmax.R;

/**
 * Holds the root and ten child views found by bind: a back image, five chips, a progress bar, two
 * text views and a list. Instances are built only through inflate or bind.
 */
public final class ActivityReportsBinding implements ViewBinding {
    /**
     * Set from the view passed to bind, after the LinearLayout cast.
     */
    private final LinearLayout rootView;

    public final ImageView backButton;
    public final Chip chipOne;
    public final Chip chipTwo;
    public final Chip chipThree;
    public final Chip chipFour;
    public final Chip chipFive;
    public final ProgressBar progressBar;
    public final TextView usedText;
    public final TextView availableText;
    /**
     * Bound from the resource id content_list; the field uses its camel-case form.
     */
    public final RecyclerView contentList;

    private ActivityReportsBinding(LinearLayout rootView, ImageView backButton, Chip chipOne, Chip chipTwo, Chip chipThree, Chip chipFour, Chip chipFive, ProgressBar progressBar, TextView usedText, TextView availableText, RecyclerView contentList) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.chipOne = chipOne;
        this.chipTwo = chipTwo;
        this.chipThree = chipThree;
        this.chipFour = chipFour;
        this.chipFive = chipFive;
        this.progressBar = progressBar;
        this.usedText = usedText;
        this.availableText = availableText;
        this.contentList = contentList;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and leaves the root unattached, so the caller must place it.
     */
    public static ActivityReportsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent needs a non-null parent, or parent.addView throws
     * NullPointerException.
     */
    public static ActivityReportsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached so that inflate returns it rather than parent. bind then
        // requires this layout to contain all ten ids.
        View root = inflater.inflate(R.layout.activity_downloads, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the ten ids in field order, and the first miss stops the search and is reported. If
     * both chipOne and chipThree are missing, only chipOne is named, because the lookups end at
     * the first break.
     */
    public static ActivityReportsBinding bind(View rootView) {
        int id;
        // A break leaves this block before the return, so no binding with a null field is ever
        // built.
        missingId: {
            id = R.id.backButton;
            // The found view is cast to the declared type on assignment, so a view of another
            // class throws ClassCastException instead of the missing-view exception.
            ImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.chipOne;
            Chip chipOne = rootView.findViewById(id);
            if (chipOne == null) {
                break missingId;
            }

            id = R.id.chipTwo;
            Chip chipTwo = rootView.findViewById(id);
            if (chipTwo == null) {
                break missingId;
            }

            id = R.id.chipThree;
            Chip chipThree = rootView.findViewById(id);
            if (chipThree == null) {
                break missingId;
            }

            id = R.id.chipFour;
            Chip chipFour = rootView.findViewById(id);
            if (chipFour == null) {
                break missingId;
            }

            id = R.id.chipFive;
            Chip chipFive = rootView.findViewById(id);
            if (chipFive == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.usedText;
            TextView usedText = rootView.findViewById(id);
            if (usedText == null) {
                break missingId;
            }

            id = R.id.availableText;
            TextView availableText = rootView.findViewById(id);
            if (availableText == null) {
                break missingId;
            }

            id = R.id.content_list;
            RecyclerView contentList = rootView.findViewById(id);
            if (contentList == null) {
                break missingId;
            }

            // The cast throws ClassCastException when the root view is not a LinearLayout.
            return new ActivityReportsBinding((LinearLayout) rootView, backButton, chipOne, chipTwo, chipThree, chipFour, chipFive, progressBar, usedText, availableText, contentList);
        }
        // Turns the id that failed into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
