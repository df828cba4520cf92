/*
 * Routes one View click to one of five behaviours picked by mode, casting the five untyped
 * constructor slots to what that mode needs. Mode 0 disables the favorite view and reads the
 * user's Firestore document for a favorite callback. Mode 1 clears saved playback progress and
 * restarts from zero, and mode 2 runs a search from the form fields. Mode 3 saves an edited
 * comment, and any other mode updates a download button before invoking the supplied download
 * action. The slot order a caller passes must match the chosen branch's casts exactly.
 */
package app.callbacks2

import android.app.Dialog
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner

import app.ui2.CommentCallback
import app.ui2.CommentsSheet
import app.ui2.EpisodeViewHolder2 as DownloadButtonHolder
import app.callbacks2.EpisodeInfo as DownloadEntry
import app.callbacks2.FavoriteStateCallback as UserDocumentCallback
import app.chat.SuccessListener as SuccessListenerAdapter
import app.callbacks2.SuccessDispatcher2 as SuccessCallbackListener
import app.callbacks2.DispatchingFailureListener as FailureListenerAdapter
import androidx.appcompat.app.AlertDialog
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref
import com.valnoria.iptvmax.model.ContentItem
import app.ui2.DownloadState

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.model.Comment

/**
 * Nothing checks the slots when the listener is built, so a wrong object for the chosen mode fails
 * with a ClassCastException only when the view is clicked.
 */
