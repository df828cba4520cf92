/*
 * Routes clicks from many screens and adapters through one View.OnClickListener, where the integer
 * kind picks the action and two untyped arguments carry its inputs. Each branch casts arg1 and
 * arg2 to the types it expects, so whoever builds the listener must pair each kind with matching
 * arguments or the click throws ClassCastException. Some branches act directly: they open the Play
 * Store, change playback speed, resize mode or volume, expand or collapse comment replies, or
 * start a movie download. The rest forward the clicked item to a handler stored on an adapter. Any
 * kind outside 0 to 19 is handled as an admin-user click.
 */
package app.callbacks2

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import app.chat.AdminUser
import app.chat.ChatRoom
import app.downloads.ui.DownloadStore
import app.downloads.ui.EpisodeFilter
import app.downloads.ui.MediaListAdapter
import app.media.CatalogItem
import app.media.TokenManager
import app.ui2.CommentAdapter2
import app.ui2.CommentNode
import app.ui2.ContentAdapter
import app.ui2.ContentAdapter2
import app.ui2.ContentListAdapter
import app.ui2.FooterViewHolder
import app.ui2.PlayerViewHolder
import app.ui2.RepliesToggle
import app.view.MultiTypeHolder
import app.callbacks2.ActionTask as CreateCategoryCallback
import app.callbacks2.ContentCallback as HomeActivityCallback
import app.callbacks2.FilmesClickHandler as RelatedMovieClickHandler
import app.callbacks2.SeriesResultCallback as SeriesCategoryClickHandler
import androidx.appcompat.app.AlertDialog.Builder as g_2
import androidx.appcompat.app.AlertDialog as h_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.BlockedActivity
import com.valnoria.iptvmax.ChannelAdminActivity
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.ForceUpdateActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.LoginActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.downloads.DownloadsActivity
import com.valnoria.iptvmax.model.Canal
import com.valnoria.iptvmax.model.ContentItem
import kotlin.jvm.internal.Ref
import kotlin.math.abs

/**
 * kind picks the branch in onClick and fixes how arg1 and arg2 are read. Both are nullable only so
 * that one constructor fits every branch. Each branch except kind 9 casts them to non-null types,
 * so a null argument throws there.
 */
