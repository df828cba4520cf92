/*
 * Routes clicks from many screens through one listener. The action code picks a branch, and
 * target, payload and extra are cast to the types that branch needs, so a caller that pairs an
 * action with the wrong objects gets a ClassCastException at click time. Most branches only start
 * work: they write to Firestore, build a dialog, launch an activity or hand a lambda to a
 * repository or callback class. Results come back later through listeners that switch to the UI
 * thread. Shared mutable holders (Ref.ObjectRef, Ref.IntRef) let a branch read or update state
 * owned by the calling screen.
 */
package app.callbacks2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.media3.ui.AspectRatioFrameLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.ChannelAdminActivity
import com.valnoria.iptvmax.DetalhesCanaisActivity
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.LoginActivity
import com.valnoria.iptvmax.PlayerChannelActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.Canal
import com.valnoria.iptvmax.model.ChannelCategory
import com.valnoria.iptvmax.model.ContentItem
import com.valnoria.iptvmax.model.Post
import app.callbacks.DispatchFunction
import app.chat.PostSubmitter as SubmitPostCallback
import app.chat.SuccessListener
import app.media.TokenManager
import app.ui2.CommentsSheet
import app.ui2.ContentViewHolder
import app.ui2.PlayerViewHolder
import app.view.MultiTypeHolder
import app.downloads.ui.MediaListAdapter
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The three untyped properties have no fixed meaning, and onClick reinterprets them for each
 * action. Any action outside 0 to 9 falls through to the post-mention branch.
 */
