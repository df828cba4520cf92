/*
 * Provides one dialog click listener class for several screens, with mode deciding how the three
 * untyped arguments are cast and what a click does. The modes cover renaming a chat room, showing
 * a rewarded ad for a content item and sending a password reset. They also cover searching movies
 * or series, choosing subtitles, managing the profile photo and setting a report's status.
 * Choosing the "resolvido" status builds a second dialog whose confirm button is another instance
 * of this class in mode 7, made through the secondary constructor. That mode joins the chosen
 * observations into one string and hands it to the stored callback.
 */
package app.callbacks2

import android.content.DialogInterface
import android.content.Intent
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import app.callbacks.CallbackDispatcher
import callbacks.ChatCallback as ActionCallback
import app.chat.ChatRoom
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.activity.ActivityCallback
import app.callbacks2.GroupedReport as ReportTarget
import app.chat.SuccessListener as TaskSuccessListener
import app.media.RewardedAdGate
import app.tasks2.ActivityTask
import androidx.media3.common.C
import com.valnoria.iptvmax.ChatListActivity
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.LoginActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.ReportsActivity
import com.valnoria.iptvmax.model.ContentItem
import java.net.URLEncoder
import kotlin.jvm.internal.Ref

/**
 * The meaning of each argument depends on the mode and is not checked, so a wrong pairing fails
 * with a ClassCastException at click time.
 */
