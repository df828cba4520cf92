// View binding for res/layout/activity_premium.xml, written as the view-binding generator would.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.button.MaterialButton;
import com.valnoria.iptvmax.R;

/**
 * Holds a ScrollView root and ten views of the premium layout. Unlike the bindings built only by
 * bind, its view fields are not final and a public empty constructor exists, so a caller can fill
 * the views one at a time.
 */
public final class PremiumBinding implements ViewBinding {
    private final ScrollView rootView;

    /**
     * This is the framework android.widget.Toolbar, so bind requires the view with this id to be
     * that class or a subclass.
     */
    public Toolbar toolbar;
    /**
     * Also read and written through getCloseButton and setCloseButton.
     */
    public ImageView backButton;
    /**
     * Also read and written through getTitleText and setTitleText.
     */
    public TextView toolbarTitle;
    public TextView statusText;
    public TextView priceLabel;
    public TextView oldPriceText;
    public TextView priceText;
    public TextView countdownText;
    public TextView priceNote;
    public MaterialButton subscribeButton;

    private PremiumBinding(ScrollView rootView, Toolbar toolbar, ImageView backButton, TextView toolbarTitle, TextView statusText, TextView priceLabel, TextView oldPriceText, TextView priceText, TextView countdownText, TextView priceNote, MaterialButton subscribeButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.backButton = backButton;
        this.toolbarTitle = toolbarTitle;
        this.statusText = statusText;
        this.priceLabel = priceLabel;
        this.oldPriceText = oldPriceText;
        this.priceText = priceText;
        this.countdownText = countdownText;
        this.priceNote = priceNote;
        this.subscribeButton = subscribeButton;
    }

    /** An empty binding that PremiumActivity fills view by view after looking each one up. */
    public PremiumBinding() {
        // Every view field starts null. rootView is final and therefore stays null on this
        // instance, so getRoot returns null whatever the setters store later.
        this(null, null, null, null, null, null, null, null, null, null, null);
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    // The names PremiumActivity reads these views by.
    public ImageView getCloseButton() {
        // Returns backButton itself, so the result reflects the last value stored, whether
        // directly or through setCloseButton.
        return backButton;
    }

    public TextView getTitleText() {
        // Returns toolbarTitle, the same field that bind fills from R.id.toolbarTitle.
        return toolbarTitle;
    }

    public void setCloseButton(ImageView view) {
        // Replaces backButton, so both the field and getCloseButton now return the new view.
        backButton = view;
    }

    public void setTitleText(TextView view) {
        // Replaces toolbarTitle, and getTitleText returns it afterwards.
        toolbarTitle = view;
    }

    /**
     * Uses no parent and no attaching, so the caller places the root.
     */
    public static PremiumBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent requires a non-null parent, or parent.addView throws
     * NullPointerException.
     */
    public static PremiumBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_premium, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the ten ids in order and throws for the first one not found. Only this path sets
     * rootView, so getRoot is non-null only on bound instances.
     */
    public static PremiumBinding bind(View rootView) {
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

            id = R.id.statusText;
            TextView statusText = rootView.findViewById(id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.priceLabel;
            TextView priceLabel = rootView.findViewById(id);
            if (priceLabel == null) {
                break missingId;
            }

            id = R.id.oldPriceText;
            TextView oldPriceText = rootView.findViewById(id);
            if (oldPriceText == null) {
                break missingId;
            }

            id = R.id.priceText;
            TextView priceText = rootView.findViewById(id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.countdownText;
            TextView countdownText = rootView.findViewById(id);
            if (countdownText == null) {
                break missingId;
            }

            id = R.id.priceNote;
            TextView priceNote = rootView.findViewById(id);
            if (priceNote == null) {
                break missingId;
            }

            id = R.id.subscribeButton;
            MaterialButton subscribeButton = rootView.findViewById(id);
            if (subscribeButton == null) {
                break missingId;
            }

            // The ScrollView cast throws ClassCastException if the layout root is of another
            // class.
            return new PremiumBinding((ScrollView) rootView, toolbar, backButton, toolbarTitle, statusText, priceLabel, oldPriceText, priceText, countdownText, priceNote, subscribeButton);
        }
        // id still holds the id that failed, and it is turned into its full resource name here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
