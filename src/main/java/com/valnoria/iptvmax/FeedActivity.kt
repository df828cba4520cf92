/*
 * Shows a feed of posts stored in Firestore, with pull-to-refresh, a bottom navigation bar and a
 * floating button that opens a post composer. onCreate binds the views and fills the adapter first
 * from the in-memory PostCache or, failing that, from a JSON copy in shared preferences. It then
 * reads the signed-in user's document to decide whether the button is visible and whether the
 * adapter shows admin actions, and finally calls loadPosts. loadPosts fetches the newest 20
 * documents, maps each nested "data" map to a Post, replaces the adapter's list and passes the
 * list to a result callback. The composer state fields are public and are written by the two
 * launchers and by onActivityResult.
 */
package com.valnoria.iptvmax

import B1.FeedBinding
import androidx.activity.result.contract.ActivityResultContracts
import app.callbacks2.FeedActionListener
import app.callbacks2.PagingScrollListener
import app.chat.FeedRepository
import androidx.viewbinding.ViewBindings as CloseableUtil
import app.ui2.FeedAdapter
import androidx.appcompat.app.AlertDialog as ConfirmDialog
import androidx.appcompat.app.AppCompatActivity
import app.cache.PostCache
import com.valnoria.iptvmax.CanaisActivity as IvisionActivity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.valnoria.iptvmax.model.Post
import com.yalantis.ucrop.UCrop
import org.json.JSONArray

class FeedActivity : AppCompatActivity() {
    /**
     * Both are assigned in onCreate, and loadPosts and openComposer read them, so neither method
     * may run before onCreate.
     */
    lateinit var binding: FeedBinding
    lateinit var repo: FeedRepository

    /**
     * Built with an empty list when the activity is constructed. The cache prefill and loadPosts
     * clear and refill its posts list in place and then call notifyDataSetChanged.
     */
    val adapter = FeedAdapter(ArrayList(), this)

    /**
     * The image chosen for the next post. Once it is non-null, a mention or channel poster no
     * longer replaces the preview.
     */
    @JvmField var croppedImageUri: Uri? = null
    /**
     * Set to "image" after a crop, and to selectedLabel (or "image") after a plain pick.
     */
    @JvmField var mediaType: String? = null
    @JvmField var previewImage: ImageView? = null
    @JvmField var captionInput: TextInputEditText? = null

    /**
     * Request codes matched in onActivityResult. That result path runs separately from
     * cropLauncher and pickerLauncher.
     */
    val cropRequestCode = 2002
    val mentionRequestCode = 3001
    val channelRequestCode = 3002
    /**
     * Dialog whose textMentionInfo view gets the selection label. When it is null, the mention
     * fields below are still set but no label is shown.
     */
    var mentionContainer: ConfirmDialog? = null
    /**
     * These fields hold the current mention: a movie or series from the mention result, or a
     * "channel" from the channel result. They share the same four fields, so a later choice
     * overwrites an earlier one.
     */
    var mentionType: String? = null
    var mentionId: String? = null
    var mentionTitle: String? = null
    var mentionPosterUrl: String? = null
    /**
     * Becomes mediaType for picker results. When it is null, the type falls back to "image".
     */
    @JvmField var selectedLabel: String? = null

