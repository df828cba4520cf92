/*
 * Lets an admin work through content requests that are stored as a list of maps in the "data"
 * field of pedidos/all. A missing user closes the screen in onCreate; otherwise users/{uid} is
 * read and ManageOrdersCallback takes over. loadOrders and checkAndAddOrder each read the whole
 * document again and pass the snapshot to a callback. sendOrderNotification filters the document
 * itself, reads every user for FCM tokens, gets the admin's ID token and posts from a background
 * thread, then reports back on the UI thread. The lateinit views other than textPendingCounts are
 * not set here, so setLoading and loadOrders throw if they run before those views are assigned.
 */
package com.valnoria.iptvmax

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callbacks2.FavoriteActionCallback
import app.callbacks2.ManageOrdersCallback
import app.callbacks2.ManageOrdersDialogAction
import app.callbacks2.ManageOrdersFailureListener
import app.callbacks2.TaskCompleteListener
import app.ui.ContentAdapter
import app.ui2.GroupedPedido
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Admin screen for the content requests kept in pedidos/all: grouped by title, filtered by type,
 * period and status, sorted, synced with the catalogue, marked added or denied, and the requesters
 * notified. ManageOrdersCallback checks the admin role and builds the screen.
 */
class ManageOrdersActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
        const val unusedZero = 0

        /** Sort key of a request group: its count in the "type:id" map (0 when absent). */
        @JvmStatic
        fun getOrderFlag(counts: Map<*, *>, order: GroupedPedido): Int =
            (counts["${order.mediaType.lowercase()}:${order.contentId}"] as? Number)?.toInt() ?: 0
    }

    @JvmField val logTag = "ManageOrdersLog"
    /**
     * A single instance serves every read and write on this screen and is also returned by
     * getFirestore.
     */
    @JvmField val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
    /**
     * onCreate sets only textPendingCounts. Any of these views read before being assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recycler: RecyclerView
    lateinit var swipe: SwipeRefreshLayout
    lateinit var progress: ProgressBar
    lateinit var spinnerType: Spinner
    lateinit var spinnerDate: Spinner
    lateinit var spinnerStatus: Spinner
    lateinit var spinnerSort: Spinner
    lateinit var statusText: TextView
    lateinit var textPendingCounts: TextView
    lateinit var buttonSync: Button
    /**
     * Built when the activity object is constructed, before onCreate, so its three actions hold
     * this activity from the start.
     */
    val ordersAdapter = ContentAdapter(
        ManageOrdersDialogAction(this, 0),
        ManageOrdersDialogAction(this, 1),
        ManageOrdersDialogAction(this, 2)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_orders)
        title = "Gerenciar pedidos"
        textPendingCounts = findViewById(R.id.textPendingCounts)
        // Without a signed-in user the screen closes and nothing is read.
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        if (uid == null) {
            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        firestore.collection("users").document(uid).get()
            .addOnSuccessListener { ManageOrdersCallback(this, 2).invoke(it) }
            .addOnFailureListener(ManageOrdersFailureListener(this, 0))
    }

    fun getFirestore(): FirebaseFirestore = firestore

    fun setLoading(loading: Boolean) {
        progress.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /** Reads pedidos/all; TaskCompleteListener counts, filters, groups and shows the requests. */
    fun loadOrders() {
        swipe.isRefreshing = true
        // Each refresh reads the whole requests document; there is no paging.
        firestore.collection("pedidos").document("all").get()
            .addOnCompleteListener { TaskCompleteListener(this, 1).onComplete(it as Task<Any?>) }
    }

    /** Sets the status of every request for this title (and the denial reason, for "negado"). */
    fun checkAndAddOrder(contentId: Int, mediaType: String, newStatus: String, reason: String?) {
        // A failed read goes to ManageOrdersFailureListener kind 2, and no status is changed.
        firestore.collection("pedidos").document("all").get()
            .addOnSuccessListener { FavoriteActionCallback(mediaType, contentId, newStatus, reason, this, 4).invoke(it) }
            .addOnFailureListener(ManageOrdersFailureListener(this, 2))
    }

    /** Sends a push to everyone who requested this title, through the admin notification function. */
    fun sendOrderNotification(contentId: Int, mediaType: String) {
        // Every exit path below turns loading off again: no requesters, each read failure, a
        // missing user or ID token, and the end of the HTTP post.
        setLoading(true)
        // Requests match on mediaType ignoring case and on contentId as a number. For example,
        // "TV" with 12.0 matches mediaType "tv" with contentId 12.
        firestore.collection("pedidos").document("all").get().addOnSuccessListener { snap ->
            val title = (snap.get("data") as? List<*>).orEmpty().mapNotNull { it as? Map<*, *> }
                .filter { (it["mediaType"] as? String)?.lowercase() == mediaType.lowercase() && (it["contentId"] as? Number)?.toInt() == contentId }
            // The requester id is userId, or uid when userId is absent. The set drops duplicates,
            // so someone who asked twice counts once.
            val uids = title.mapNotNull { (it["userId"] ?: it["uid"]) as? String }.toSet()
            // The first request that has a title string names the content; "Seu pedido" is used
            // when none has one.
            val name = title.firstNotNullOfOrNull { it["title"] as? String } ?: "Seu pedido"
            if (uids.isEmpty()) {
                setLoading(false)
                Toast.makeText(this, "Nenhum solicitante para notificar", Toast.LENGTH_SHORT).show()
                return@addOnSuccessListener
            }
            // Every user document is read and only requesters are kept. Requesters without
            // data.fcm_token are skipped, so there can be fewer tokens than uids.
            firestore.collection("users").get().addOnSuccessListener { users ->
                val tokens = users.documents.filter { it.id in uids }
                    .mapNotNull { (it.get("data") as? Map<*, *>)?.get("fcm_token") as? String }
                val notifyFailed = {
                    setLoading(false)
                    Toast.makeText(this, "Falha ao notificar", Toast.LENGTH_SHORT).show()
                }
                // With no signed-in user, the Elvis runs notifyFailed directly. The post runs on a
                // new thread because network calls are not allowed on the main thread.
                FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnSuccessListener { token ->
                    Thread { postNotification(tokens, "Pedido adicionado", "$name já está disponível!", contentId, mediaType, token.token) }.start()
                }?.addOnFailureListener { notifyFailed() } ?: notifyFailed()
            }.addOnFailureListener { setLoading(false) }
        }.addOnFailureListener { setLoading(false) }
    }

    private fun postNotification(tokens: List<String>, title: String, body: String, contentId: Int, mediaType: String, idToken: String?) {
        // Any exception while connecting, writing or reading the status counts as a failure. Only
        // a 2xx response counts as sent.
        val ok = try {
            val conn = URL("https://functions.example/sendAdminNotification").openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                conn.setRequestProperty("Authorization", "Bearer $idToken")
                // The content id goes into data as a string under tmdbId. For example, id 42 as
                // "movie" gives data {"mediaType":"movie","tmdbId":"42"}.
                val payload = JSONObject().put("tokens", JSONArray(tokens)).put("title", title).put("body", body)
                    .put("data", JSONObject().put("mediaType", mediaType).put("tmdbId", contentId.toString()))
                conn.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
                conn.responseCode in 200..299
            } finally {
                // The connection is closed even when the write or the status read throws.
                conn.disconnect()
            }
        } catch (e: Exception) {
            false
        }
        // The views and the Toast are touched on the UI thread only.
        runOnUiThread {
            setLoading(false)
            Toast.makeText(this, if (ok) "Solicitantes notificados" else "Falha ao notificar", Toast.LENGTH_SHORT).show()
        }
    }
}
