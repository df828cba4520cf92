/*
 * Finishes one of twenty asynchronous continuations for several screens, picked by the integer
 * selector. Inputs include Firestore snapshots, ID-token results, upload URIs, genre maps and
 * refreshed download URLs. The three constructors fill the same four slots (kind, target, label,
 * extra) in different parameter orders. invoke casts those slots, and its own argument, to the
 * types that kind's branch expects. A slot of the wrong type throws ClassCastException. invoke
 * returns Unit in every branch; results leave through other callbacks, view updates, Firestore or
 * Storage writes, or work started on new threads.
 */
package callbacks

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Spinner
import android.widget.Toast

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.google.firebase.storage.FirebaseStorage
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.ChatRoomActivity
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.LoginActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.ReportsActivity
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.downloads.DownloadsActivity
import com.valnoria.iptvmax.downloads.DownloadsSeriesDetailActivity
import com.valnoria.iptvmax.model.ChannelCategory
import com.valnoria.iptvmax.model.Comment

import java.io.File
import java.util.LinkedHashSet
import java.util.UUID

import kotlin.jvm.internal.Ref

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.CallbackDispatcher
import app.callbacks2.CommentSubmitCallback as CompletionCallback
import app.callbacks2.DialogClickHandler2
import app.callbacks2.FeedUpdateCallback
import app.callbacks2.LoginFailureListener
import app.callbacks2.OrderResultHandler
import app.callbacks2.OrdersFailureHandler
import app.callbacks2.SuccessHandler
import app.chat.SuccessListener as OnSuccessAdapter
import app.chat.SuccessListener as TaskSuccessAdapter
import dialogs.LoadingDialog
import genres.GenreRepository
import items.OrderItem
import items.status
import app.ui2.LogoLabelViewHolder
import app.callbacks2.GroupedReport as ReportItem
import network.RequestRunnable
import app.chat.ChatRepository
import repository.PostRepository
import repository.UpdateFailureListener
import runnables.UiRunnable
import storage.SignedUrlClient
import threads.CallbackRunnable
import app.downloads.ui.DownloadItem
import com.google.android.material.snackbar.Snackbar
import com.valnoria.iptvmax.model.ContentItem
import work.FileDownloadRunnable
import work.TaskCallback

/**
 * Callbacks used by several screens. Each instance handles one kind of
 * continuation, selected by [kind].
 */
class ChatCallback : (Any?) -> Any? {
    /**
     * Values 0 to 19 each have their own branch in invoke. Any other value, negative ones
     * included, falls to the last branch, which downloads a logo image.
     */
    val kind: Int
    /**
     * target, label and extra have no fixed meaning; each branch decides what they hold. For
     * example, kind 3 keeps its result callback in target and the activity in extra, while kind 5
     * keeps the activity in label.
     */
    val target: Any?
    val extra: Any?
    val label: Any?

    constructor(activity: AppCompatActivity, extra: Any?, label: String?, kind: Int) {
        // The slots are assigned as given, with no check that they match the types the chosen kind
        // will cast them to.
        this.kind = kind
        this.target = activity
        this.extra = extra
        this.label = label
    }

    /**
     * Same four slots as the other constructors, but with kind second. Callers must follow this
     * order, or label and extra end up swapped.
     */
    constructor(target: Any?, kind: Int, label: Any?, extra: Any?) {
        this.kind = kind
        this.target = target
        this.label = label
        this.extra = extra
    }

    /**
     * Here label comes before kind. Each constructor stores the same four fields, so only the
     * argument order differs.
     */
    constructor(target: Any?, label: String?, kind: Int, extra: Any?) {
        this.kind = kind
        this.label = label
        this.target = target
        this.extra = extra
    }

