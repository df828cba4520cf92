package app.callbacks2

import android.view.View
import android.widget.ImageView
import app.chat.SuccessListener
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.model.ContentItem
import kotlin.jvm.internal.Ref

/**
 * Movie favourite button (FavoriteStateCallback mode 0 sets it): disables the button, reads the
 * user's document and hands it to FavoriteStateCallback mode 1, which adds or removes the movie.
 */
class FavoriteClickListener(
    val activity: DetalhesFilmeActivity,
    val firestore: FirebaseFirestore,
    val user: FirebaseUser,
    val movieRef: Ref.ObjectRef<ContentItem>,
    val favoriteButton: ImageView,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        favoriteButton.isEnabled = false
        firestore.collection("users").document(user.uid).get()
            .addOnSuccessListener(SuccessListener(FavoriteStateCallback(movieRef, activity, user, favoriteButton, firestore), kind))
            .addOnFailureListener { favoriteButton.isEnabled = true }
    }
}