class MultiClickListener(
    private val target: Any?,
    private val action: Int,
    private val payload: Any?,
    private val extra: Any?
) : View.OnClickListener {

    /**
     * Accepts a String payload before the action code and reorders the arguments for the primary
     * constructor.
     */
    constructor(target: Any?, payload: String, action: Int, extra: Any?) : this(target, action, payload, extra)

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val activity = target as CanaisActivity
                val filterName = payload as String
                val category = extra as ChannelCategory
                
                val user = FirebaseAuth.getInstance().currentUser
                if (user != null) {
                    // The channel list loads only after the data.adult_confirmed flag is written.
                    // A failed write shows a toast and loads nothing, and without a signed-in user
                    // nothing is written at all.
                    FirebaseFirestore.getInstance().collection("users").document(user.uid)
                        .update(mapOf("data.adult_confirmed" to true))
                        .addOnSuccessListener {
                            activity.loadAndDisplayChannelsInternal(filterName, category)
                        }
                        .addOnFailureListener {
                            Toast.makeText(activity, "Erro ao confirmar maioridade", Toast.LENGTH_SHORT).show()
                        }
                } else {
                    Toast.makeText(activity, "Não autenticado", Toast.LENGTH_SHORT).show()
                }
            }
            1 -> {
                // A null channel makes the click a no-op and leaves the dialog open.
                val channel = target as Canal?
                val activity = payload as ChannelAdminActivity
                val dialog = extra as AlertDialog

                if (channel != null) {
                    // Removes every entry that shares the id, not just the first, then saves the
                    // list before closing the dialog.
                    activity.channels.removeAll { it.id == channel.id }
                    activity.saveChannels()
                    dialog.dismiss()
                }
            }
            2 -> {
                val activity = target as DetalhesFilmeActivity
                val itemRef = extra as Ref.ObjectRef<*>
                val tmdbId = payload as String
                
                // The item is read from the shared holder at click time, so it reflects whatever
                // the screen stored there last.
                val item = itemRef.element as ContentItem
                val customView = activity.layoutInflater.inflate(R.layout.dialog_revisao_filme, null)
                val cbLink = customView.findViewById<MaterialCheckBox>(R.id.cb_link_error)
                val cbAudio = customView.findViewById<MaterialCheckBox>(R.id.cb_audio_error)
                val cbOther = customView.findViewById<MaterialCheckBox>(R.id.cb_other_error)
                val inputOther = customView.findViewById<TextInputEditText>(R.id.input_other_error)
                val btnCancel = customView.findViewById<MaterialButton>(R.id.btn_cancel_revisao)
                val btnSend = customView.findViewById<MaterialButton>(R.id.btn_send_revisao)

                val dialog = MaterialAlertDialogBuilder(activity)
                    .setView(customView)
                    .setCancelable(true)
                    .create()

                btnCancel.setOnClickListener { dialog.dismiss() }
                // Cancel only dismisses. Send does not dismiss here; it passes the three
                // checkboxes, the free-text field, tmdbId, the item and the dialog to
                // sendRevisionRequest.
                btnSend.setOnClickListener {
                    activity.sendRevisionRequest(inputOther, tmdbId, item, cbLink, cbAudio, cbOther, dialog)
                }
                dialog.show()
            }
            3 -> {
                val itemRef = target as Ref.ObjectRef<*>
                val activity = payload as DetalhesFilmeActivity
                val user = extra as FirebaseUser?
                
                var finalUrl = (itemRef.element as ContentItem).viewingLink
                Log.d("DetalhesFilmeLog", "PlayClick: viewingLink(original)=${finalUrl ?: "<null>"}")
                // A null or blank viewingLink is replaced by a URL built from the item's tmdbId
                // with an .mp4 suffix, and a non-blank link is used as is.
                if (finalUrl.isNullOrBlank()) {
                    finalUrl = "https://cdn.media.example/movie/${(itemRef.element as ContentItem).tmdbId}.mp4"
                }
                Log.d("DetalhesFilmeLog", "PlayClick: baseUrl escolhido=${finalUrl} tmdbId=${(itemRef.element as ContentItem).tmdbId}")
                
                val dialogHolder = MultiTypeHolder(activity, 23)
                // The loading dialog appears before the user lookup starts, and its holder is
                // passed to the handler.
                dialogHolder.showDialog("Carregando...")
                
                val playHandler = SnapshotHandler(TokenManager.getInstance(activity), activity, finalUrl, dialogHolder, itemRef, 1)
                
                // For a signed-in user, the Firestore user document is fetched, and both success
                // and failure go to the same handler. Without a user, the handler runs at once
                // with false and no lookup is made.
                if (user != null) {
                    FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
                        .addOnSuccessListener(SuccessListener(DispatchFunction(playHandler, 6), 23))
                        .addOnFailureListener(DispatchingFailureListener(playHandler, 2))
                } else {
                    playHandler.invoke(false)
                }
            }
            4 -> {
                val activity = target as FeedActivity
                val postButton = payload as MaterialButton
                val progressDialog = extra as AlertDialog
                // Missing input or null text gives an empty caption after trimming, and that empty
                // caption is still submitted.
                val caption = activity.captionInput?.text?.toString()?.trim().orEmpty()
                // Disabled to block a second submit; only onPosted turns it back on.
                postButton.isEnabled = false
                val repo = activity.repo
                // These activity fields are read once here, so the post uses the values present at
                // the moment of the click.
                val croppedImageUri = activity.croppedImageUri
                val mentionType = activity.mentionType
                val mentionId = activity.mentionId
                val mentionTitle = activity.mentionTitle
                val mentionPosterUrl = activity.mentionPosterUrl
                val mediaType = activity.mediaType
                // Switches to the UI thread before touching views. On success it toasts, dismisses
                // the progress dialog and finishes the activity. On failure it leaves the dialog
                // showing and only reports the message.
                val onPosted: (Boolean, String?) -> Unit = { success, msg ->
                    activity.runOnUiThread {
                        postButton.isEnabled = true
                        if (success) {
                            Toast.makeText(activity, "Publicado!", Toast.LENGTH_SHORT).show()
                            progressDialog.dismiss()
                            activity.finish()
                        } else {
                            Toast.makeText(activity, "Erro: $msg", Toast.LENGTH_LONG).show()
                        }
                    }
                }
                val user = repo.auth.currentUser
                if (user == null) {
                    // Reports the missing login through onPosted, the same path a failed post
                    // uses, which also re-enables the button.
                    onPosted(false, "Faça login")
                } else {
                    val uid = user.uid
                    // Falls back from the display name to the email, then to the literal "Admin".
                    val displayName = user.displayName ?: user.email ?: "Admin"
                    repo.ensureUserProfile(
                        uid,
                        displayName,
                        SubmitPostCallback(
                            mediaType,
                            croppedImageUri,
                            repo,
                            user,
                            mentionPosterUrl,
                            caption,
                            mentionType,
                            mentionId,
                            mentionTitle,
                            onPosted
                        )
                    )
                }
            }
            5 -> {
                val dialog = target as AlertDialog
                val activity = extra as InicioActivity
                val packageName = payload as String
                // The dialog closes before either launch attempt.
                dialog.dismiss()
                val uri = Uri.parse("market://details?id=$packageName")
                val fallbackUri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                // The market URI is pinned to the Play Store package. If no activity handles it,
                // startActivity throws ActivityNotFoundException, and the catch opens the same
                // listing as a web URL instead.
                try {
                    val it = Intent(Intent.ACTION_VIEW, uri)
                    it.setPackage("com.android.vending")
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(it)
                } catch (e: Exception) {
                    val it = Intent(Intent.ACTION_VIEW, fallbackUri)
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(it)
                }
            }
            6 -> {
                val etEmail = target as EditText
                val activity = payload as LoginActivity
                val statusView = extra as TextView
                // Trimmed and lowercased with Locale.ROOT so the address does not change with the
                // device language; for example, Turkish rules would turn "I" into a dotless "ı".
                val email = etEmail.text.toString().trim().lowercase(Locale.ROOT)
                if (email.isNotEmpty()) {
                    LoginActivity.sendPasswordReset(statusView, activity, email)
                } else {
                    // When the field is empty, a dialog asks for the address, and the typed value
                    // is trimmed and lowercased the same way before the reset is sent.
                    val container = EditText(activity)
                    container.hint = "Seu e-mail"
                    container.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

                    AlertDialog.Builder(activity)
                        .setTitle("Recuperar senha")
                        .setMessage("Informe o e-mail cadastrado para receber o link de redefinição.")
                        .setView(container)
                        .setPositiveButton("Enviar") { _, _ -> LoginActivity.sendPasswordReset(statusView, activity, container.text.toString().trim().lowercase(Locale.ROOT)) }
                        .setNegativeButton("Cancelar", null)
                        .show()
                }
            }
            7 -> {
                // The IntRef belongs to the player screen, so the current mode carries over
                // between clicks.
                val modeIndexRef = target as Ref.IntRef
                val activity = payload as PlayerChannelActivity
                val btnRatio = extra as ImageButton

                // Ciclo entre os 3 modos de alinhamento
                modeIndexRef.element = when (modeIndexRef.element) {
                    // FIT goes to FILL and FILL to ZOOM. Any other value, including ZOOM or a
                    // fixed-width or fixed-height mode, returns to FIT.
                    AspectRatioFrameLayout.RESIZE_MODE_FIT -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                    AspectRatioFrameLayout.RESIZE_MODE_FILL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                }

                val playerView = activity.playerView
                // The view is resized from the updated holder value, so the screen and the holder
                // stay in step.
                playerView.resizeMode = modeIndexRef.element
                
                // Atualiza a descrição do botão
                btnRatio.contentDescription = "Mudar para modo " + when(modeIndexRef.element) {
                    AspectRatioFrameLayout.RESIZE_MODE_FIT -> "Ajustar (Fit)"
                    AspectRatioFrameLayout.RESIZE_MODE_FILL -> "Preencher (Fill)"
                    AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> "Zoom"
                    else -> "Ajustar"
                }
            }
            8 -> {
                val sheet = target as CommentsSheet
                val captionEt = payload as EditText
                val btnSend = extra as MaterialButton
                // Signed-out users are sent to the login screen and nothing is posted.
                if (FirebaseAuth.getInstance().currentUser == null) {
                    sheet.startActivity(Intent(sheet.requireContext(), LoginActivity::class.java))
                    return
                }
                val text = captionEt.text?.toString()?.trim().orEmpty()
                // Blank text returns early and leaves the button enabled.
                if (text.isBlank()) return
                val type = sheet.title
                // Disabled until onSent runs, to block duplicate comments.
                btnSend.isEnabled = false
                val repo = sheet.repo
                val postId = sheet.postId
                val onSent: (Boolean, String?) -> Unit = { success, msg ->
                    sheet.activity?.runOnUiThread {
                        if (!sheet.isAdded) return@runOnUiThread
                        btnSend.isEnabled = true
                        if (success) {
                            captionEt.setText("")
                            Toast.makeText(sheet.requireContext(), "Comentário enviado", Toast.LENGTH_SHORT).show()
                            // After a success the input is cleared, and CommentSubmitCallback is
                            // run with true to carry on the post-send handling.
                            CommentSubmitCallback(btnSend, captionEt, sheet, type, 2).invoke(true, null)
                        } else {
                            Toast.makeText(sheet.requireContext(), "Erro: $msg", Toast.LENGTH_LONG).show()
                        }
                    }
                }
                val user = repo.auth.currentUser
                if (user == null) {
                    onSent(false, "Faça login")
                } else {
                    val uid = user.uid
                    // Falls back from the display name to the email, then to "Usuário".
                    val displayName = user.displayName ?: user.email ?: "Usuário"
                    repo.ensureUserProfile(uid, displayName, AddCommentCallback(user, text, type, repo, postId, onSent))
                }
            }
            9 -> {
                val holder = target as ContentViewHolder
                val parent = payload as View
                val activitySelector = extra as MediaListAdapter
                
                // Clicks on a holder with no bound item are ignored.
                val item = holder.item ?: return
                val context = parent.context
                
                Log.d("ContentItemAdapter", "Item clicado: title=${item.title}, type=${item.type}, tmdbId=${item.tmdbId}")
                
                // The adapter's callback fires before the select-mode check, so listeners are
                // notified even when no screen opens.
                activitySelector.onItemClick?.invoke(item)
                
                // A context that is not an Activity casts to null, so the select-mode check fails
                // and navigation goes ahead.
                val activity = context as? Activity
                if (activity?.intent?.getBooleanExtra("select_mode", false) == true) {
                    return
                }

                var intent: Intent? = null
                // "movie" opens the movie details screen, and "tv" opens the series details screen
                // tagged with content_type "series". Any other type, null included, is only logged
                // and nothing starts.
                when (item.type) {
                    "movie" -> {
                        Log.d("ContentItemAdapter", "Abrindo DetalhesFilmeActivity para tmdbId=${item.tmdbId}")
                        intent = Intent(context, DetalhesFilmeActivity::class.java)
                    }
                    "tv" -> {
                        Log.d("ContentItemAdapter", "Abrindo DetalhesSeriesActivity para tmdbId=${item.tmdbId}")
                        intent = Intent(context, DetalhesSeriesActivity::class.java)
                        intent.putExtra("content_type", "series")
                    }
                    else -> {
                        Log.w("ContentItemAdapter", "Tipo desconhecido: ${item.type}")
                    }
                }

                if (intent != null) {
                    // The whole item is attached as the "content_item" extra.
                    intent.putExtra("content_item", item)
                    context.startActivity(intent)
                }
            }
            else -> {
                val holder = target as PlayerViewHolder
                val post = payload as Post
                val btn = extra as MaterialButton
                val ctx = holder.itemView.context
                // Routes by the post's mention type. For movie and series, mentionId must parse as
                // an Int ("123" opens the screen; "abc" or null does nothing). Channels pass the
                // raw id string with the title and poster URL. Any other type, null included,
                // hides the mention button.
                when (post.mentionType) {
                    "movie" -> {
                        val id = post.mentionId?.toIntOrNull()
                        if (id != null) {
                            ctx.startActivity(Intent(ctx, DetalhesFilmeActivity::class.java).putExtra("content_type", "movie").putExtra("tmdbId", id))
                        }
                    }
                    "series" -> {
                        val id = post.mentionId?.toIntOrNull()
                        if (id != null) {
                            ctx.startActivity(Intent(ctx, DetalhesSeriesActivity::class.java).putExtra("content_type", "series").putExtra("tmdbId", id))
                        }
                    }
                    "channel" -> {
                        ctx.startActivity(Intent(ctx, DetalhesCanaisActivity::class.java).putExtra("channel_id", post.mentionId).putExtra("channel_title", post.mentionTitle).putExtra("channel_image_url", post.mentionPosterUrl))
                    }
                    else -> {
                        btn.visibility = View.GONE
                    }
                }
            }
        }
    }
}
