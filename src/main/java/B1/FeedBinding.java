// View binding for res/layout/activity_feed.xml, written as the view-binding generator would.
package B1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.valnoria.iptvmax.R;

/**
 * Holds typed references to the views of the activity_feed layout, so callers reach views through
 * fields instead of repeated findViewById calls. The views are found once by bind or supplied to
 * the public constructor. Every field is final and set only in the private constructor.
 */
public final class FeedBinding implements ViewBinding {
    /**
     * Top-level view of the layout. bind casts whatever root it is given to ConstraintLayout, so a
     * layout with another root type fails there with a ClassCastException.
     */
    private final ConstraintLayout rootView;

    public final Toolbar toolbar;
    public final ImageView returnButton;
    public final TextView toolbarTitle;
    public final LinearLayout postComposer;
    public final TextInputEditText editTextBubble;
    public final ImageView imageViewPreview;
    public final TextView textMentionInfo;
    public final MaterialButton bntAddAnexo;
    public final MaterialButton bntAddGif;
    public final MaterialButton buttonLinkContent;
    public final MaterialButton buttonClearMention;
    public final MaterialButton bntAddPost;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerFeed;
    public final FloatingActionButton postButton;
    public final BottomNavigationView bottomNav;
    /**
     * The last four fields are second names for views already held above: backButton is
     * returnButton, recycler is recyclerFeed, refresh is swipeRefresh and fab is postButton, so
     * either name reaches the same object.
     */
    public final ImageView backButton;
    public final RecyclerView recycler;
    public final SwipeRefreshLayout refresh;
    public final FloatingActionButton fab;

