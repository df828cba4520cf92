/*
 * Click handler that disables the tapped image and reads the given user's document from the
 * Firestore users collection. On success the result goes to a FavoriteActionCallback through
 * SuccessCallbackRouter in mode 4; on failure it goes to a FavoritesLoadFailureListener.
 */
package app.callbacks2;

import android.view.View;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.valnoria.iptvmax.DetalhesSeriesActivity;

public final class UserLookupClickListener implements View.OnClickListener {
    public final FirebaseFirestore firestore;
    public final ImageView view;
    public final FirebaseUser user;
    public final DetalhesSeriesActivity activity;
    public final int seriesId;

    public UserLookupClickListener(int i, ImageView imageView, FirebaseUser firebaseUser, FirebaseFirestore firebaseFirestore, DetalhesSeriesActivity detalhesSeriesActivity) {
        this.view = imageView;
        this.firestore = firebaseFirestore;
        this.user = firebaseUser;
        this.activity = detalhesSeriesActivity;
        this.seriesId = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = DetalhesSeriesActivity.initialValue;
        ImageView imageView = this.view;
        // Disabling first blocks repeated taps while the read is pending; this method itself never
        // re-enables the view.
        imageView.setEnabled(false);
        this.firestore.collection("users").document(this.user.getUid()).get().addOnSuccessListener(new SuccessCallbackRouter(new FavoriteActionCallback(this.seriesId, imageView, this.user, this.firestore, this.activity), 4)).addOnFailureListener(new FavoritesLoadFailureListener(this.activity, this.user, this.seriesId, imageView));
    }
}
