/*
 * Routes a click to one of five actions chosen by kind. The four untyped constructor slots are
 * inputs whose expected types differ per kind, so a wrong combination fails with
 * ClassCastException only when the view is clicked. Kind 1 saves a post edit to Firestore, either
 * updating the caption alone or uploading the cropped image through the repository; kind 2 signs
 * in with email and password while a dialog is shown; kinds 3 and 4 show a two-item casting menu;
 * every other kind asks ReferralActivity for a referral code. Outcomes go to the callback objects
 * built here, each given a numeric tag.
 */
package app.ui

import app.view.MultiTypeHolder
import app.callbacks.CallbackDispatcher
import app.chat.PostUpdateFailureListener
import app.callbacks2.CommentSubmitCallback
import app.callbacks2.ContentUpdateFunction
import app.callbacks2.FeedUpdateCallback
import app.callbacks2.LoginListener
import app.callbacks2.PlayerDialogClickListener
import app.callbacks2.SuccessDispatcher2
import androidx.appcompat.app.AlertDialog as ConfirmDialog
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.LoginActivity
import com.valnoria.iptvmax.PlayerChannelActivity
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.ReferralActivity
import com.valnoria.iptvmax.model.Post
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.firebase.firestore.FieldValue
import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.media3.ui.PlayerView