class ClickDispatcher(
    val kind: Int,
    val arg1: Any?,
    val arg2: Any?
) : View.OnClickListener {

    /**
     * Shortcut for the update screen: it fills kind 4 with the package name first and the activity
     * second, the order in which the kind 4 branch reads them.
     */
    constructor(activity: ForceUpdateActivity, pkg: String) : this(4, pkg, activity)

    override fun onClick(v: View) {

        when (kind) {

            /* 0 – BlockedActivity (btn_open_store) */
            0 -> {
                val pkg = arg1 as String
                val activity = arg2 as BlockedActivity

                val marketUri = Uri.parse("market://details?id=$pkg")
                val webUri = Uri.parse("https://play.google.com/store/apps/details?id=$pkg")

                Log.d("secureblocklogs", "BlockedActivity: btn_open_store clicked -> pkg=$pkg")

                // The market: link is tried first. If no app handles it, startActivity throws, and
                // the catch opens the same listing through its https URL instead.
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, marketUri))
                } catch (_: Exception) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, webUri))
                }
            }

            /* 1 – ChannelAdminActivity (campo streaming) */
            1 -> {
                val activity = arg1 as ChannelAdminActivity
                val container = arg2 as LinearLayout

                // Passing an empty string adds a blank stream row to the container given as arg2.
                activity.addStreamRow(container, "")
            }

            /* 2 – ChannelAdminActivity (adicionar categoria) */
            2 -> {
                val activity = arg1 as ChannelAdminActivity
                val adapter = arg2 as MediaListAdapter

                // The dialog gets null as its first argument and reports to an ActionTask of kind
                // 0 that holds both the activity and the adapter.
                activity.showCategoryDialog(
                    null,
                    CreateCategoryCallback(0, activity, adapter)
                )
            }

            /* 3 – DetalhesFilmeActivity – botão Assistir/Baixar */
            3 -> {
                // The movie arrives wrapped in a Ref.ObjectRef, so element is read at click time.
                // Every later callback reads it again, so a movie assigned after this listener was
                // built is still picked up.
                val movieCell = arg1 as Ref.ObjectRef<*>
                val activity = arg2 as DetalhesFilmeActivity

                val tmdb = (movieCell.element as ContentItem).tmdbId

// 1) Se já existe download concluído, vai pra tela de downloads
                val existing = DownloadStore.getAll(activity)
                    .firstOrNull { it.type == "movie" && it.tmdbId == tmdb && it.status == "success" && !it.localUri.isNullOrBlank() }

                // A finished download only counts if it is a movie with this tmdbId, has status
                // "success" and has a non-blank localUri. In that case no new download is started.
                if (existing != null && !existing.localUri.isNullOrBlank()) {
                    activity.startActivity(Intent(activity, DownloadsActivity::class.java))
                    return
                }

// 2) Se já está baixando, apenas informa e não mostra mais o spinner
                val active = DownloadStore.getAll(activity)
                    .firstOrNull { it.type == "movie" && it.tmdbId == tmdb && (it.status == "pending" || it.status == "running") }
                // A "pending" or "running" entry for the same movie only shows a toast. Returning
                // here leaves the button and spinner as they were, so a tap while a download is
                // queued starts nothing.
                if (active != null) {
                    Toast.makeText(activity, "Download já em andamento", Toast.LENGTH_SHORT).show()
                    return
                }

                // Mostrar spinner + desabilitar botão enquanto inicializa
                try {
                    // Any failure here is swallowed, so a layout without these views still reaches
                    // the URL request below.
                    val pb = activity.findViewById<com.google.android.material.progressindicator.CircularProgressIndicator>(R.id.downloadProgressBar)
                    val btn = activity.findViewById<Button>(R.id.btnAssistir)
                    btn.isEnabled = false
                    btn.text = "Preparando..."
                    pb.visibility = View.VISIBLE
                    pb.isIndeterminate = true
                } catch (_: Throwable) { }

                val user = FirebaseAuth.getInstance().currentUser
                // This path is used only when nobody is signed in and is built from the tmdbId
                // alone: tmdbId 550 gives "550/movie/550.mp4".
                val path = "$tmdb/movie/$tmdb.mp4"
                if (user != null) {
                    FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
                        .addOnSuccessListener { snap ->
                            val sp = snap.getString("storagePath")
                            // A signed-in user without a storagePath gets a toast and
                            // DownloadStarter.ready, and no URL is requested. Each failure path
                            // below also ends in DownloadStarter.ready with the same item.
                            if (sp.isNullOrBlank()) {
                                Toast.makeText(activity, "Conteúdo ausente no seu perfil. Contate o suporte.", Toast.LENGTH_LONG).show()
                                DownloadStarter.ready(activity, movieCell.element as ContentItem)
                            } else {
                                // A storagePath ending in "/" is treated as a folder, and the
                                // movie's relative path is appended: "users/abc/" with tmdbId 550
                                // becomes "users/abc/550/movie/550.mp4". Any other value is used
                                // unchanged as the full path.
                                val safePath = if (sp.endsWith("/")) "${sp}$tmdb/movie/$tmdb.mp4" else sp
                                Log.d("SignedUrlDebug", "Movie download: requesting signed for storagePath=$safePath")
                                // The success lambda hands the signed URL to
                                // DownloadStarter.startIfNeeded as a movie. The failure lambda
                                // shows its toast through runOnUiThread, so it lands on the main
                                // thread whichever thread calls it.
                                TokenManager.getInstance(activity).getSignedDownloadUrl(safePath,
                                    { url -> DownloadStarter.startIfNeeded(activity, url, tmdb, item = movieCell.element as ContentItem, isMovie = true) },
                                    { DownloadStarter.ready(activity, movieCell.element as ContentItem)
                                      activity.runOnUiThread { Toast.makeText(activity, "Falha ao obter URL do vídeo.", Toast.LENGTH_LONG).show() } })
                            }
                        }
                        .addOnFailureListener {
                            Toast.makeText(activity, "Falha ao obter dados do usuário.", Toast.LENGTH_LONG).show()
                            DownloadStarter.ready(activity, movieCell.element as ContentItem)
                        }
                } else {
                    // Without a user, a loading dialog covers the request. Both the success and
                    // the failure lambda dismiss it before doing anything else.
                    val loading = MultiTypeHolder(activity, 23)
                    loading.showDialog("Carregando...")
                    Log.d("SignedUrlDebug", "Movie download (no user): requesting signed for path=$path")
                    TokenManager.getInstance(activity).getSignedDownloadUrl(path,
                        { url ->
                            loading.dismissLoadingDialog()
                            DownloadStarter.startIfNeeded(activity, url, tmdb, item = movieCell.element as ContentItem, isMovie = true)
                        },
                        {
                            loading.dismissLoadingDialog()
                            activity.runOnUiThread { Toast.makeText(activity, "Falha ao obter URL do vídeo.", Toast.LENGTH_LONG).show() }
                            DownloadStarter.ready(activity, movieCell.element as ContentItem)
                        })
                }
            }

            /* 4 – ForceUpdateActivity (botão atualizar) */
            4 -> {
                val pkg = arg1 as String
                val activity = arg2 as ForceUpdateActivity

                val marketUri: Uri = Uri.parse("market://details?id=$pkg")
                val httpUri: Uri = Uri.parse("https://play.google.com/store/apps/details?id=$pkg")

                // Three tiers are tried in order: a market: intent pinned to the Play Store
                // package, then the same link for any app that handles market:, then the https
                // listing. resolveActivity picks the tier before starting, and the catch falls
                // back to the web listing if starting still throws.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, marketUri).apply {
                        // forçar o Google Play caso exista
                        setPackage("com.android.vending")
                        // Every intent in this branch carries FLAG_ACTIVITY_NEW_TASK, so the store
                        // opens in its own task.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    if (intent.resolveActivity(activity.packageManager) != null) {
                        activity.startActivity(intent)
                    } else {
                        val fallback = Intent(Intent.ACTION_VIEW, marketUri).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        if (fallback.resolveActivity(activity.packageManager) != null) {
                            activity.startActivity(fallback)
                        } else {
                            val web = Intent(Intent.ACTION_VIEW, httpUri).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            activity.startActivity(web)
                        }
                    }
                } catch (e: Exception) {
                    val web = Intent(Intent.ACTION_VIEW, httpUri).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    activity.startActivity(web)
                }
            }

            /* 5 – InicioActivity (dialog sair/cancelar) */
            5 -> {
                val dialog = arg1 as h_2
                val activity = arg2 as InicioActivity

                // The dialog is dismissed before finishAffinity, which finishes this activity and
                // those below it in the same task.
                dialog.dismiss()
                activity.finishAffinity() // fecha o app
            }

            /* 6 – PlayerExoActivity (speed popup) */
            6 -> {
                val activity = arg1 as PlayerExoActivity
                val txtSpeed = arg2 as TextView

                val speeds = floatArrayOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f)
                // Whole speeds are labelled without decimals and the rest with a comma: 1f gives
                // "1x" and 0.75f gives "0,75x". The 0.001 tolerance decides what counts as whole.
                val labels = speeds.map {
                    val i = it.toInt()
                    if (abs(it - i) < 0.001f) "${i}x" else "${it}x".replace('.', ',')
                }.toTypedArray()

                // A missing player, or any exception while reading it, counts as normal speed 1.
                val current = try {
                    activity.player?.playbackParameters?.speed ?: 1f
                } catch (_: Throwable) {
                    1f
                }

                // The current speed is matched to a list entry within 0.01. A speed not in the
                // list, such as 1.3, preselects the 1x entry at index 2.
                val indexSelected = speeds.indexOfFirst { abs(it - current) < 0.01f }
                    .takeIf { it >= 0 } ?: speeds.indexOfFirst { it == 1f }

                g_2(activity)
                    .setTitle("Velocidade de reprodução")
                    .setSingleChoiceItems(labels, indexSelected) { dialog, which ->
                        val selected = speeds[which]
                        // The label is rebuilt with the same formatting as the list, so 1.5 shows
                        // as "1,5x". If the player is null, only the label changes.
                        activity.player?.setPlaybackSpeed(selected)
                        val intVal = selected.toInt()
                        txtSpeed.text =
                            if (abs(selected - intVal) < 0.001f) "${intVal}x"
                            else "${selected}x".replace('.', ',')
                        dialog.dismiss()
                    }
                    .setNegativeButton("Cancelar", null)
                    .show()
            }

            /* 7 – PlayerExoActivity (AR / resize button) */
            7 -> {
                val resizeModeRef = arg1 as Ref.IntRef
                val playerView = arg2 as PlayerView

                // Ciclo: ZOOM -> FIT -> FILL -> ZOOM; qualquer outro modo vai para FILL
                val newMode = when (resizeModeRef.element) {
                    AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    AspectRatioFrameLayout.RESIZE_MODE_FIT -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                    AspectRatioFrameLayout.RESIZE_MODE_FILL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    else -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                }
                // The new mode goes into the shared IntRef as well as the view, so the next click
                // continues the cycle from it.
                resizeModeRef.element = newMode
                playerView.resizeMode = newMode
            }

            /* 8 – ProfileActivity (foto do usuário) */
            8 -> {
                val hasPhotoRef = arg1 as Ref.BooleanRef
                val activity = arg2 as ProfileActivity

                Log.d("ProfileActivity", "Abrindo dialog de opções da foto. hasProfilePhoto=${hasPhotoRef.element}")

                // The option list depends on whether a photo exists, read from the BooleanRef at
                // click time.
                val options = if (hasPhotoRef.element) {
                    arrayOf(
                        "Atualizar foto",
                        "Remover foto",
                        "Visualizar foto",
                        "Fechar"
                    )
                } else {
                    arrayOf(
                        "Atualizar foto",
                        "Fechar"
                    )
                }

                val builder = MaterialAlertDialogBuilder(activity, 0)
                    .setTitle("Opções da foto de perfil")
                builder.setIcon(R.drawable.ic_person)
                // Choices are matched by their label text rather than by position, because the
                // same action sits at different indexes in the two lists.
                builder.setItems(options) { dialogInterface, optionIndex ->
                    when (options[optionIndex]) {
                        "Atualizar foto" -> activity.pickImageLauncher.launch("image/*")
                        "Remover foto" -> activity.removeProfilePhotoStorageOnly()
                        "Visualizar foto" -> activity.openProfilePhotoViewer()
                        "Fechar" -> dialogInterface.dismiss()
                    }
                }
                builder.create()
                    .show()
            }

            /* 9 – SearchActivity (CTA 'Fazer pedido') */
            9 -> {
                // The user is fixed when the listener is created. A sign-in after that still leads
                // to LoginActivity until the listener is rebuilt.
                val currentUser = arg1 as FirebaseUser?
                val activity = arg2 as SearchActivity

                Log.d("SearchActivityLog", "CTA 'Fazer pedido' clicado")
                if (currentUser == null) {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                } else {
                    activity.startActivity(Intent(activity, MyOrdersActivity::class.java))
                }
            }

            /* 10 – EpisodeFilter (callback de três argumentos) */
            10 -> {
                @Suppress("UNCHECKED_CAST")
                val callback = arg1 as (Any?, Any?, Any?) -> Any?
                val filtered = arg2 as EpisodeFilter
                // The callback gets the filter's tmdbId, seriesTitle and posterPath in that order,
                // and its return value is discarded.
                callback.invoke(filtered.tmdbId, filtered.seriesTitle, filtered.posterPath)
            }

            /* 11 – ContentAdapter2 (Canal) */
            11 -> {
                val contentAdapter = arg1 as ContentAdapter2
                val canal = arg2 as Canal

                // Kinds 11, 12, 14, 15, 17, 18, 19 and the default branch all forward to a handler
                // stored on the adapter. Each cast fixes the handler type that kind expects, so an
                // adapter holding a different handler throws ClassCastException on click.
                val callback = contentAdapter.clickListener as ChannelAdminHandler

                callback.invoke(canal)
            }

            /* 12 – MediaListAdapter (ChatRoom) */
            12 -> {
                val adapter = arg1 as MediaListAdapter
                val room = arg2 as ChatRoom

                val callback = adapter.callbackHandler as ChatListCallback

                callback.invoke(room)
            }

            /* 13 – CommentAdapter2 (Ver respostas) */
            13 -> {
                val toggleHolder = arg1 as FooterViewHolder
                val adapter = arg2 as CommentAdapter2

                // -1 is the position a holder reports once it is no longer bound to the adapter,
                // and the click is ignored in that case.
                val pos = toggleHolder.bindingAdapterPosition
                if (pos == -1) return

                val items = adapter.items
                val expandedParents = adapter.expandedIds
                // The row at pos must be the RepliesToggle this footer shows. Its parentId links
                // it to its replies in repliesByParent and to expandedIds.
                val toggle = items[pos] as RepliesToggle
                val parentId = toggle.parentId

                if (toggle.expanded) {
                    // Fecha
                    toggle.expanded = false
                    expandedParents.remove(parentId)

                    // i stays at pos + 1 because removeAt shifts the next row into place, so the
                    // notified range starts just after the toggle. Example: a toggle at 4 with
                    // level-2 rows at 5 and 6 and a level-0 row at 7 removes two rows and notifies
                    // (5, 2).
                    var i = pos + 1
                    var removed = 0
                    while (i < items.size) {
                        val row = items[i]
                        val rowLevel = when (row) {
                            is CommentNode -> row.level
                            is RepliesToggle -> row.level
                        }
                        // Every row of level 1 or more directly after the toggle is treated as
                        // part of its reply block, nested toggles included.
                        if (rowLevel < 1) break // sai do bloco de respostas
                        items.removeAt(i)
                        removed++
                    }
                    if (removed > 0) adapter.notifyItemRangeRemoved(i, removed)
                    adapter.notifyItemChanged(pos) // atualiza label do toggle
                } else {
                    // Abre
                    toggle.expanded = true
                    expandedParents.add(parentId)
                    // The toggle is redrawn before the replies are inserted. Its position does not
                    // change, since replies go below it.
                    adapter.notifyItemChanged(pos) // atualiza label do toggle

                    // A parent with no recorded replies inserts nothing and sends no range
                    // notification, so only the toggle's state changes.
                    val replies = adapter.repliesByParent[parentId] ?: mutableListOf()
                    var insertAt = pos + 1
                    for (r in replies) {
                        // Replies are inserted in list order as level-2 rows, which the collapse
                        // branch removes again because their level is at least 1.
                        items.add(insertAt, CommentNode(r, level = 2))
                        insertAt++
                    }
                    // count is the number of rows added: three replies under a toggle at 4 give
                    // insertAt 8 and notify (5, 3).
                    val count = insertAt - (pos + 1)
                    if (count > 0) adapter.notifyItemRangeInserted(pos + 1, count)
                }
            }

            /* 14 – ContentAdapter (CatalogItem) */
            14 -> {
                val contentAdapter = arg1 as ContentAdapter
                val item = arg2 as CatalogItem

                val callback = contentAdapter.listener as HomeActivityCallback

                callback.invoke(item)
            }

            /* 15 – ContentAdapter2 */
            15 -> {
                val contentAdapter2 = arg1 as ContentAdapter2
                val contentItem = arg2 as ContentItem

                // A cast to a function type is only checked as Function1 at runtime, so a listener
                // expecting another parameter type fails only when it is invoked.
                @Suppress("UNCHECKED_CAST")
                val callback = contentAdapter2.clickListener as Function1<ContentItem, Unit>

                callback.invoke(contentItem)
            }

            /* 16 – PlayerViewHolder (volume/mute button) */
            16 -> {
                @Suppress("UNCHECKED_CAST")
                val playerRef = arg1 as Ref.ObjectRef<ExoPlayer?>
                val viewHolder = arg2 as PlayerViewHolder

                // A null player reads as volume 0, so the click takes the unmute path and only
                // swaps the icon.
                val volumeLevel: Float =
                    playerRef.element?.volume
                        ?: 0f

                // Volume toggles strictly between 0 and 1: any nonzero level, such as 0.4, is
                // muted on the next click rather than raised.
                if (volumeLevel == 0f) {
                    // Estava mudo -> liga som
                    playerRef.element?.let { media ->
                        media.volume = 1f
                    }
                    // previousButton carries the speaker icon, and the icon is set even when no
                    // player exists.
                    viewHolder.previousButton
                        .setImageResource(android.R.drawable.ic_lock_silent_mode_off)
                } else {
                    // Estava com som -> silencia
                    playerRef.element?.let { media ->
                        media.volume = 0f
                    }
                    viewHolder.previousButton
                        .setImageResource(android.R.drawable.ic_lock_silent_mode)
                }
            }

            /* 17 – ContentListAdapter */
            17 -> {
                val adapter = arg1 as ContentListAdapter
                val item = arg2 as ContentItem

                val handler = adapter.clickHandler as RelatedMovieClickHandler

                handler.invoke(item)
            }

            /* 18 – ContentListAdapter */
            18 -> {
                val adapter = arg1 as ContentListAdapter
                val item = arg2 as ContentItem

                val callback = adapter.clickHandler as SeriesCategoryClickHandler

                callback.invoke(item)
            }

            /* 19 – ContentAdapter (catalog item) */
            19 -> {
                val contentAdapter = arg1 as ContentAdapter
                val item = arg2 as ContentItem

                // This has the same unchecked Function1 cast as kind 15, applied to
                // ContentAdapter's listener instead of clickListener.
                @Suppress("UNCHECKED_CAST")
                val listener = contentAdapter.listener as Function1<ContentItem, Unit>

                listener.invoke(item)
            }

            /* demais – ContentAdapter2 (AdminUser) */
            else -> {
                val adapter = arg1 as ContentAdapter2
                val user = arg2 as AdminUser

                val handler = adapter.clickListener

                // Any kind outside 0 to 19 lands here and expects a ContentAdapter2 with an
                // AdminUser. The adapter's clickListener must be a UserAdminCallback.
                val callback = handler as UserAdminCallback
                callback.invoke(user)
            }
        }
    }
}
