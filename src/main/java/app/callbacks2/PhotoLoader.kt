/*
 * Both kind branches do the same work. Each reads the nested field path data.photoUrl from the
 * snapshot and, only when the value is non-blank, uses Glide to load it into imageView. The
 * default app icon is both placeholder and error image, and the result is center-cropped. The only
 * difference is that one branch builds the request in a single chain, while the other keeps it in
 * a variable before calling into.
 */
package app.callbacks2

import com.valnoria.iptvmax.ChatRoomActivity

/**
 * Lambda(DocumentSnapshot) do [ChatRoomActivity]: extrai `data.photoUrl` do
 * snapshot e carrega a foto via Glide no [imageView].
 */
class PhotoLoader(
    val activity: ChatRoomActivity,
    val imageView: android.widget.ImageView,
    /** Identifica o ponto de chamada; todos os valores têm o mesmo efeito. */
    val kind: Int,
) : (com.google.firebase.firestore.DocumentSnapshot) -> Unit {
    override fun invoke(doc: com.google.firebase.firestore.DocumentSnapshot) {
        val a = activity
        when (kind) {
            0 -> {
                // The dotted path reads a nested field, and a missing field gives null.
                val profileUrl = doc.getString("data.photoUrl")
                // A null or blank URL skips loading, so the view keeps whatever it showed before.
                if (!profileUrl.isNullOrBlank()) {
                    // Any exception thrown while the request is built or started is swallowed, so
                    // the call leaves the view unchanged instead of failing.
                    try {
                        com.bumptech.glide.Glide.with(a)
                            .load(profileUrl)
                            .placeholder(android.R.drawable.sym_def_app_icon)
                            .error(android.R.drawable.sym_def_app_icon)
                            .centerCrop()
                            .into(imageView)
                    } catch (_: Exception) { }
                }
            }
            else -> {
                val profileUrl = doc.getString("data.photoUrl")
                if (!profileUrl.isNullOrBlank()) {
                    try {
                        val req = com.bumptech.glide.Glide.with(a)
                            .load(profileUrl)
                            .placeholder(android.R.drawable.sym_def_app_icon)
                            .error(android.R.drawable.sym_def_app_icon)
                            .centerCrop()
                        req.into(imageView)
                    } catch (_: Exception) { }
                }
            }
        }
    }
}
