// View binding for res/layout/activity_profile.xml, written as the view-binding generator would.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.appbar.MaterialToolbar;
import com.valnoria.iptvmax.R;

public final class ActivityBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final MaterialToolbar toolbar;
    public final ImageView imageProfile;
    public final TextView txtPremiumDays;
    public final TextView txtPremiumExpiry;
    public final TextView premiumBadge;
    public final TextView favoritesTitle;
    public final RecyclerView recyclerTutoriais;

    private ActivityBinding(ConstraintLayout rootView, MaterialToolbar toolbar, ImageView imageProfile, TextView txtPremiumDays, TextView txtPremiumExpiry, TextView premiumBadge, TextView favoritesTitle, RecyclerView recyclerTutoriais) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.imageProfile = imageProfile;
        this.txtPremiumDays = txtPremiumDays;
        this.txtPremiumExpiry = txtPremiumExpiry;
        this.premiumBadge = premiumBadge;
        this.favoritesTitle = favoritesTitle;
        this.recyclerTutoriais = recyclerTutoriais;
    }

    /** The views ProfileActivity has already looked up; the favourites title is found by id. */
    public ActivityBinding(ConstraintLayout rootView, TextView premiumBadge, ImageView profileImage, RecyclerView recyclerView, TextView emailText, TextView nameText, MaterialToolbar toolbar) {
        this(rootView, toolbar, profileImage, nameText, emailText, premiumBadge, (TextView) rootView.findViewById(R.id.favoritesTitle), recyclerView);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    // The names ProfileActivity and its helpers read these views by.
    public ImageView getProfileImage() {
        return imageProfile;
    }

    public TextView getNameText() {
        return txtPremiumDays;
    }

    public TextView getEmailText() {
        return txtPremiumExpiry;
    }

    public RecyclerView getRecyclerView() {
        return recyclerTutoriais;
    }

    public static ActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.toolbar;
            MaterialToolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.imageProfile;
            ImageView imageProfile = rootView.findViewById(id);
            if (imageProfile == null) {
                break missingId;
            }

            id = R.id.txtPremiumDays;
            TextView txtPremiumDays = rootView.findViewById(id);
            if (txtPremiumDays == null) {
                break missingId;
            }

            id = R.id.txtPremiumExpiry;
            TextView txtPremiumExpiry = rootView.findViewById(id);
            if (txtPremiumExpiry == null) {
                break missingId;
            }

            id = R.id.premiumBadge;
            TextView premiumBadge = rootView.findViewById(id);
            if (premiumBadge == null) {
                break missingId;
            }

            id = R.id.favoritesTitle;
            TextView favoritesTitle = rootView.findViewById(id);
            if (favoritesTitle == null) {
                break missingId;
            }

            id = R.id.recyclerTutoriais;
            RecyclerView recyclerTutoriais = rootView.findViewById(id);
            if (recyclerTutoriais == null) {
                break missingId;
            }

            return new ActivityBinding((ConstraintLayout) rootView, toolbar, imageProfile, txtPremiumDays, txtPremiumExpiry, premiumBadge, favoritesTitle, recyclerTutoriais);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
