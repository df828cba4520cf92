/*
 * Routes a dialog button press to one of eleven numbered behaviours, or a fallback for any other
 * value, chosen by the integer action; target and payload are cast to whatever types that branch
 * expects. Most branches hand work to an activity, a repository collection or the auth instance
 * and attach success and failure callback objects, so results arrive after onClick has returned.
 * The fallback reuses or downloads an update APK. It keeps install state in shared preferences and
 * in UpdateInstaller's shared download flag and id, and it passes completion to a registered
 * receiver and a polling thread that share one AtomicBoolean.
 */
package app.callbacks2

import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.valnoria.iptvmax.ChannelAdminActivity
import com.valnoria.iptvmax.ChatListActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import com.valnoria.iptvmax.PairingAcceptActivity
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.ReferralActivity
import com.valnoria.iptvmax.UserAdminActivity
import com.valnoria.iptvmax.downloads.DownloadsActivity
import com.valnoria.iptvmax.model.CanalCategoria
import com.valnoria.iptvmax.model.Comment
import com.valnoria.iptvmax.model.Post
import app.chat.AdminUser
import app.chat.CommentDeleteFailureListener
import app.chat.PostDeleteCallback
import app.chat.PostDeleteFailureListener
import app.chat.SuccessListener
import app.downloads.ui.DownloadStore
import app.downloads.ui.EpisodeFilter
import app.downloads.ui.RoomCreatedCallback
import app.listeners.ClickListener
import app.media.DownloadCompleteReceiver
import app.media.DownloadProgressPoller
import app.media.InstallLaunchTask
import app.media.Manifest
import app.media.UpdateInstaller
import app.tasks3.DeferredTask
import app.ui2.CommentCallback
import app.ui2.CommentsSheet
import java.io.File
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each instance is bound to one action code; target and payload are untyped, so a mismatched
 * pairing of code and objects fails with ClassCastException at click time rather than at
 * construction.
 */