    /**
     * A successful crop, or a plain pick when there is no crop output, becomes the post image. A
     * crop error shows its message, or a default text.
     * Any other result, such as a cancel, leaves the current selection unchanged.
     */
    @JvmField val cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result != null && result.resultCode == RESULT_OK && result.data != null) {
            val uri = UCrop.getOutput(result.data!!) ?: result.data!!.data
            croppedImageUri = uri
            mediaType = "image"
            previewImage?.setImageURI(uri)
            previewImage?.visibility = View.VISIBLE
        } else if (result != null && result.resultCode == UCrop.RESULT_ERROR && result.data != null) {
            val err = UCrop.getError(result.data!!)
            val msg = (if (err != null) err.message else null) ?: "Falha ao recortar imagem"
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Unlike cropLauncher, this ignores a result that has no data URI. For example, selectedLabel
     * "video" stores the URI with mediaType "video", while a null label gives "image". A cancel
     * leaves every field unchanged.
     */
    @JvmField val pickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result != null && result.resultCode == RESULT_OK && result.data != null) {
            val uri = result.data!!.data
            if (uri != null) {
                croppedImageUri = uri
                mediaType = selectedLabel ?: "image"
                previewImage?.setImageURI(uri)
                previewImage?.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated without a parent. Its root must be a ConstraintLayout because of
        // the cast below.
        val view = layoutInflater.inflate(2131558440, null, false)

        // Localiza uma view obrigatória do layout ou falha informando o ID ausente
        fun requireChild(parent: View, id: Int): View {
            // ViewBindings.findChildViewById searches the parent's descendants for the id and
            // returns null when no view has it.
            val child: View? = CloseableUtil.findChildViewById(parent, id)
            return child ?: throw NullPointerException(
                "Missing required view with ID: ${parent.resources.getResourceName(id)}"
            )
        }

        // Each lookup both fetches and checks the view. A missing id throws before setContentView
        // runs, and a view of another type throws ClassCastException at the cast.
        val bottomNav = requireChild(view, 2131361932) as BottomNavigationView
        val fabButton = requireChild(view, 2131362283) as FloatingActionButton
        // Layout do compositor de postagem (incluído)
        val composer = requireChild(view, 2131362572)
        // The composer's children are looked up and cast only to check that they exist with the
        // expected types. The results are discarded, so these views are not passed to FeedBinding.
        requireChild(composer, 2131361944) as MaterialButton
        requireChild(composer, 2131361947) as MaterialButton
        requireChild(composer, 2131361968) as MaterialButton
        requireChild(composer, 2131361975) as MaterialButton
        requireChild(composer, 2131361976) as MaterialButton
        requireChild(composer, 2131362183) as TextInputEditText
        requireChild(composer, 2131362356) as ImageView
        requireChild(composer, R.id.textMentionInfo) as TextView
        composer as LinearLayout
        val recycler = requireChild(view, 2131362652) as RecyclerView
        val backButton = requireChild(view, 2131362692) as ImageView
        val refresh = requireChild(view, 2131362799) as SwipeRefreshLayout
        requireChild(view, 2131362920) as Toolbar
        requireChild(view, 2131362976) as TextView
        val root = view as ConstraintLayout
        // Only the root and the views stored in local variables are handed to the binding. Later
        // code reaches the views through binding, with a cast at each use.
        binding = FeedBinding(root, bottomNav, fabButton, recycler, backButton, refresh, 4)
        setContentView(root)
        (binding.backButton as ImageView).setOnClickListener { finish() }

        // loadPosts later reads repo.posts for the query and repo.auth for the current uid.
        repo = FeedRepository(FirebaseFirestore.getInstance(), FirebaseAuth.getInstance())

        (binding.recycler as RecyclerView).layoutManager = LinearLayoutManager(this)
        (binding.recycler as RecyclerView).adapter = adapter

        // Listener de rolagem da lista
        (binding.recycler as RecyclerView).addOnScrollListener(PagingScrollListener(this, 0))

        // Pre-fill with cached posts if available
        run {
            // PostCache in memory is used first. Shared preferences are parsed only when it is
            // null.
            var initialPosts = PostCache.cachedPosts
            if (initialPosts == null) {
                try {
                    val prefs = getSharedPreferences("feed_cache_prefs", MODE_PRIVATE)
                    val json = prefs.getString("feed_posts_json", null)
                    if (json != null) {
                        // Any parse error aborts the whole read, because the list is stored only
                        // after the loop. The error is logged, and the feed stays empty until
                        // loadPosts answers.
                        val arr = JSONArray(json)
                        val list = mutableListOf<Post>()
                        for (i in 0 until arr.length()) {
                            // Entries that are not JSON objects are skipped.
                            val o = arr.optJSONObject(i) ?: continue
                            val id = o.optString("id")
                            val authorId = o.optString("authorId")
                            val authorName = o.optString("authorName")
                            val caption = o.optString("caption")
                            // optString returns "" for a missing key, so blank optional fields
                            // become null. For example, {"imageUrl":""} gives imageUrl null. id,
                            // authorId, authorName and caption keep "" instead.
                            val imageUrlStr = o.optString("imageUrl").takeIf { it.isNullOrBlank().not() }
                            val mType = o.optString("mediaType").takeIf { it.isNullOrBlank().not() }
                            val vUrl = o.optString("videoUrl").takeIf { it.isNullOrBlank().not() }

                            // Datas / contadores
                            val createdMs = o.optLong("createdAtMs", 0L)
                            // Timestamps are stored as epoch milliseconds. A value of 0 or below,
                            // including the default for a missing key, gives a null Timestamp.
                            val createdAt = if (createdMs > 0) com.google.firebase.Timestamp(java.util.Date(createdMs)) else null
                            val updatedMs = o.optLong("updatedAtMs", 0L)
                            val updatedAt = if (updatedMs > 0) com.google.firebase.Timestamp(java.util.Date(updatedMs)) else null
                            val likesCount = o.optLong("likesCount", 0L)
                            val commentsCount = o.optLong("commentsCount", 0L)
                            val likedByMe = o.optBoolean("likedByMe", false)
                            val edited = o.optBoolean("edited", false)

                            // Menções
                            val mentionType = o.optString("mentionType").takeIf { it.isNullOrBlank().not() }
                            val mentionId = o.optString("mentionId").takeIf { it.isNullOrBlank().not() }
                            val mentionTitle = o.optString("mentionTitle").takeIf { it.isNullOrBlank().not() }
                            val mentionPosterUrl = o.optString("mentionPosterUrl").takeIf { it.isNullOrBlank().not() }

                            list.add(
                                Post(
                                    id = id,
                                    authorId = authorId,
                                    authorName = authorName,
                                    caption = caption,
                                    imageUrl = imageUrlStr,
                                    mediaType = mType,
                                    videoUrl = vUrl,
                                    createdAt = createdAt,
                                    updatedAt = updatedAt,
                                    likesCount = likesCount,
                                    commentsCount = commentsCount,
                                    likedByMe = likedByMe,
                                    edited = edited,
                                    mentionType = mentionType,
                                    mentionId = mentionId,
                                    mentionTitle = mentionTitle,
                                    mentionPosterUrl = mentionPosterUrl
                                )
                            )
                        }
                        // Storing the parsed list in PostCache lets a later instance skip the
                        // preferences parse.
                        PostCache.cachedPosts = list
                        initialPosts = list
                    }
                } catch (e: Exception) {
                    Log.w("PostCache", "Failed to read cache: ${e.message}")
                }
            }
            // A null or empty cache leaves the adapter untouched.
            if (!initialPosts.isNullOrEmpty()) {
                adapter.posts.clear()
                adapter.posts.addAll(initialPosts)
                adapter.notifyDataSetChanged()
            }
        }

        // Swipe down para atualizar
        (binding.refresh as SwipeRefreshLayout).setOnRefreshListener {
            // Refresh reuses loadPosts, which turns the spinner on and off itself.
            loadPosts()
        }

        // Desabilitar FAB para usuários gratuitos (exigir conta premium para publicar)
        val user = FirebaseAuth.getInstance().currentUser
        // The click listener is set in every case, so visibility alone decides whether the
        // composer can be reached.
        val fab = binding.fab as FloatingActionButton
        fab.setOnClickListener { openComposer() }
        if (user == null) {
            fab.visibility = View.GONE
        } else {
            // This read is asynchronous, so the button's visibility and the admin actions settle
            // only after onCreate returns.
            FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
                .addOnSuccessListener { doc ->
                    val status = (if ((doc.get("data") as? Map<*, *>)?.get("premium") == true) "premium" else doc.getString("status"))?.lowercase()
                    val isPremium = when (status) {
                        "premium", "vitalicio", "vitalício" -> true
                        else -> false
                    }
                    // Admins get the edit/delete button on each post.
                    adapter.showActions = (doc.get("data") as? Map<*, *>)?.get("role") == "admin"
                    // This redraws rows already bound so they pick up the new showActions value.
                    adapter.notifyDataSetChanged()
                    if (isPremium) {
                        fab.visibility = View.VISIBLE
                    } else {
                        fab.visibility = View.GONE
                    }
                }
                .addOnFailureListener {
                    // A failed lookup hides the button, the same as for a non-premium user.
                    fab.visibility = View.GONE
                }
        }

        // Configura bottom navigation do Feed
        (binding.bottomNav as BottomNavigationView).selectedItemId = R.id.navFeed
        (binding.bottomNav as BottomNavigationView).setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navIvision -> {
                    // Opens IvisionActivity on top of the feed. Returning true marks the item as
                    // selected.
                    startActivity(Intent(this, IvisionActivity::class.java))
                    true
                }
                R.id.navHome -> {
                    val intent = Intent(this, MainActivity::class.java)
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and
                    // finishes the activities above it, this one included, instead of creating a
                    // new instance.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                    true
                }
                // The feed is already showing, so the item is just accepted.
                R.id.navFeed -> true
                else -> false
            }
        }

        loadPosts()
    }

    /**
     * Shows the spinner, queries the posts, and sends either the mapped list or the error through
     * onPostsLoaded, so the spinner stops in both cases. On success the adapter's contents are
     * replaced entirely, not appended to.
     */
    fun loadPosts() {
        (binding.refresh as SwipeRefreshLayout).setRefreshing(true)

        // Recebe o resultado da consulta (sucesso ou falha)
        val onPostsLoaded: (Result<List<Post>>) -> Unit = { outcome ->
            (binding.refresh as SwipeRefreshLayout).setRefreshing(false)
            outcome
                .onSuccess { posts ->
                    adapter.posts.clear()
                    adapter.posts.addAll(posts)
                    adapter.notifyDataSetChanged()
                    app.callbacks2.FeedResultCallback(this, 1)(posts, null) // caches the list
                }
                .onFailure { e ->
                    Toast.makeText(
                        this,
                        "Falha ao recuperar postagens: ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
        }

        // Obter UID do usuário atual para marcar likedByMe
        val currentUid: String? = repo.auth.currentUser?.uid
        // Only the 20 newest posts are fetched, ordered by the nested data.createdAt field.
        // Firestore leaves out of an orderBy query any document that lacks the ordered field.
        repo.posts
            .orderBy("data.createdAt", Query.Direction.DESCENDING)
            .limit(20)
            .get()
            .addOnSuccessListener { result ->
                val places = result.map { doc ->
                    val postId = doc.id
                    // If "data" is missing or is not a map, the strings become "", the counts 0,
                    // and the optional fields null.
                    val data = doc["data"] as? Map<*, *>

                    val authorId = data?.get("authorId") as? String ?: ""
                    val authorName = data?.get("authorName") as? String ?: ""
                    val caption = data?.get("caption") as? String ?: ""
                    val imageUrl = data?.get("imageUrl") as? String
                    val rawMediaType = data?.get("mediaType") as? String
                    val rawVideoUrl = data?.get("videoUrl") as? String

                    val createdAt = data?.get("createdAt") as? Timestamp
                    val updatedAt = data?.get("updatedAt") as? Timestamp

                    // Casting to Number accepts both Long and Double values from Firestore. For
                    // example, 3.0 becomes 3.
                    val likesCount = (data?.get("likesCount") as? Number)?.toLong() ?: 0L
                    val commentsCount = (data?.get("commentsCount") as? Number)?.toLong() ?: 0L
                    val edited = (data?.get("edited") as? Boolean) ?: false

                    val mentionType = data?.get("mentionType") as? String
                    val mentionId = data?.get("mentionId") as? String
                    val mentionTitle = data?.get("mentionTitle") as? String
                    val mentionPosterUrl = data?.get("mentionPosterUrl") as? String

                    val likedBy = data?.get("likedBy") as? List<*>
                    // True only when a user is signed in and their uid is in the likedBy list. A
                    // signed-out user never sees a post as liked.
                    val likedByMe = currentUid != null && likedBy?.contains(currentUid) == true
                    // A blank video URL becomes null, as in the cache path. imageUrl and mediaType
                    // are kept exactly as stored, blank values included.
                    val resolvedVideoUrl = if (!rawVideoUrl.isNullOrBlank()) rawVideoUrl else null

                    Post(
                        id = postId,
                        authorId = authorId,
                        authorName = authorName,
                        caption = caption,
                        imageUrl = imageUrl,
                        mediaType = rawMediaType,
                        videoUrl = resolvedVideoUrl,
                        createdAt = createdAt,
                        updatedAt = updatedAt,
                        likesCount = likesCount,
                        commentsCount = commentsCount,
                        likedByMe = likedByMe,
                        edited = edited,
                        mentionType = mentionType,
                        mentionId = mentionId,
                        mentionTitle = mentionTitle,
                        mentionPosterUrl = mentionPosterUrl
                    )
                }
                onPostsLoaded(Result.success(places))
            }
            .addOnFailureListener { e ->
                onPostsLoaded(Result.failure(e))
            }
    }

    /** Opens the "Novo post" composer dialog. */
    fun openComposer() {
        // Hands the click to FeedActionListener with the binding's postButton as the clicked view.
        FeedActionListener(this, 0).onClick(binding.postButton)
    }

    override 
    fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true makes the inflated menu_feed menu show.
        menuInflater.inflate(R.menu.menu_feed, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The search item opens SearchActivity. Every other item goes to the default handling.
        if (item.itemId == R.id.action_search) {
            startActivity(Intent(this, SearchActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Stops the adapter's current video when the activity leaves the foreground.
        adapter.stopCurrentVideo()
    }

    /**
     * Each branch needs both a request code and a result code to match. Results such as a cancel
     * fall through every branch and change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == cropRequestCode) {
            // With this request code, the crop output is read from the UCrop.EXTRA_OUTPUT_URI
            // extra.
            val uri = data!!.getParcelableExtra<Uri?>(UCrop.EXTRA_OUTPUT_URI)
            if (uri != null) {
                croppedImageUri = uri
                mediaType = "image"
                previewImage?.setImageURI(uri)
                previewImage?.visibility = View.VISIBLE
            }
        } else if (resultCode == UCrop.RESULT_ERROR && requestCode == cropRequestCode) {
            val err = data!!.getSerializableExtra(UCrop.EXTRA_ERROR) as Throwable?
            val msg = err?.message ?: "Falha ao recortar imagem"
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        } else if (resultCode == RESULT_OK && requestCode == mentionRequestCode) {
            val mType = data?.getStringExtra("mentionType")
            val mId = data?.getStringExtra("mentionId")
            val mTitle = data?.getStringExtra("mentionTitle")
            val mPoster = data?.getStringExtra("mentionPosterUrl")
            // A mention is accepted only when both type and id are present. Title and poster may
            // be null.
            if (!mType.isNullOrBlank() && !mId.isNullOrBlank()) {
                mentionType = mType
                mentionId = mId
                mentionTitle = mTitle
                mentionPosterUrl = mPoster
                mentionContainer?.findViewById<TextView>(R.id.textMentionInfo)?.let {
                    // The id stands in for a missing title. For example, a movie with id "42" and
                    // no title shows "Selecionado filme: 42". Any type other than movie or series
                    // gets the generic text.
                    val label = when (mType) {
                        "movie" -> "Selecionado filme: ${mTitle ?: mId}"
                        "series" -> "Selecionada série: ${mTitle ?: mId}"
                        else -> "Conteúdo selecionado"
                    }
                    it.text = label
                }
                // Preview de poster se imagem ainda não selecionada
                if (croppedImageUri == null && !mPoster.isNullOrBlank()) {
                    previewImage?.visibility = View.VISIBLE
                    previewImage?.let {
                        Glide.with(this)
                            .load(mPoster)
                            .placeholder(R.drawable.ic_image_placeholder)
                            .error(R.drawable.ic_image_placeholder)
                            .centerCrop()
                            .into(it)
                    }
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == channelRequestCode) {
            // Compatível com ambos formatos de extras
            val cId = data?.getStringExtra("channel_id") ?: data?.getStringExtra("channelId") ?: data?.getStringExtra("selected_id")
            // Each chain takes the first key present, so an intent with only "channelId" = "abc"
            // gives cId "abc". The poster has no "selected_" fallback.
            val cTitle = data?.getStringExtra("channel_title") ?: data?.getStringExtra("channelTitle") ?: data?.getStringExtra("selected_name")
            val cPoster = data?.getStringExtra("channel_image_url") ?: data?.getStringExtra("channelImageUrl")
            if (!cId.isNullOrBlank()) {
                // This overwrites any movie or series mention chosen earlier, because both results
                // use the same four fields.
                mentionType = "channel"
                mentionId = cId
                mentionTitle = cTitle
                mentionPosterUrl = cPoster
                mentionContainer?.findViewById<TextView>(R.id.textMentionInfo)?.let {
                    // A missing title falls back to the channel id, as with the other mentions.
                    val label = "Selecionado canal: ${cTitle ?: cId}"
                    it.text = label
                }
                // As above, the channel poster is shown only while no image has been picked.
                if (croppedImageUri == null && !cPoster.isNullOrBlank()) {
                    previewImage?.visibility = View.VISIBLE
                    previewImage?.let {
                        Glide.with(this)
                            .load(cPoster)
                            .placeholder(R.drawable.ic_image_placeholder)
                            .error(R.drawable.ic_image_placeholder)
                            .centerCrop()
                            .into(it)
                    }
                }
            }
        }
    }

    companion object {
        const val UNSET_CODE = 0
    }
}
