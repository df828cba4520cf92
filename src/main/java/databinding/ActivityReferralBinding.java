// View binding for res/layout/activity_referral.xml, written as the view-binding generator would.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.valnoria.iptvmax.R;

/**
 * Holds the root and eleven child views of the referral layout, found once by bind so callers read
 * fields instead of calling findViewById again. Instances come only from inflate or bind, because
 * the constructor is private.
 */
public final class ActivityReferralBinding implements ViewBinding {
    /**
     * Root of the inflated layout. bind casts the view it is given to LinearLayout, so this field
     * is never of another class.
     */
    private final LinearLayout rootView;

    /**
     * Each public field is final and comes from a lookup that succeeded, so none is null in an
     * instance that bind returns.
     */
    public final ImageView backHeader;
    public final ImageView backButton;
    public final TextView referralCodeText;
    public final ImageButton referralCopyButton;
    public final Button referralShareButton;
    public final Button referralRefreshButton;
    public final EditText referralClaimInput;
    public final Button referralClaimButton;
    public final MaterialCardView referralInviteesCard;
    public final TextView referralInviteesList;
    public final RecyclerView referralInviteesRecycler;

    /**
     * Called only by bind, after all eleven lookups have succeeded. It stores the references and
     * does no checks of its own.
     */
    private ActivityReferralBinding(LinearLayout rootView, ImageView backHeader, ImageView backButton, TextView referralCodeText, ImageButton referralCopyButton, Button referralShareButton, Button referralRefreshButton, EditText referralClaimInput, Button referralClaimButton, MaterialCardView referralInviteesCard, TextView referralInviteesList, RecyclerView referralInviteesRecycler) {
        this.rootView = rootView;
        this.backHeader = backHeader;
        this.backButton = backButton;
        this.referralCodeText = referralCodeText;
        this.referralCopyButton = referralCopyButton;
        this.referralShareButton = referralShareButton;
        this.referralRefreshButton = referralRefreshButton;
        this.referralClaimInput = referralClaimInput;
        this.referralClaimButton = referralClaimButton;
        this.referralInviteesCard = referralInviteesCard;
        this.referralInviteesList = referralInviteesList;
        this.referralInviteesRecycler = referralInviteesRecycler;
    }

    /**
     * Returns the view bind was given, not any parent it was later added to.
     */
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with no parent and no attaching. The returned root has no
     * parent and no layout params taken from one, so the caller must place it in a hierarchy.
     */
    public static ActivityReferralBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null; otherwise parent.addView throws
     * NullPointerException.
     */
    public static ActivityReferralBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the layout's own root rather than parent. A
        // non-null parent still lets LayoutInflater build layout params for that root.
        View root = inflater.inflate(R.layout.activity_referral, parent, false);
        if (attachToParent) {
            // The root is added by hand after inflating, so root still points at the inflated view
            // that bind needs.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Searches rootView's subtree for each required id in the listed order, and the first id not
     * found is named in the exception. Example: if backHeader and backButton are present but
     * referralCodeText is absent, the message names referralCodeText and the later ids are never
     * looked up.
     */
    public static ActivityReferralBinding bind(View rootView) {
        int id;
        // A break out of this labeled block skips the return and lands on the throw, so a binding
        // is built only when every lookup has succeeded.
        missingId: {
            id = R.id.backHeader;
            ImageView backHeader = rootView.findViewById(id);
            if (backHeader == null) {
                break missingId;
            }

            id = R.id.backButton;
            ImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.referralCodeText;
            TextView referralCodeText = rootView.findViewById(id);
            if (referralCodeText == null) {
                break missingId;
            }

            id = R.id.referralCopyButton;
            ImageButton referralCopyButton = rootView.findViewById(id);
            if (referralCopyButton == null) {
                break missingId;
            }

            id = R.id.referralShareButton;
            Button referralShareButton = rootView.findViewById(id);
            if (referralShareButton == null) {
                break missingId;
            }

            id = R.id.referralRefreshButton;
            Button referralRefreshButton = rootView.findViewById(id);
            if (referralRefreshButton == null) {
                break missingId;
            }

            id = R.id.referralClaimInput;
            EditText referralClaimInput = rootView.findViewById(id);
            if (referralClaimInput == null) {
                break missingId;
            }

            id = R.id.referralClaimButton;
            Button referralClaimButton = rootView.findViewById(id);
            if (referralClaimButton == null) {
                break missingId;
            }

            id = R.id.referralInviteesCard;
            MaterialCardView referralInviteesCard = rootView.findViewById(id);
            if (referralInviteesCard == null) {
                break missingId;
            }

            id = R.id.referralInviteesList;
            TextView referralInviteesList = rootView.findViewById(id);
            if (referralInviteesList == null) {
                break missingId;
            }

            id = R.id.referralInviteesRecycler;
            RecyclerView referralInviteesRecycler = rootView.findViewById(id);
            if (referralInviteesRecycler == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a LinearLayout; this
            // check comes after all child lookups have passed.
            return new ActivityReferralBinding((LinearLayout) rootView, backHeader, backButton, referralCodeText, referralCopyButton, referralShareButton, referralRefreshButton, referralClaimInput, referralClaimButton, referralInviteesCard, referralInviteesList, referralInviteesRecycler);
        }
        // id still holds the lookup that failed, and getResourceName turns it into its full
        // package:type/entry name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