class DialogClickHandler2(val action: Int, val target: Any, val payload: Any) :
    DialogInterface.OnClickListener {

    /**
     * The which argument is not read, so every branch behaves the same whichever dialog button was
     * pressed.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                val activity = target as ChannelAdminActivity
                val category = payload as CanalCategoria
                // removeAll with equality drops every category equal to the chosen one, duplicates
                // included, and the save starts only after the list has changed, with ReloadTask
                // as its completion object.
                activity.categories.removeAll { it == category }
                activity.saveCategories(ReloadTask(activity, 0))
            }
            1 -> {
                val editText = target as EditText
                val activity = payload as ChatListActivity
                val name = editText.text?.toString()?.trim() ?: ""
                // Without a signed-in user the branch returns here, before the dismiss call at its
                // end.
                val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
                // A blank or whitespace-only name creates nothing but still dismisses the dialog.
                if (!name.isBlank()) {
                    val repo = activity.roomsStore
                    val callback = ChannelCallback(activity, 2)
                    Log.d(repo.tag, "createRoom: title=$name createdBy=$uid")
                    // lastMessage, lastMessageAt and photoUrl start as explicit nulls, so those
                    // keys are present in the stored map from creation.
                    val room = hashMapOf(
                        "title" to name,
                        "createdBy" to uid,
                        "createdAt" to Timestamp.now(),
                        "lastMessage" to null,
                        "lastMessageAt" to null,
                        "photoUrl" to null
                    )
                    // The room fields are nested under a single data key rather than placed at the
                    // top level of the added record.
                    repo.rooms.add(hashMapOf("data" to room))
                        .addOnSuccessListener(RoomCreatedCallback(4, repo, callback))
                        .addOnFailureListener(RepositoryFailureListener(13, repo, callback))
                }
                dialog.dismiss()
            }
            2 -> {
                val post = target as Post
                val activity = payload as FeedActivity
                // A video post's media is its videoUrl; any other media type, including null,
                // falls back to imageUrl. Lowercasing with Locale.ROOT makes "VIDEO" match
                // regardless of the device locale.
                val videoUri = if (post.mediaType?.lowercase(Locale.ROOT) == "video") post.videoUrl else post.imageUrl
                val repo = activity.repo
                val postId = post.id
                val callback = ActionCallback(activity, 0)
                // Auth is checked first: a signed-out user gets the callback with false and a
                // message, and nothing is deleted.
                if (repo.auth.currentUser == null) {
                    callback.invoke(false, "Fa\u00e7a login")
                } else if (videoUri != null && !videoUri.isBlank()) {
                    // Media stored remotely has to be removed off the main thread
                    Thread(DeferredTask(repo, postId, videoUri, callback, 9)).start()
                } else {
                    // With no media URL only the post document is deleted, and the outcome reaches
                    // the callback through the two listeners.
                    repo.posts.document(postId).delete()
                        .addOnSuccessListener(PostDeleteCallback(callback, 0))
                        .addOnFailureListener(PostDeleteFailureListener(callback, 0))
                }
                dialog.dismiss()
            }
            3 -> {
                // The cast is unchecked; a LinkedHashSet keeps insertion order, so one
                // notification goes out per distinct pair in the order the pairs were added.
                val entries = target as LinkedHashSet<Pair<String, Int>>
                val activity = payload as ManageOrdersActivity
                // sendOrderNotification takes the Int value first and the user id second, the
                // reverse of the pair's order.
                entries.forEach { (userId, value) -> activity.sendOrderNotification(value, userId) }
            }
            4 -> {
                val editText = target as EditText
                val activity = payload as PairingAcceptActivity
                // The input is trimmed and upper-cased with Locale.ROOT before the check, so "
                // ab12 " becomes "AB12" and meets the four-character minimum.
                val enteredToken: String? = editText.text?.toString()?.let { it.trim().uppercase(Locale.ROOT) }
                if (enteredToken == null || enteredToken.isBlank() || enteredToken.length < 4) {
                    Toast.makeText(activity, "C\u00f3digo inv\u00e1lido", Toast.LENGTH_LONG).show()
                    // An empty or too-short code closes the whole activity, not just the dialog.
                    activity.finish()
                } else {
                    // The dialog is gone before confirmCode runs.
                    dialog.dismiss()
                    activity.confirmCode(enteredToken)
                }
            }
            5 -> {
                val activity = target as PairingAcceptActivity
                // Unlike branch 4, this code is used exactly as given, with no trimming or length
                // check.
                val code = payload as String
                dialog.dismiss()
                activity.confirmCode(code)
            }
            6 -> {
                val preferences = target as SharedPreferences
                val activity = payload as ProfileActivity
                // apply saves in the background, so the referral screen starts without waiting for
                // the write to finish.
                preferences.edit().putBoolean("policyAccepted", true).apply()
                activity.startActivity(Intent(activity, ReferralActivity::class.java))
            }
            7 -> {
                val activity = target as UserAdminActivity
                val adminUser = payload as AdminUser
                val user = FirebaseAuth.getInstance().currentUser
                if (user == null) {
                    Toast.makeText(activity, "Admin n\u00e3o autenticado", Toast.LENGTH_SHORT).show()
                } else {
                    // Loading is shown before the token request; getIdToken(true) forces a fresh
                    // token from the server instead of a cached one.
                    activity.setLoading(true)
                    user.getIdToken(true)
                        .addOnSuccessListener(SuccessListener(AdminTokenCallback(activity, adminUser, 1), 1))
                        .addOnFailureListener(TaskFailureListener2(activity, 2))
                }
            }
            8 -> {
                val email = target as String
                val activity = payload as UserAdminActivity
                // The reset email goes to the address passed as target, and success or failure is
                // reported only through the listeners.
                FirebaseAuth.getInstance().sendPasswordResetEmail(email)
                    .addOnSuccessListener(ErrorHandler(activity, 5))
                    .addOnFailureListener(TaskFailureListener2(activity, 1))
            }
            9 -> {
                val context = target as Context
                val callback = payload as EpisodeFilter
                // With the as? cast, a context that is not a DownloadsActivity deletes nothing,
                // but the dialog is still dismissed.
                val activity = context as? DownloadsActivity
                activity?.let {
                    // Only items of type "episode" whose tmdbId equals the filter's are selected.
                    val seasonEpisodes = DownloadStore.getAll(it).filter { item ->
                        item.type == "episode" && item.tmdbId == callback.tmdbId
                    }
                    seasonEpisodes.forEach { item ->
                        item.localUri?.let { uri ->
                            try {
                                // Any error while parsing the URI or deleting the file is
                                // swallowed, so the store entry below is still removed.
                                val path = Uri.parse(uri).path.orEmpty()
                                val file = File(path)
                                if (file.exists()) { file.delete() }
                            } catch (ignored: Throwable) {}
                        }
                        // The store entry is removed whether or not a file was deleted, including
                        // when localUri is null.
                        DownloadStore.remove(it, item.id)
                    }
                    Toast.makeText(it, "Epis\u00f3dios da s\u00e9rie exclu\u00eddos", Toast.LENGTH_SHORT).show()
                    // reload runs once, after all matching entries are gone.
                    it.reload()
                }
                dialog.dismiss()
            }
            10 -> {
                val sheet = target as CommentsSheet
                val comment = payload as Comment
                val repo = sheet.repo
                val postId = sheet.postId
                val commentId = comment.id
                val callback = CommentCallback(sheet, 1)
                // The reply query is scoped to the comments subcollection of the sheet's current
                // post.
                val comments = repo.posts.document(postId).collection("comments")
                // Replies are looked up first so they can be removed together with the comment
                comments.whereEqualTo("data.parentId", commentId).get()
                    .addOnSuccessListener(DeleteRepliesCallback(repo, comments, commentId, postId, callback))
                    .addOnFailureListener(CommentDeleteFailureListener(callback, 1))
                // The dialog closes without waiting for the query; the deletion work continues in
                // the listeners.
                dialog.dismiss()
            }
            else -> {
                // Any action value outside 0 to 10 lands here, so this branch also catches codes
                // that have no branch of their own.
                val activity = target as InicioActivity
                val manifest = payload as Manifest
                dialog.dismiss()
                val url = manifest.url
                val versionCode = manifest.versionCode
                Log.d("UpdateLogs", "downloadAndInstall: start url=${url}")
                // From API 26 the user must allow this app to install packages; without that, the
                // dialog offers a route to settings through ClickListener and no download starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
                    Log.w("UpdateLogs", "downloadAndInstall: missing REQUEST_INSTALL_PACKAGES permission")
                    AlertDialog.Builder(activity)
                        .setTitle("Permiss\u00e3o necess\u00e1ria")
                        .setMessage("Para atualizar por fora da Play Store, permita que o CinePlay instale apps.")
                        .setPositiveButton("Abrir configura\u00e7\u00f5es", ClickListener(activity, 5))
                        .setNegativeButton("Cancelar", null)
                        .show()
                    return
                }
                // The app-specific external Downloads folder and this file name match the download
                // destination below, so a later call finds the file that an earlier download
                // wrote.
                val downloadDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                val apkFile = File(downloadDir, "cineplay_update.apk")
                // Files of 1,000,000 bytes or less are not considered for reuse; for example, a
                // 400 KB file falls to the log-only path and is not deleted here.
                if (apkFile.exists() && apkFile.length() > 1_000_000L) {
                    val prefs = activity.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE)
                    val lastVersion = prefs.getInt("last_apk_versionCode", -1)
                    val lastUrl = prefs.getString("last_apk_url", null)
                    Log.d("UpdateLogs", "existing: found file size=${apkFile.length()} lastVersion=$lastVersion expected=$versionCode lastUrl=$lastUrl expectedUrl=$url")
                    // Reuse requires both the stored versionCode and the stored URL to equal the
                    // manifest's; a mismatch in either deletes the file so a fresh download
                    // replaces it.
                    if (lastVersion == versionCode && lastUrl == url) {
                        try {
                            // The file is shared through a content URI from the app's FileProvider
                            // authority, the package name plus ".fileprovider", because the
                            // installer is handed a URI rather than a raw path.
                            val apkUri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", apkFile)
                            val size = apkFile.length()
                            Log.d("UpdateLogs", "downloadAndInstall: existing APK found, reusing uri=$apkUri size=$size")
                            // pending_apk_uri is recorded, and the version and URL are written
                            // again, before the notification and the install launch.
                            prefs.edit().putString("pending_apk_uri", apkUri.toString()).putInt("last_apk_versionCode", versionCode).putString("last_apk_url", url).apply()
                            UpdateInstaller.showInstallNotification(activity, apkUri)
                            // The install launch is posted to the main looper instead of running
                            // inline.
                            Handler(activity.mainLooper).post(InstallLaunchTask(activity, apkUri))
                            return
                        } catch (error: Exception) {
                            // If building the URI fails, control falls through to a new download.
                            Log.e("UpdateLogs", "downloadAndInstall: existing APK reuse failed, will download again", error)
                        }
                    } else {
                        Log.w("UpdateLogs", "existing: metadata mismatch (haveVer=$lastVersion wantVer=$versionCode, haveUrl=$lastUrl matches=${lastUrl == url}). Deleting old APK and downloading new.")
                        try { apkFile.delete() } catch (e: Exception) { Log.e("UpdateLogs", "existing: delete old APK failed", e) }
                    }
                } else {
                    Log.d("UpdateLogs", "downloadAndInstall: no existing APK to reuse (exists=${apkFile.exists()} size=${apkFile.length()})")
                }
                // compareAndSet claims the shared flag atomically, so only one caller can move it
                // from false to true; a second tap during a download only shows a toast. Nothing
                // in this branch clears the flag.
                if (!UpdateInstaller.downloadActive.compareAndSet(false, true)) {
                    Log.w("UpdateLogs", "downloadAndInstall: download already in progress id=${UpdateInstaller.activeDownloadId}")
                    Toast.makeText(activity, "J\u00e1 existe um download em andamento", Toast.LENGTH_SHORT).show()
                    return
                }
                val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val request = DownloadManager.Request(Uri.parse(url))
                    .setTitle("Baixando atualiza\u00e7\u00e3o do CinePlay")
                    .setDescription("Aguarde o download do APK...")
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setVisibleInDownloadsUi(true)
                    .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "cineplay_update.apk")
                // enqueue returns the id that the receiver and the poller use to recognise this
                // download, and the id is stored for the in-progress log above.
                val downloadId = downloadManager.enqueue(request)
                UpdateInstaller.activeDownloadId = downloadId
                Log.d("UpdateLogs", "downloadAndInstall: enqueued id=$downloadId")
                // The receiver is registered on the application context, so its registration is
                // not tied to this activity's lifecycle.
                val appContext = activity.applicationContext
                // One AtomicBoolean instance is given to both the receiver and the poller thread,
                // so each can see when the other has marked the download complete.
                val completedFlag = AtomicBoolean(false)
                val completeFilter = IntentFilter("android.intent.action.DOWNLOAD_COMPLETE")
                val receiver = DownloadCompleteReceiver(downloadId, appContext, downloadManager, completedFlag, activity, versionCode, url)
                // Exported: DOWNLOAD_COMPLETE is sent by the system downloads provider
                ContextCompat.registerReceiver(appContext, receiver, completeFilter, ContextCompat.RECEIVER_EXPORTED)
                Log.d("UpdateLogs", "downloadAndInstall: receiver registered for ACTION_DOWNLOAD_COMPLETE")
                Toast.makeText(activity, "Baixando atualiza\u00e7\u00e3o...", Toast.LENGTH_SHORT).show()
                // Progress is polled on a separate thread using the same id, version and URL that
                // the receiver was given.
                Thread(DownloadProgressPoller(completedFlag, downloadId, downloadManager, activity, versionCode, url)).start()
            }
        }
    }
}