class MultiDialogClickListener(
    private val secondArg: Any?,
    private val mode: Int,
    private val firstArg: Any?,
    private val thirdArg: Any?,
) : DialogInterface.OnClickListener {

    /**
     * Reorders its arguments so the final branch finds the RadioGroup in firstArg, the EditText in
     * secondArg and the callback in thirdArg; the value 7 matches no explicit branch.
     */
    constructor(rg: RadioGroup, input: EditText, callback: ActionCallback) : this(input, 7, rg, callback)

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                val inputTitle = secondArg as EditText
                val room = firstArg as ChatRoom
                val activity = thirdArg as ChatListActivity
                // A null text becomes an empty string, so empty input is ignored below.
                val newTitle = inputTitle.text?.toString()?.trim().orEmpty()
                // The update runs only for a non-blank title that differs from the current one;
                // for example "  Amigos " trims to "Amigos" and is skipped if the room already has
                // that title.
                if (!newTitle.isBlank() && newTitle != room.title) {
                    val callback = ChatListCallback(activity, 3)
                    // The dotted field path updates the nested title inside data without replacing
                    // the rest of that map.
                    activity.roomsStore.rooms.document(room.id)
                        .update(mapOf("data.title" to newTitle))
                        .addOnSuccessListener(TaskSuccessListener(CallbackDispatcher(callback, 21), 11))
                        .addOnFailureListener(DispatchingFailureListener(callback, 14))
                }
                // The dialog is dismissed whether or not an update was started.
                dialog.dismiss()
                return
            }
            1 -> {
                val activity = secondArg as DetalhesFilmeActivity
                val item = firstArg as ContentItem
                val type = thirdArg as String
                val gate = RewardedAdGate.getInstance(activity)
                // The dialog is dismissed right after the ad is requested, without waiting for its
                // outcome; the item and type travel with ActivityActionRunner.
                gate.showRewarded(
                    activity,
                    ActivityActionRunner(activity, 1, item, type),
                    ActivityCallback(activity, 2),
                )
                dialog.dismiss()
                return
            }
            2 -> {
                val emailInput = secondArg as EditText
                val tvStatus = firstArg as TextView
                val activity = thirdArg as LoginActivity
                // Passes the trimmed email; this branch does not dismiss the dialog itself.
                LoginActivity.sendPasswordReset(tvStatus, activity, emailInput.text.toString().trim())
                return
            }
            3 -> {
                val queryInput = secondArg as EditText
                val typeSpinner = firstArg as Spinner
                val activity = thirdArg as MyOrdersActivity
                val query = queryInput.text.toString().trim()
                // Only position 0 means movie; every other position searches series.
                val typeSelected = if (typeSpinner.selectedItemPosition == 0) "movie" else "tv"
                // An empty query returns before the progress indicator is shown, so nothing is
                // left visible.
                if (query.length == 0) {
                    return
                }
                activity.progress.visibility = View.VISIBLE
                // The query is URL-encoded as UTF-8, for example "O Poço" becomes "O+Po%C3%A7o";
                // both URLs are built and one is picked by type.
                val urlMovie =
                    "https://api.themoviedb.org/3/search/movie?api_key=YOUR_TMDB_API_KEY&language=pt-BR&query=" + URLEncoder.encode(query, "UTF-8")
                val urlTv =
                    "https://api.themoviedb.org/3/search/tv?api_key=YOUR_TMDB_API_KEY&language=pt-BR&query=" + URLEncoder.encode(query, "UTF-8")
                val url = if (typeSelected == "movie") urlMovie else urlTv
                // The request runs on a new thread, keeping network work off the main thread, and
                // ActivityTask receives the chosen type as well.
                Thread(ActivityTask(url, 11, activity, typeSelected)).start()
                return
            }
            4 -> {
                val player = secondArg as ExoPlayer
                val activity = firstArg as PlayerExoActivity
                val logTag = activity.logTag
                val subsLabels = thirdArg as ArrayList<String?>
                val selector = player
                val paramsBuilder = selector.trackSelectionParameters.buildUpon()
                // Item 0 is the off choice: it disables text tracks and stores the preference as
                // false.
                if (which == 0) {
                    paramsBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    activity.setSubsEnabledPref(false)
                    Log.d(logTag, "[subs] User disabled subtitles")
                } else {
                    // Other items index subsLabels directly, so the list must line up with the
                    // dialog items, for example which 2 reads subsLabels[2]; a null label still
                    // enables subtitles but sets no preferred language.
                    val language = subsLabels.get(which)
                    paramsBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    if (language != null) {
                        paramsBuilder.setPreferredTextLanguage(language)
                    }
                    activity.setSubsEnabledPref(true)
                    Log.d(logTag, "[subs] User selected subtitle: lang=" + language)
                }
                // The rebuilt parameters take effect only once assigned back to the player.
                selector.trackSelectionParameters = paramsBuilder.build()
                dialog.dismiss()
                return
            }
            5 -> {
                val actions = secondArg as Array<String>
                val hasPhoto = firstArg as Ref.BooleanRef
                val activity = thirdArg as ProfileActivity
                Log.d("ProfileActivity", "Opção selecionada no dialog: " + actions[which])
                // With a photo the items are pick, remove and view; without one only item 0, pick,
                // does anything.
                if (hasPhoto.element) {
                    when (which) {
                        0 -> {
                            // The chosen image comes back through the activity's result handling
                            // under REQUEST_IMAGE_PICK.
                            activity.startActivityForResult(
                                Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                                activity.REQUEST_IMAGE_PICK,
                            )
                            return
                        }
                        1 -> {
                            Log.d("ProfileActivity", "Usuário escolheu remover foto.")
                            // Returns silently when no user is signed in.
                            val firebaseUser = activity.auth.getCurrentUser()
                            if (firebaseUser != null) {
                                val userId = firebaseUser.getUid()
                                // onRemoved receives false if the user has changed, and it is also
                                // the failure handler of the token refresh.
                                val onRemoved = ActionCallback(activity, 9, firebaseUser, hasPhoto)
                                val currentUser = activity.auth.getCurrentUser()
                                // Only proceed when the signed-in user is still the same one
                                if (currentUser == null || currentUser.getUid() != userId) {
                                    onRemoved.invoke(false)
                                    return
                                }
                                // getIdToken(true) forces a fresh token; removal continues in the
                                // success handler with the captured userId.
                                currentUser.getIdToken(true)
                                    .addOnSuccessListener(ActivitySuccessForwarder(ActionCallback(onRemoved, 10, userId, activity), 14))
                                    .addOnFailureListener(DispatchingFailureListener(onRemoved, 12))
                                return
                            }
                            return
                        }
                        2 -> {
                            Log.d("ProfileActivity", "Usuário escolheu visualizar foto.")
                            val photoView = activity.layoutInflater.inflate(R.layout.dialog_view_photo, null as ViewGroup?)
                            val imageView = photoView.findViewById<ImageView>(R.id.iv_fullscreen_photo)
                            // Shows the drawable already loaded in the profile view instead of
                            // loading the photo again.
                            imageView.setImageDrawable((activity.binding.profileImage as ImageView).getDrawable())
                            AlertDialogBuilder(activity).setView(photoView).setPositiveButton("Fechar", DismissDialogListener(1)).show()
                            return
                        }
                        else -> return
                    }
                }
                if (which == 0) {
                    activity.startActivityForResult(
                        Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        activity.REQUEST_IMAGE_PICK,
                    )
                    return
                }
                return
            }
            6 -> {
                val statuses = secondArg as List<String>
                val activity = firstArg as ReportsActivity
                val report = thirdArg as ReportTarget
                // which indexes statuses, so the list order must match the dialog items; the
                // status dialog is closed before any follow-up dialog opens.
                val status = statuses.get(which)
                dialog.dismiss()
                // Only "resolvido" asks for an observation; any other status is written at once
                // with a null note.
                if (status == "resolvido") {
                    // The callback captures the report and the status and later receives the
                    // joined observation text.
                    val callback = ActionCallback(activity, report, status, 11)
                    // Movie reports get three standard observations, and any other media type gets
                    // four, adding the season one; the check ignores case, so "Movie" also counts.
                    val options =
                        if (report.mediaType.equals("movie", ignoreCase = true)) {
                            listOf(
                                "Filme removido por não ter sido encontrado",
                                "Não foram encontrados erros",
                                "Erro corrigido",
                            )
                        } else {
                            listOf(
                                "Episódio removido por não ter sido encontrado",
                                "Não foram encontrados erros",
                                "Erro corrigido",
                                "Temporada não disponível/indisponível",
                            )
                        }
                    val container = LinearLayout(activity)
                    // 1 is LinearLayout.VERTICAL; the padding values are in pixels.
                    container.setOrientation(1)
                    container.setPadding(48, 24, 48, 0)
                    val tvLabel = TextView(activity)
                    tvLabel.setText("Selecione uma observação padrão ou escreva a sua:")
                    tvLabel.setPadding(0, 0, 0, 16)
                    container.addView(tvLabel)
                    val rg = RadioGroup(activity)
                    rg.setOrientation(1)
                    for (option in options) {
                        val rb = RadioButton(activity)
                        rb.setText(option as CharSequence)
                        rg.addView(rb)
                    }
                    container.addView(rg)
                    val input = EditText(activity)
                    input.setHint("Observação (opcional)")
                    input.setMinLines(2)
                    input.setMaxLines(4)
                    container.addView(input)
                    AlertDialogBuilder(activity)
                        .setTitle("Observação de resolução")
                        .setView(container as View)
                        .setNegativeButton("Cancelar", null as DialogInterface.OnClickListener?)
                        .setPositiveButton("Confirmar", MultiDialogClickListener(rg, input, callback))
                        .show()
                    return
                }
                // Updates every id held by the grouped report with the new status and no note.
                activity.updateReports(report.ids, status, null as String?)
                return
            }
            else -> {
                // Joins the chosen standard observation and the free text, skipping empty parts
                val rg = firstArg as RadioGroup
                val input = secondArg as EditText
                val callback = thirdArg as ActionCallback
                // -1 means no radio button is checked, which gives an empty radio text.
                val checkedId = rg.getCheckedRadioButtonId()
                val radioText =
                    if (checkedId != -1) {
                        rg.findViewById<RadioButton>(checkedId)?.text?.toString()?.trim().orEmpty()
                    } else {
                        ""
                    }
                var inputText = input.text?.toString()?.trim()
                if (inputText == null) {
                    inputText = ""
                }
                // For example "Erro corrigido" plus "legenda ajustada" gives "Erro corrigido |
                // legenda ajustada"; one part alone has no separator, and with no parts the
                // callback receives an empty string.
                val obsArray = listOf(radioText, inputText)
                val nonBlank = ArrayList<String>()
                for (it in obsArray) {
                    if (((it as String).length) > 0) {
                        nonBlank.add(it)
                    }
                }
                callback.invoke(nonBlank.joinToString(" | "))
                dialog.dismiss()
                return
            }
        }
    }
}
