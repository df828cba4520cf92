/*
 * Reacts to a failed Play services Task in one of thirty ways, chosen by the caseId given at
 * construction, so one listener class serves many screens and callbacks. The target is held as Any
 * and cast to the type the chosen case expects, so a target of another type makes onFailure throw
 * ClassCastException. Most cases pass a failure flag or message to a callback. Others update views
 * or finish an activity directly. The last cases log and hand work to the main thread through
 * TokenManager.
 */
package app.callbacks2

import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.media.ShowAdAction
import app.media.ShowAdCallback
import app.media.TokenManager
import app.media.TokenManager2
import app.media.UpdateCheckRunnable
import app.ui2.CommentCallback
import app.ui2.ThreadViewHolder
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.valnoria.iptvmax.DetalhesCanaisActivity
import com.valnoria.iptvmax.MyReportsActivity
import com.valnoria.iptvmax.PainelAdminActivity
import com.valnoria.iptvmax.PairingAcceptActivity
import com.valnoria.iptvmax.PremiumActivity
import callbacks.ChatCallback as ActionCallback

// Shared failure handler; caseId selects how the given target reacts
class DispatchingFailureListener(private val target: Any, private val caseId: Int) :
    OnFailureListener {
    override fun onFailure(e: Exception) {
        // Several ids behave the same: 0, 3 and 6; 4 and 5; 15 and 17; 22 to 24; and 25 and 26.
        when (caseId) {
            0 -> {
                (target as CallbackDispatcher).invoke(false)
            }

            // The toast uses the activity as context and is shown before finish(), so the message
            // stays up after the screen closes.
            1 -> {
                val activity = target as DetalhesCanaisActivity
                Toast.makeText(
                    activity,
                    "Canal não encontrado",
                    Toast.LENGTH_SHORT
                ).show()
                activity.finish()
            }

            2 -> {
                (target as SnapshotHandler).invoke(false)
            }

            3 -> {
                (target as CallbackDispatcher).invoke(false)
            }

            4 -> {
                (target as FavoriteStateCallback).invoke(false)
            }

            5 -> {
                (target as FavoriteStateCallback).invoke(false)
            }

            6 -> {
                (target as CallbackDispatcher).invoke(false)
            }

            7 -> {
                (target as FloatingActionButton).visibility = View.GONE
            }

            // The loading state is cleared first so the screen does not stay in its loading state.
            // A null exception message appears as the text "null" in the template.
            8 -> {
                val activity = target as MyReportsActivity
                activity.setLoading(false)
                Toast.makeText(
                    activity,
                    "Erro ao carregar: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }

            9 -> {
                val activity = target as PainelAdminActivity
                Toast.makeText(
                    activity,
                    "Falha ao verificar permissão",
                    Toast.LENGTH_SHORT
                ).show()
                activity.finish()
            }

            // The full exception goes only to the PAIR log. showFailure receives a fixed key, not
            // the exception text.
            10 -> {
                val activity = target as PairingAcceptActivity
                Log.e("PAIR", "getIdToken failed", e)
                activity.showFailure("getIdToken_failed")
            }

            // The activity's binding supplies the status view, which is cast to TextView before
            // the fallback text is set.
            11 -> {
                val activity = target as PremiumActivity
                (activity.binding.statusText as TextView).text = "Não foi possível carregar seu status."
            }

            12 -> {
                (target as ActionCallback).invoke(false)
            }

            // A null localizedMessage prints as "null". The view is made visible so the error
            // shows even if it was hidden.
            13 -> {
                (target as TextView).apply {
                    text = "Erro ao salvar dados do usuário: ${e.localizedMessage}"
                    visibility = View.VISIBLE
                }
            }

            14 -> {
                (target as ChatListCallback).invoke(false)
            }

            // This case reports false with a null second argument; case 17 does the same.
            15 -> {
                (target as LikeUpdateCallback).invoke(false, null)
            }

            // The Elvis fallback gives a fixed message when the exception has none, as in cases 18
            // to 21. Cases 16 and 21 pass null first, while 18, 19 and 20 pass false.
            16 -> {
                (target as FeedUpdateCallback).invoke(null, e.message ?: "Erro ao carregar comentários")
            }

            17 -> {
                (target as LikeUpdateCallback).invoke(false, null)
            }

            18 -> {
                (target as CommentSubmitCallback).invoke(false, e.message ?: "Erro ao comentar")
            }

            19 -> {
                (target as FeedUpdateCallback).invoke(false, e.message ?: "Erro ao criar post")
            }

            20 -> {
                (target as CommentCallback).invoke(false, e.message ?: "Erro ao editar comentário")
            }

            21 -> {
                (target as FeedResultCallback).invoke(null, e.message ?: "Erro ao carregar feed")
            }

            // Unlike the other callback cases, 22 to 24 hand over the exception object itself.
            22 -> {
                (target as UserAdminCallback).invoke(e)
            }

            23 -> {
                (target as UserAdminCallback).invoke(e)
            }

            24 -> {
                (target as UserAdminCallback).invoke(e)
            }

            // The thumbnail is replaced with a fixed drawable resource so the row still shows an
            // image after the failure.
            25 -> {
                val vh = target as ThreadViewHolder
                vh.thumbnail.setImageResource(2131231273)
            }

            26 -> {
                val vh = target as ThreadViewHolder
                vh.thumbnail.setImageResource(2131231273)
            }

            // The target is invoked as a no-argument function, and its result is ignored.
            27 -> {
                Log.w("TokenManager", "getSignedDownloadUrl: AppCheck failure", e)
                (target as () -> Any?).invoke()
            }

            // The callback is not called here. It is wrapped in ShowAdAction with mode 1 and
            // posted, so it runs on the main thread.
            28 -> {
                val cb = target as ShowAdCallback
                Log.w("TokenManager", "Failed to get App Check token", e)
                TokenManager.postToMainThread(ShowAdAction(cb, 1))
            }

            else -> {
                // Any caseId outside 0 to 28, including negatives, lands here, and the target must
                // then be a TokenManager2. The update check runs on the main thread with mode 1.
                Log.w("TokenManager", "Remote flag fetch FAILED (no cache) -> assume OFF")
                TokenManager.runOnMainThread(UpdateCheckRunnable(target as TokenManager2, 1))
            }
        }
    }
}