    /**
     * Casts to function types and to generic maps or lists can't be checked at runtime, so a wrong
     * element type only fails later, where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {
        // Each branch first casts the slots it needs, then reads input as the result of the task
        // that invoked this callback.
        when (kind) {
            0 -> {
                val activity = target as CanaisActivity
                val categoryName = label as String
                val category = extra as ChannelCategory
                // The confirmation is stored on the activity before the overlay is hidden. The
                // code below then shows the category that the gate was guarding.
                activity.adultConfirmed = true
                Log.d("CanaisActivityLog", "adult gate: confirmation saved, hiding overlay")
                activity.binding.linearLayoutAdultGate.visibility = View.GONE
                activity.selectedCategory = categoryName
                // query is set to the category id, not to text typed by the user, because the
                // filter on the next line compares it with each channel's categoryId.
                activity.query = category.id
                // channels becomes a new list holding only the channels of the confirmed category;
                // it is empty when none match. applyFilters then runs on that list.
                activity.channels = activity.allCanais.filter { it.categoryId == activity.query }
                activity.applyFilters()
            }
            1 -> {
                val userId = label as String
                val activity = target as ChatRoomActivity
                val callback = extra as (Any?) -> Any?
                val doc = input as DocumentSnapshot
                // The user name sits in the nested "data" map. The code tries "nome" first, then
                // "name", and falls back to the raw userId when the document has neither. For
                // example, data {"name": "X"} gives "X", and a missing document gives userId.
                val data = (doc.get("data") as? Map<*, *>)
                val name =
                    (data?.get("nome") as? String)
                        ?: (data?.get("name") as? String)
                        ?: userId
                // The name is cached before the callback runs, so later lookups for the same user
                // can be answered without another read.
                activity.userNameCache.put(userId, name)
                callback(name)
            }
            2 -> {
                val path = label as String
                val activity = target as DetalhesFilmeActivity
                val downloadRef = extra as Ref.ObjectRef<ContentItem>
                val doc = input as DocumentSnapshot
                val data = (doc.get("data") as? Map<*, *>)
                // A missing or non-Boolean "premium" field counts as not premium. The flag is
                // passed only to the success handler below.
                val isPremium = (data?.get("premium") as? Boolean) ?: false

                // The loading dialog is shown before the signed-URL request starts. Both the
                // success and the error handler receive it, along with the shared download
                // reference.
                val progressDialog = LoadingDialog(activity, 23)
                progressDialog.showMessage("Carregando...")
                Log.d(
                    "SignedUrlDebug",
                    "Movie download: requesting signed for path=$path"
                )
                // The storage path goes to SignedUrlClient. Which handler runs, and when, depends
                // on that client.
                SignedUrlClient.getInstance(activity)
                    .requestSignedUrl(
                        path,
                        SignedUrlSuccessHandler(
                            activity,
                            progressDialog,
                            isPremium,
                            downloadRef
                        ),
                        SignedUrlErrorHandler(
                            progressDialog,
                            activity,
                            path,
                            downloadRef
                        )
                    )
            }
            3 -> {
                val onResult = target as (Any?) -> Any?
                val uid = label as String
                val activity = extra as InicioActivity
                val doc = input as DocumentSnapshot
                val data = doc.get("data") as? Map<*, *>
                // Both fields are read from the nested "data" map; missing or mistyped values
                // become false and null.
                val isPremiumStored = (data?.get("premium") as? Boolean) ?: false
                val premiumExpiry = (data?.get("premium_expiry") as? Timestamp)
                Log.d(
                    "PremiumCheck",
                    "isPremium=$isPremiumStored, premiumExpiry=$premiumExpiry"
                )
                // Premium is valid only when the flag is true and an expiry exists. A true flag
                // with no expiry takes the else branch and reports false. Example: an expiry
                // tomorrow reports true, while one a minute ago resets the stored fields and
                // reports false.
                if (isPremiumStored && premiumExpiry != null) {
                    val now = Timestamp.now().toDate()
                    val expiryDate = premiumExpiry.toDate()
                    // An expiry equal to the current instant is not "before" it, so it counts as
                    // expired.
                    if (now.before(expiryDate)) {
                        Log.d(
                            "PremiumCheck",
                            "Premium válido até: $expiryDate"
                        )
                        onResult(true)
                    } else {
                        // The merge write resets the premium fields without removing the user's
                        // other fields. The write is not awaited, so onResult(false) runs right
                        // away.
                        FirebaseFirestore.getInstance().collection("users")
                            .document(uid)
                            .set(
                                mapOf(
                                    "data" to mapOf(
                                        "premium" to false,
                                        "premium_expiry" to null
                                    )
                                ),
                                SetOptions.merge()
                            )
                        // Both expired and non-premium users get the premium icon and card made
                        // visible. The valid-premium path leaves them untouched.
                        activity.binding.premiumIcon.visibility = View.VISIBLE
                        activity.binding.premiumCard.visibility = View.VISIBLE
                        Log.i(
                            "PremiumCheck",
                            "Premium expirado. Status atualizado para false no Firestore."
                        )
                        onResult(false)
                    }
                } else {
                    Log.d(
                        "PremiumCheck",
                        "Usuário não é premium ou não possui data de expiração."
                    )
                    activity.binding.premiumIcon.visibility = View.VISIBLE
                    activity.binding.premiumCard.visibility = View.VISIBLE
                    // onResult is called exactly once on each path through this branch.
                    onResult(false)
                }
            }
            4 -> {
                val docRef = target as DocumentReference
                val userData = label as HashMap<*, *>
                val activity = extra as LoginActivity
                val snapshot = input as DocumentSnapshot
                // The user document is created only when it doesn't exist yet, so a returning
                // user's data is never replaced by userData. After the write, work goes on in
                // CallbackDispatcher.
                if (!snapshot.exists()) {
                    docRef.set(userData)
                        .addOnSuccessListener(OnSuccessAdapter(CallbackDispatcher(activity, 12), 16))
                        .addOnFailureListener(LoginFailureListener(activity, 1))
                } else {
                    Log.d(
                        "GoogleAuth",
                        "Usuário já existe no Firestore, não sobrescrevendo dados."
                    )
                    val intent = Intent(
                        activity,
                        InicioActivity::class.java
                    ).apply {
                        // NEW_TASK together with CLEAR_TASK makes InicioActivity the root of a
                        // fresh task, so Back doesn't return to the login screen.
                        flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    activity.startActivity(intent)
                }
            }
            5 -> {
                // pedidos is the flat list of order maps. boostsByContent maps "type:id" keys to
                // boost counts.
                val pedidos = target as List<Map<*, *>>
                val activity = label as ManageOrdersActivity
                val boostsByContent = extra as Map<*, *>
                val docs = input as QuerySnapshot
                val now = Timestamp.now().toDate()
                // Users whose premium is active (no expiry or not yet expired)
                val premiumUserIds = docs.documents.mapNotNull { doc ->
                    val uid = doc.id
                    val data = doc.get("data") as? Map<*, *>
                    val isPremium = data?.get("premium") as? Boolean ?: false
                    val expiry = data?.get("premium_expiry") as? Timestamp
                    // An expiry equal to now still counts as active, because the check is "not
                    // before now", unlike the strict check in kind 3.
                    if (isPremium && (expiry == null || !expiry.toDate().before(now))) uid else null
                }.toSet()
                // Counts, per content, the orders placed by active premium users. The key uses the
                // lowercased media type and the integer contentId, e.g. mediaType "Movie" and
                // contentId 550 give "movie:550". Missing fields become "" and 0.
                val requesterByContent =
                    pedidos
                        .groupBy {
                            val type = (it["mediaType"] as? String)?.lowercase() ?: ""
                            val id = (it["contentId"] as? Number)?.toInt() ?: 0
                            "$type:$id"
                        }
                        .mapValues { (_, itens) ->
                            itens.count { pedido ->
                                val userId = pedido["userId"] as? String
                                userId != null && userId in premiumUserIds
                            }
                        }
                // The second grouping uses the same normalization as the one above, so the
                // "type:id" lookups into requesterByContent and boostsByContent line up with these
                // groups.
                val grouped =
                    pedidos
                        .groupBy {
                            val type = (it["mediaType"] as? String)?.lowercase() ?: ""
                            val id = (it["contentId"] as? Number)?.toInt() ?: 0
                            type to id
                        }.map { (key, itens) ->
                            val (type, id) = key
                            // A group whose orders share one status keeps it. Differing statuses
                            // give "misto". If no order has a string status, the list is empty and
                            // also gives "misto". Example: ["pendente","pendente"] gives
                            // "pendente", and ["pendente","negado"] gives "misto".
                            val status =
                                itens
                                    .mapNotNull { it["status"] as? String }
                                    .distinct()
                                    .let { distinct ->
                                        if (distinct.size == 1) {
                                            distinct.first()
                                        } else {
                                            "misto"
                                        }
                                    }
                            // The newest order (highest createdAt, missing treated as 0, ties
                            // going to the first) supplies the title, year, poster and denial
                            // reason shown for the whole group.
                            val last =
                                itens.maxByOrNull {
                                    (it["createdAt"] as? Number)?.toLong() ?: 0L
                                }
                            // groupBy never makes empty groups, so this maximum always exists; the
                            // 0L fallback only satisfies the nullable return type.
                            val lastCreatedAt =
                                itens.maxOfOrNull {
                                    (it["createdAt"] as? Number)?.toLong() ?: 0L
                                }
                                    ?: 0L
                            val hasPremiumRequester =
                                (requesterByContent["$type:$id"] ?: 0) > 0
                            // A missing boost entry counts as 0. A present entry that isn't a
                            // Number throws here.
                            val boosts = ((boostsByContent["$type:$id"] ?: 0) as Number).toInt()
                            OrderItem(
                                mediaType = type,
                                contentId = id,
                                requestCount = itens.size,
                                boosts = boosts,
                                status = status,
                                title = last?.get("title") as? String,
                                year = last?.get("year") as? String,
                                posterPath = last?.get("posterPath") as? String,
                                createdAt = lastCreatedAt,
                                denialReason =
                                    if (status.equals("negado", ignoreCase = true)) {
                                        last?.get("denialReason") as? String
                                    } else {
                                        null
                                    },
                                hasPremiumRequester = hasPremiumRequester,
                            )
                        }
                val statusFilter = (activity.spinnerStatus.selectedItem as? String) ?: "Todos"
                val filtered =
                    grouped.filter {
                        when (statusFilter) {
                            "Pendente" -> it.status.equals("pendente", ignoreCase = true)
                            "Adicionado" -> it.status.equals("adicionado", ignoreCase = true)
                            "Negado" -> it.status.equals("negado", ignoreCase = true)
                            "Misto" -> it.status.equals("misto", ignoreCase = true)
                            else -> true
                        }
                    }
                // Each sort option pairs a key selector and a comparator built over
                // requesterByContent. Any text not listed, including the default "Mais recentes",
                // uses the final pairing.
                val sortedFiltered =
                    when ((activity.spinnerSort.selectedItem as? String) ?: "Mais recentes") {
                        "A-Z" -> filtered.sortedWith(OrderComparator(OrderSortKey(requesterByContent, 0), 2))
                        "Z-A" -> filtered.sortedWith(OrderComparator(OrderSortKey(requesterByContent, 1), 4))
                        "Mais antigos" -> filtered.sortedWith(OrderComparator(OrderSortKey(requesterByContent, 4), 3))
                        "Mais pedidos" -> filtered.sortedWith(OrderComparator(OrderSortKey(requesterByContent, 2), 5))
                        "Mais impulsionados" -> filtered.sortedWith(OrderComparator(OrderSortKey(requesterByContent, 3), 6))
                        else -> filtered.sortedWith(OrderComparator(OrderSortKey(requesterByContent, 5), 7))
                    }
                val adapter = activity.ordersAdapter
                // The adapter's list is replaced with the new list and fully redrawn.
                adapter.items = sortedFiltered
                adapter.notifyDataSetChanged()
            }
            6 -> {
                val activity = target as ManageOrdersActivity
                val countToAdd = label as Ref.IntRef
                val selected = extra as LinkedHashSet<*>

                // The refresh indicator is stopped and the sync button re-enabled before anything
                // else. Duration 0 is Snackbar.LENGTH_LONG.
                activity.swipe.isRefreshing = false
                activity.buttonSync.isEnabled = true
                Snackbar
                    .make(
                        activity.recycler,
                        "${countToAdd.element} pedidos marcados como adicionados.",
                        0,
                    ).show()

                // The order list is reloaded after the sync, so the screen shows the updated
                // statuses.
                activity.loadOrders()

                // The notify prompt appears only when at least one content was selected. The
                // positive button passes the selected set and the activity to DialogClickHandler2.
                if (selected.isNotEmpty()) {
                    AlertDialog.Builder(activity)
                        .setTitle("Notificar solicitantes?")
                        .setMessage("Deseja enviar notificação para ${selected.size} conteúdo(s) marcado(s) como adicionado?")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton("Enviar", DialogClickHandler2(3, selected, activity))
                        .show()
                }
            }
            7 -> {
                val activity = target as MyOrdersActivity
                val itemSimples = extra as RequestItem
                val tipo = label as String
                val document = input as DocumentSnapshot
                // The document keeps all orders as one list under "data". A missing or non-list
                // field makes the duplicate check below false.
                val data = document.get("data") as? List<*>
                val user = activity.auth.value.currentUser
                // An order counts as a duplicate only if contentId, media type (compared in
                // lowercase) and userId all match. The same content requested by another user is
                // not a duplicate.
                val jaExiste =
                    data?.mapNotNull { it as? Map<*, *> }?.any { pedido ->
                        (pedido["contentId"] as? Number)?.toInt() == itemSimples.contentId &&
                            (pedido["mediaType"] as? String)
                                ?.lowercase() ==
                            tipo.lowercase() &&
                            (pedido["userId"] as? String) == user?.uid
                    } ?: false

                if (jaExiste) {
                    Snackbar
                        .make(
                            activity.recycler,
                            "Pedido já existe",
                            0,
                        ).show()
                    // A duplicate shows a message and returns before anything is written.
                    return Unit
                }
                // With no signed-in user, the let block is skipped, and nothing is written or
                // shown.
                activity.auth.value.currentUser
                    ?.uid
                    ?.let { uid ->
                        val pedido =
                            mapOf(
                                "id" to UUID.randomUUID().toString(),
                                "mediaType" to tipo.lowercase(),
                                "contentId" to itemSimples.contentId,
                                "userId" to uid,
                                "createdAt" to System.currentTimeMillis(),
                                "status" to "pendente",
                                "title" to itemSimples.title,
                                "year" to itemSimples.year,
                                "posterPath" to itemSimples.posterPath,
                                "boosts" to 0,
                            )
                        // arrayUnion appends the order to the "data" array of the single "all"
                        // document, and the merge creates that document if it is missing. The
                        // random id and timestamp keep two requests from being merged as equal
                        // elements.
                        activity
                            .db
                            .collection("pedidos")
                            .document("all")
                            .set(
                                mapOf("data" to FieldValue.arrayUnion(pedido)),
                                SetOptions.merge(),
                            ).addOnSuccessListener(OnSuccessAdapter(OrderResultHandler(activity, 3), 26))
                            .addOnFailureListener(OrdersFailureHandler(activity, 0))
                    }
            }
            8 -> {
                val user = target as FirebaseUser
                val imageBase64 = label as String
                val activity = extra as ProfileActivity
                val token =
                    (input as GetTokenResult)
                        .token
                // When the token result has no token, nothing is sent and nothing is shown to the
                // user.
                if (token != null) {
                    val jsonBody =
                        """{"uid":"${user.uid}","imageBase64":"$imageBase64"}"""
                    val mediaType =
                        "application/json; charset=utf-8"
                            .toMediaType()
                    val requestBody =
                        jsonBody.toRequestBody(mediaType)
                    // The request is a JSON POST that carries the user's Firebase ID token as a
                    // bearer credential.
                    val request =
                        Request
                            .Builder()
                            .url(
                                "https://functions.example" +
                                    "/uploadProfileImage",
                            ).addHeader(
                                "Authorization",
                                "Bearer $token",
                            ).addHeader(
                                "Accept",
                                "application/json",
                            ).post(requestBody)
                            .build()
                    // The built request goes to RequestRunnable on a new thread, so the caller's
                    // thread isn't blocked by the network call.
                    Thread(RequestRunnable(activity, 19, request, user)).start()
                }
            }
            9 -> {
                val activity = target as ProfileActivity
                val user = label as FirebaseUser
                val flag = extra as Ref.BooleanRef
                // input is the success flag passed in by the removal request that ran before this
                // callback.
                val success = input as Boolean
                if (success) {
                    Log.d(
                        "ProfileActivity",
                        "Foto removida com sucesso no Backblaze."
                    )
                    // FieldValue.delete inside a merge write removes only the nested
                    // profilePhotoUrl field and keeps the rest of "data".
                    activity.db
                        .collection("users")
                        .document(user.uid)
                        .set(
                            mapOf("data" to mapOf("profilePhotoUrl" to FieldValue.delete())),
                            SetOptions.merge(),
                        )
                    // The image view falls back to a bundled drawable once the stored photo is
                    // gone.
                    activity.binding.imageProfile.setImageResource(2131231273)
                    // The shared flag is cleared only on success; on failure it is left as it was.
                    flag.element = false
                    Toast
                        .makeText(
                            activity,
                            "Foto removida.",
                            Toast.LENGTH_SHORT,
                        ).show()
                } else {
                    Toast
                        .makeText(
                            activity,
                            "Erro ao remover foto.",
                            Toast.LENGTH_SHORT,
                        ).show()
                }
            }
            10 -> {
                // target is another ChatCallback that receives the outcome as a Boolean.
                val callback = target as ChatCallback
                val uid =
                    label as String
                val activity = extra as ProfileActivity
                val token = (input as GetTokenResult).token
                if (token == null) {
                    // A missing token counts as failure right away, without any request.
                    callback(false)
                } else {
                    val jsonBody = "{\"uid\":\"$uid\"}"
                    val mediaType = "application/json; charset=utf-8".toMediaType()
                    val requestBody = jsonBody.toRequestBody(mediaType)

                    val request = Request
                        .Builder()
                        .url(
                            "https://functions.example/" +
                                "deleteProfileImage",
                        ).addHeader(
                            "Authorization",
                            "Bearer $token",
                        ).addHeader(
                            "Accept",
                            "application/json",
                        ).post(requestBody)
                        .build()

                    // The callback goes to RequestRunnable together with the request, so the
                    // outcome of the request decides what the callback is given.
                    Thread(RequestRunnable(activity, 20, request, callback)).start()
                }
            }
            11 -> {
                val activity = target as ReportsActivity
                val report = extra as ReportItem
                val field = label as String
                val note = input as String
                // The group's report ids, the status and the note typed in are passed straight to
                // updateReports.
                activity.updateReports(
                    report.ids,
                    field,
                    note,
                )
            }
            12 -> {
                val activity = target as SearchActivity
                // label is cast to SearchActivity as well, so both slots hold activity objects.
                val searchInput =
                    label as SearchActivity
                val spinnerTipo = extra as Spinner
                val movieGenres = input as Map<*, *>
                val genreCache = GenreRepository.cache
                val handler = SuccessHandler(
                    movieGenres,
                    activity,
                    searchInput,
                    spinnerTipo,
                )
                // The genre map and the views go to SuccessHandler, which runs on a new thread
                // through CallbackRunnable.
                Thread(CallbackRunnable(handler, 3)).start()
            }
            13 -> {
                val activity = target as DownloadsActivity
                val progressDialog = label as LoadingDialog
                val item = extra as DownloadItem
                val freshUrl =
                    input as String
                // The refreshed URL is handed to the UI thread with the dialog and the item. Kind
                // 14 differs only in activity type and in the selector given to UiRunnable.
                activity.runOnUiThread(UiRunnable(progressDialog, item, freshUrl, activity, 6))
            }
            14 -> {
                val activity = target as DownloadsSeriesDetailActivity
                val progressDialog = label as LoadingDialog
                val item = extra as DownloadItem
                val freshUrl = input as String
                activity.runOnUiThread(UiRunnable(progressDialog, item, freshUrl, activity, 8))
            }
            15 -> {
                val repo = target as ChatRepository
                val id = label as String
                val onResult = extra as (Any?) -> Any?
                val uri =
                    input as Uri
                // The dotted path "data.photoUrl" updates that nested field alone. update fails if
                // the room document doesn't exist, and that failure reaches onResult through
                // UpdateFailureListener.
                repo.collection
                    .document(id)
                    .update(mapOf("data.photoUrl" to uri.toString()))
                    .addOnSuccessListener(TaskSuccessAdapter(TaskCallback(3, repo, onResult), 9))
                    .addOnFailureListener(UpdateFailureListener(repo, onResult, 0))
            }
            16 -> {
                val id = label as String
                val roomRef = target as DocumentReference
                val onDeleted = extra as RoomDeleteCallback
                // Each room's photo lives at a fixed path built from its id, so deleting it needs
                // no lookup.
                val ref =
                    FirebaseStorage
                        .getInstance()
                        .reference
                        .child("chat_rooms/$id/photo.jpg")
                // A completion listener runs on success and on failure, so DeleteCompleteListener
                // gets roomRef and onDeleted whether or not a photo existed.
                ref.delete().addOnCompleteListener(DeleteCompleteListener(2, roomRef, onDeleted))
            }
            17 -> {
                val docs =
                    (input as QuerySnapshot).documents
                val currentUid = label as String?
                val postId = extra as String
                val callback = target as FeedUpdateCallback
                // The callback gets the whole mapped list and a null second argument.
                callback(
                    docs.map { snapshot ->
                        val dataMap: Map<String, Any?> =
                            (snapshot.data.orEmpty()["data"] as? Map<*, *>)
                                ?.entries
                                ?.associate { (it.key?.toString() ?: "") to it.value }
                                .orEmpty()
                        val likedBy =
                            (dataMap["likedBy"] as? List<*>)
                                ?.mapNotNull { it as? String }
                                .orEmpty()
                        // A stored likesCount takes precedence. Otherwise the code counts likedBy,
                        // e.g. ["a","b"] with no likesCount gives 2.
                        val likesCount =
                            (dataMap["likesCount"] as? Number)?.toLong()
                                ?: likedBy.size.toLong()
                        Comment(
                            id = snapshot.id,
                            postId = postId,
                            authorId = dataMap["authorId"] as? String ?: "",
                            authorName =
                                dataMap["authorName"] as? String
                                    ?: "",
                            text = dataMap["text"] as? String ?: "",
                            createdAt =
                                snapshot.getTimestamp(
                                    "data.createdAt"
                                )
                                    ?: snapshot.getTimestamp("createdAt"),
                            parentId = dataMap["parentId"] as? String,
                            likesCount = likesCount,
                            likedByMe =
                                !currentUid.isNullOrBlank() && likedBy.contains(currentUid),
                            edited =
                                (dataMap["edited"] as? Boolean)
                                    ?: false,
                        )
                    },
                    null,
                )
            }
            18 -> {
                val repo = target as PostRepository
                val id = label as String
                val onResult = extra as CompletionCallback
                // The increment is applied atomically on the server. onResult is called right
                // after the update is issued, not from a listener on its task.
                repo.posts.document(id).update("data.commentsCount", FieldValue.increment(1L))
                onResult(true, null)
            }
            19 -> {
                val id = label as String?
                val onResult = target as FeedUpdateCallback
                val repo = extra as PostRepository
                // This kind only reports success to the feed callback.
                onResult(true, null)
            }
            else -> {
                // Any kind not matched above ends here and downloads an image into tempFile.
                val tempFile = target as File
                val context = label as Context
                val holder = extra as LogoLabelViewHolder
                // A non-empty file path gets a fixed image-host base URL in front of it. A null or
                // empty path leaves no URL, so no download starts.
                val lFilePath = input as String?
                val lPhotoUrl =
                    if (!lFilePath.isNullOrEmpty()) {
                        "https://image.tmdb.org/t/p/w500$lFilePath"
                    } else {
                        null
                    }
                if (!lPhotoUrl.isNullOrEmpty()) {
                    val uiHandler = TaskCallback(10, context, holder)
                    // The download runs on a new thread. TaskCallback carries the context and view
                    // holder so the image can later be shown in the holder.
                    Thread(FileDownloadRunnable(tempFile, 6, lPhotoUrl, uiHandler)).start()
                }
            }
        }
        // Every branch ends with Unit, including kind 7's early return.
        return Unit
    }
}