class ClickHandler(
    val owner: Any?,
    val target: Any?,
    val extra: Any?,
    val extra2: Any?,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {

        // Kinds 1 to 4 have explicit branches; any other value, including 0 or a negative number,
        // reaches the ReferralActivity branch.
        when (kind) {

            // =====================================================
            // edição de post
            // =====================================================
            1 -> {
                // owner, target, extra and extra2 must be a FeedActivity, MaterialButton, Post and
                // AlertDialog, in that order.
                val selfFeedInfo = owner as FeedActivity
                val img1 = target as MaterialButton
                val img2 = extra as Post
                val d1 = extra2 as ConfirmDialog

                // A null input field or null text gives an empty caption, and trimming turns
                // whitespace-only input into an empty caption as well.
                val addUStatsInfo = selfFeedInfo.captionInput
                val addUFuncInfo = addUStatsInfo?.text?.toString()
                    ?.let { it.trim() } ?: ""

                // Disabled before any async work so further taps are ignored while the edit runs;
                // this branch never re-enables it itself.
                img1.isEnabled = false

                (selfFeedInfo.repo).let { repo ->

                    val catRegionLangInfo2 = repo.auth.currentUser
                    val catTrackInfo2 = selfFeedInfo.croppedImageUri

                    // This one callback instance receives the outcome of every path below,
                    // including the immediate not-logged-in case.
                    val done = FeedUpdateCallback(selfFeedInfo, img1, d1, 1)

                    when {
                        // Without a signed-in user nothing is written, and the callback is invoked
                        // at once with false and a login prompt.
                        catRegionLangInfo2 == null ->
                            done(false, "Faça login")

                        // The dotted keys update nested fields inside the document's data map and
                        // leave its other entries alone; the timestamp is filled in by the server.
                        catTrackInfo2 == null -> {
                            // somente caption
                            repo.posts.document(img2.id)
                                .update(
                                    mapOf(
                                        "data.caption" to addUFuncInfo,
                                        "data.edited" to true,
                                        "data.updatedAt" to FieldValue.serverTimestamp()
                                    )
                                )
                                .addOnSuccessListener(
                                    SuccessDispatcher2(
                                        CallbackDispatcher(
                                            done,
                                            26
                                        ), 24
                                    )
                                )
                                .addOnFailureListener(
                                    PostUpdateFailureListener(
                                        done, 0
                                    )
                                )

                        }

                        else -> {
                            // With a new image, uploadImage gets the user's uid and the cropped
                            // URI, plus a ContentUpdateFunction holding the shared callback, the
                            // repository, the post id, the trimmed caption and the post's current
                            // imageUrl.
                            repo.uploadImage(
                                catRegionLangInfo2.uid,
                                catTrackInfo2,
                                ContentUpdateFunction(
                                    done,
                                    repo,
                                    img2.id,
                                    addUFuncInfo,
                                    img2.imageUrl,
                                    1
                                )
                            )
                        }
                    }
                }
            }

            // =====================================================
            // login com e-mail e senha
            // =====================================================
            2 -> {
                // The first field is used as the email and the second as the password; extra is
                // the error label and extra2 the LoginActivity.
                val loggedUi = owner as EditText
                val inputDevice = target as EditText
                val inIME = extra as TextView
                val imageInfo = extra2 as LoginActivity

                // Both values are trimmed, the password too, so surrounding spaces never reach
                // sign-in and whitespace-only input counts as empty.
                val sUtils = loggedUi.text.toString()
                    .let { it.trim() }
                val langInfo = inputDevice.text.toString()
                    .let { it.trim() }

                // Hidden on every attempt so a stale message from an earlier try disappears before
                // the new check.
                inIME.visibility = View.GONE

                if (sUtils.isEmpty() || langInfo.isEmpty()) {
                    inIME.text = "Preencha e-mail e senha."
                    inIME.visibility = View.VISIBLE
                } else {
                    // The holder's target is shown as a Dialog during sign-in, and the same holder
                    // is passed on to LoginListener.
                    val showP = MultiTypeHolder(imageInfo, 23)
                    (showP.target as Dialog).show()

                    // Passing the activity ties the listener to that activity's lifecycle, so the
                    // Tasks API drops it when the activity stops.
                    imageInfo.auth
                        .signInWithEmailAndPassword(sUtils, langInfo)
                        .addOnCompleteListener(
                            imageInfo,
                            LoginListener(
                                showP,
                                imageInfo,
                                inIME,
                                2
                            )
                        )
                }
            }

            // =====================================================
            // menu de transmissão (PlayerChannelActivity)
            // =====================================================
            3 -> {
                // Both owner and target must be PlayerChannelActivity; the label and view go on to
                // the menu listener with tag 0.
                val dialogInfo = owner as PlayerChannelActivity
                val latch = target as PlayerChannelActivity
                val overlayTitle = extra as TextView
                val contChild = extra2 as View

                // Any Throwable from building or showing the dialog is swallowed, so a failure
                // leaves the tap with no visible effect.
                try {
                    val dialog = AlertDialog.Builder(dialogInfo)
                    dialog.setTitle("Transmitir para…")
                    // The listener receives the chosen item index: 0 for Google Cast, 1 for device
                    // screen casting.
                    dialog.setItems(
                        arrayOf<CharSequence>(
                            "Google Cast",
                            "Transmitir tela do dispositivo"
                        ),
                        PlayerDialogClickListener(
                            dialogInfo,
                            latch,
                            overlayTitle,
                            contChild,
                            0
                        )
                    )
                    dialog.show()
                } catch (_: Throwable) {
                }
            }

            // =====================================================
            // menu de transmissão (PlayerExoActivity)
            // =====================================================
            4 -> {
                // Same menu as kind 3, but the target is a PlayerView and the listener tag is 2.
                val dialogInfo2 = owner as PlayerExoActivity
                val latch2 = target as PlayerView
                val overlayTitle2 = extra as TextView
                val contChild2 = extra2 as View

                try {
                    val dialog2 = AlertDialog.Builder(dialogInfo2)
                    dialog2.setTitle("Transmitir para…")
                    dialog2.setItems(
                        arrayOf<CharSequence>(
                            "Google Cast",
                            "Transmitir tela do dispositivo"
                        ),
                        PlayerDialogClickListener(
                            dialogInfo2,
                            latch2,
                            overlayTitle2,
                            contChild2,
                            2
                        )
                    )
                    dialog2.show()
                } catch (_: Throwable) {
                }
            }

            // =====================================================
            // ReferralActivity
            // =====================================================
            else -> {
                // Expects a ReferralActivity, two TextViews and a MaterialCardView, all handed to
                // the CommentSubmitCallback with tag 1 that requestReferralCode receives.
                val owner3 = owner as ReferralActivity
                val target3 = target as TextView
                val extra3 = extra as TextView
                val extra4 = extra2 as MaterialCardView

                owner3.requestReferralCode(
                    CommentSubmitCallback(owner3, target3, extra3, extra4, 1)
                )
            }
        }
    }
}