    /**
     * Takes the root plus sixteen views in lookup order. It derives the four alias fields from
     * those arguments rather than from separate ones, which keeps each alias pointing at the same
     * instance as its primary field.
     */
    private FeedBinding(ConstraintLayout rootView, Toolbar toolbar, ImageView returnButton, TextView toolbarTitle, LinearLayout postComposer, TextInputEditText editTextBubble, ImageView imageViewPreview, TextView textMentionInfo, MaterialButton bntAddAnexo, MaterialButton bntAddGif, MaterialButton buttonLinkContent, MaterialButton buttonClearMention, MaterialButton bntAddPost, SwipeRefreshLayout swipeRefresh, RecyclerView recyclerFeed, FloatingActionButton postButton, BottomNavigationView bottomNav) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.returnButton = returnButton;
        this.toolbarTitle = toolbarTitle;
        this.postComposer = postComposer;
        this.editTextBubble = editTextBubble;
        this.imageViewPreview = imageViewPreview;
        this.textMentionInfo = textMentionInfo;
        this.bntAddAnexo = bntAddAnexo;
        this.bntAddGif = bntAddGif;
        this.buttonLinkContent = buttonLinkContent;
        this.buttonClearMention = buttonClearMention;
        this.bntAddPost = bntAddPost;
        this.swipeRefresh = swipeRefresh;
        this.recyclerFeed = recyclerFeed;
        this.postButton = postButton;
        this.bottomNav = bottomNav;
        this.backButton = returnButton;
        this.recycler = recyclerFeed;
        this.refresh = swipeRefresh;
        this.fab = postButton;
    }

    /** The form FeedActivity builds after checking its views; the remaining views are looked up. */
    public FeedBinding(ConstraintLayout rootView, BottomNavigationView bottomNav, FloatingActionButton fab, RecyclerView recycler, ImageView backButton, SwipeRefreshLayout refresh, int unused) {
        // The five views the caller passes go into their primary slots: backButton becomes
        // returnButton, refresh becomes swipeRefresh, recycler becomes recyclerFeed and fab
        // becomes postButton. The other eleven are looked up under rootView here. Unlike bind,
        // these lookups are not checked, so an id absent from the tree leaves its field null
        // instead of throwing.
        this(rootView, rootView.findViewById(R.id.toolbar), backButton, rootView.findViewById(R.id.toolbarTitle), rootView.findViewById(R.id.postComposer), rootView.findViewById(R.id.editTextBubble), rootView.findViewById(R.id.imageViewPreview), rootView.findViewById(R.id.textMentionInfo), rootView.findViewById(R.id.bntAddAnexo), rootView.findViewById(R.id.bntAddGif), rootView.findViewById(R.id.buttonLinkContent), rootView.findViewById(R.id.buttonClearMention), rootView.findViewById(R.id.bntAddPost), refresh, recycler, fab, bottomNav);
    }

    /**
     * Returns the same RecyclerView as the recyclerFeed and recycler fields.
     */
    public RecyclerView getRecyclerView() { return recyclerFeed; }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form with no parent: the root gets no parent layout params and is not attached.
     */
    public static FeedBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params, then adds the root
     * itself when asked. parent must be non-null when attachToParent is true, since addView is
     * called on it. bind runs afterwards, so a missing view throws after the root has already been
     * added.
     */
    public static FeedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_feed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Resolves each required id under rootView in a fixed order and returns the binding only when
     * all sixteen are found.
     */
    public static FeedBinding bind(View rootView) {
        // id is assigned before each lookup so that, when a break fires, it still holds the id
        // that was not found.
        int id;
        missingId: {
            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.returnButton;
            ImageView returnButton = rootView.findViewById(id);
            if (returnButton == null) {
                break missingId;
            }

            id = R.id.toolbarTitle;
            TextView toolbarTitle = rootView.findViewById(id);
            if (toolbarTitle == null) {
                break missingId;
            }

            id = R.id.postComposer;
            LinearLayout postComposer = rootView.findViewById(id);
            if (postComposer == null) {
                break missingId;
            }

            id = R.id.editTextBubble;
            TextInputEditText editTextBubble = rootView.findViewById(id);
            if (editTextBubble == null) {
                break missingId;
            }

            id = R.id.imageViewPreview;
            ImageView imageViewPreview = rootView.findViewById(id);
            if (imageViewPreview == null) {
                break missingId;
            }

            id = R.id.textMentionInfo;
            TextView textMentionInfo = rootView.findViewById(id);
            if (textMentionInfo == null) {
                break missingId;
            }

            id = R.id.bntAddAnexo;
            MaterialButton bntAddAnexo = rootView.findViewById(id);
            if (bntAddAnexo == null) {
                break missingId;
            }

            id = R.id.bntAddGif;
            MaterialButton bntAddGif = rootView.findViewById(id);
            if (bntAddGif == null) {
                break missingId;
            }

            id = R.id.buttonLinkContent;
            MaterialButton buttonLinkContent = rootView.findViewById(id);
            if (buttonLinkContent == null) {
                break missingId;
            }

            id = R.id.buttonClearMention;
            MaterialButton buttonClearMention = rootView.findViewById(id);
            if (buttonClearMention == null) {
                break missingId;
            }

            id = R.id.bntAddPost;
            MaterialButton bntAddPost = rootView.findViewById(id);
            if (bntAddPost == null) {
                break missingId;
            }

            id = R.id.swipeRefresh;
            SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.recyclerFeed;
            RecyclerView recyclerFeed = rootView.findViewById(id);
            if (recyclerFeed == null) {
                break missingId;
            }

            id = R.id.postButton;
            FloatingActionButton postButton = rootView.findViewById(id);
            if (postButton == null) {
                break missingId;
            }

            id = R.id.bottomNav;
            BottomNavigationView bottomNav = rootView.findViewById(id);
            if (bottomNav == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded. The cast to ConstraintLayout assumes the
            // layout's root type.
            return new FeedBinding((ConstraintLayout) rootView, toolbar, returnButton, toolbarTitle, postComposer, editTextBubble, imageViewPreview, textMentionInfo, bntAddAnexo, bntAddGif, buttonLinkContent, buttonClearMention, bntAddPost, swipeRefresh, recyclerFeed, postButton, bottomNav);
        }
        // getResourceName gives the full package:type/entry name, so if recyclerFeed is missing
        // the message ends in id/recyclerFeed instead of a bare number. Lookups after the missing
        // one were never tried.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