class ActionClickListener(
    val primary: Any,
    val secondary: Any,
    val tertiary: Any,
    val quaternary: Any,
    val quinary: Any,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val activity = primary as DetalhesFilmeActivity
                val db = secondary as FirebaseFirestore
                val user = tertiary as FirebaseUser
                val isAdmin = quaternary as Ref.ObjectRef<ContentItem>
                val openItem = quinary as ImageView
                // Disabled before the asynchronous read starts, and nothing in this branch turns
                // it back on.
                activity.binding.favoriteView.isEnabled = false
                val onUserDocument = UserDocumentCallback(isAdmin, activity, user, openItem, db)
                // The document id is the signed-in user's uid, and only success gets a listener
                // here, so a failed read runs no handler from this class.
                db.collection("users").document(user.uid).get()
                    .addOnSuccessListener(SuccessListenerAdapter(onUserDocument, 28))
            }
            1 -> {
                val urlSalva = primary as String
                val prefs = secondary as SharedPreferences
                val playerActivity = tertiary as PlayerExoActivity
                val exoPlayer = quaternary as ExoPlayer
                val dialogExib = quinary as Dialog

                // The key comes from the URL via progressKey, so removing it drops the saved
                // position stored under that key.
                val chave = PlayerExoActivity.progressKey(urlSalva)
                Log.d("PlayerExoProgress", "Usuário escolheu INICIAR DO ZERO. Limpando progresso da URL: $urlSalva")
                prefs.edit().remove(chave).apply()
                
                exoPlayer.seekTo(0L)
                exoPlayer.setPlayWhenReady(true)
                // Set before continuePlayback runs, so that call already sees the flag as true,
                // after the seek to 0 has been queued.
                playerActivity.progressChoiceMade = true
                playerActivity.continuePlayback()
                dialogExib.dismiss()
            }
            2 -> {
                val searchActivity = primary as SearchActivity
                val queryInput = secondary as EditText
                val spinnerMediaType = tertiary as Spinner
                val spinnerCategory = quaternary as Spinner
                val buttonSearch = quinary as Button

                // normalizeQuery also receives null text. An empty result takes the recents
                // branch, and null spinner selections become empty strings.
                val query = SearchActivity.normalizeQuery(queryInput.text?.toString())
                val currentList = searchActivity.results
                val filterType = spinnerMediaType.selectedItem?.toString().orEmpty()
                val category = spinnerCategory.selectedItem?.toString().orEmpty()

                Log.d("SearchActivity", "Busca executada | query='${query}', tipo='${filterType}', categoria='${category}'")

                // All four controls are locked during a search, and the empty-query branch unlocks
                // them straight away because it starts no fetch.
                searchActivity.binding.progressBar.visibility = android.view.View.VISIBLE
                queryInput.isEnabled = false
                buttonSearch.isEnabled = false
                spinnerMediaType.isEnabled = false
                spinnerCategory.isEnabled = false

                if (query.isEmpty()) {
                    val recentesAtualizadas = searchActivity.loadRecents()
                    searchActivity.updateEmptyState(recentesAtualizadas)

                    searchActivity.results = emptyList()
                    searchActivity.localResults = emptyList()
                    searchActivity.adapter.setItems(searchActivity.localResults)
                    searchActivity.binding.progressBar.visibility = android.view.View.GONE

                    queryInput.isEnabled = true
                    buttonSearch.isEnabled = true
                    spinnerMediaType.isEnabled = true
                    spinnerCategory.isEnabled = true
                } else {
                    searchActivity.binding.emptyText.visibility = android.view.View.GONE
                    searchActivity.binding.recentList.visibility = android.view.View.GONE
                    searchActivity.binding.recentTitle.visibility = android.view.View.GONE

                    // PagingScrollListener mode 1 reads these fields, so resetting currentPage to
                    // 0 makes its later paging continue this query rather than the previous one.
                    searchActivity.currentQuery = query
                    searchActivity.currentType = filterType
                    searchActivity.currentCategory = category
                    searchActivity.currentPage = 0

                    // The lists are emptied first so the first page is not merged onto the old
                    // results. The controls stay disabled here and are passed, still disabled, to
                    // the fetch callback.
                    searchActivity.results = emptyList()
                    searchActivity.localResults = emptyList()
                    searchActivity.fetchPage(searchActivity.currentPage, ContentUpdateFunction(searchActivity, queryInput, buttonSearch, spinnerMediaType, spinnerCategory, 0)::invoke)
                }
            }
            3 -> {
                val editTextComment = primary as TextInputEditText
                val inputLayoutComment = secondary as TextInputLayout
                val commentsSheet = tertiary as CommentsSheet
                val comment = quaternary as Comment
                val dialog = quinary as AlertDialog
                // Null text becomes an empty string and whitespace is trimmed, so input of only
                // spaces sets the error and leaves the dialog open.
                val texto = editTextComment.text?.toString()?.trim() ?: ""
                if (texto.isBlank()) {
                    inputLayoutComment.error = "O comentário não pode estar vazio"
                } else {
                    inputLayoutComment.isErrorEnabled = false
                    val repo = commentsSheet.repo
                    val postId = commentsSheet.postId
                    val commentId = comment.id
                    val onResult = CommentCallback(commentsSheet, 0)
                    // Without a signed-in user, the callback gets false and a login message, and
                    // no write is made.
                    if (repo.auth.currentUser == null) {
                        onResult.invoke(false, "Faça login")
                    } else {
                        // Dotted paths make Firestore change only these keys inside data and leave
                        // the comment's other fields alone. updatedAt takes the server's clock,
                        // and success and failure both reach onResult.
                        repo.posts.document(postId).collection("comments").document(commentId)
                            .update(
                                mapOf(
                                    "data.text" to texto,
                                    "data.edited" to true,
                                    "data.updatedAt" to FieldValue.serverTimestamp()
                                )
                            )
                            .addOnSuccessListener(SuccessCallbackListener(app.callbacks.CallbackDispatcher(onResult, 27), 27))
                            .addOnFailureListener(FailureListenerAdapter(onResult, 20))
                    }
                    // Closes as soon as the update is started, before its result arrives, and also
                    // on the not-signed-in path.
                    dialog.dismiss()
                }
            }
            else -> {
                val getDownloadState = primary as (Any?) -> Any?
                val item = secondary as DownloadEntry
                val isInVidas = tertiary as (Any?) -> Any?
                val buttonBinding = quaternary as DownloadButtonHolder
                val onDownloadClick = quinary as (Any?) -> Any?
                
                val state = getDownloadState.invoke(item) as DownloadState?
                val isDownloaded = isInVidas.invoke(item) as Boolean
                // A null state makes both comparisons false, so an item with no recorded download
                // counts as not running.
                val isRunningOrPending = state?.status == "running" || state?.status == "pending"

                // For example, with the item not downloaded and the state null, the button gets
                // the download icon, becomes disabled at 0.7 alpha and shows an indeterminate
                // progress bar. A downloaded item or a "pending" status leaves the button
                // unchanged.
                if (!isDownloaded && !isRunningOrPending) {
                    val indicator = buttonBinding.downloadButton
                    val progress = buttonBinding.progressIndicator
                    indicator.setIconResource(android.R.drawable.stat_sys_download)
                    indicator.isEnabled = false
                    indicator.alpha = 0.7f
                    progress?.visibility = android.view.View.VISIBLE
                    progress?.isIndeterminate = true
                }
                
                // Called in every case, after any visual change, so the action itself handles
                // items that are already downloaded or running.
                onDownloadClick.invoke(item)
            }
        }
    }
}
