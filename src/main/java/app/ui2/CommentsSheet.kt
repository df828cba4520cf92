/*
 * Shows a post's comments in a full-height bottom sheet and sends new ones. onCreate must run
 * first, because it reads the post id and builds the repository and adapter that onViewCreated and
 * loadComments rely on. loadComments queries the comments oldest first and passes the results or
 * failures to one feed callback, which updates the title and the list.
 */
package app.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.ChatCallback as ActionCallback2
import app.callbacks2.DispatchingFailureListener
import app.callbacks2.FeedUpdateCallback
import app.callbacks2.MultiClickListener
import app.callbacks2.SuccessDispatcher2 as SuccessListener2
import app.chat.FeedRepository
import app.chat.SuccessListener
import app.downloads.ui.ActionCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.valnoria.iptvmax.R

class CommentsSheet : BottomSheetDialogFragment() {

    lateinit var repo: FeedRepository
    lateinit var adapter: CommentAdapter2
    /**
     * showLikes reaches the adapter only once, in onCreate, and only for a signed-in user, so
     * changing it later does not reach the adapter by itself.
     */
    var showLikes = false
    @JvmField var replyToCommentId: String? = null
    @JvmField var replyToUserName: String? = null
    @JvmField var lastSubmitted: String? = null
    // The reply target under the names the comment row actions use.
    var replyParentId: String?
        get() = replyToCommentId
        set(value) { replyToCommentId = value }
    var replyToName: String?
        get() = replyToUserName
        set(value) { replyToUserName = value }
    val isAdmin: Boolean get() = adapter.isAdmin
    // The send button passes the reply parent as title; the list reload expands imageUrl's replies.
    var title: String?
        get() = replyToCommentId
        set(value) { replyToCommentId = value }
    var imageUrl: String?
        get() = lastSubmitted
        set(value) { lastSubmitted = value }
    var postId: String = ""

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        // This must be set before onViewCreated, because loadComments builds the comments path
        // from it.
        postId = arguments?.getString("post_id") ?: ""

        val firestore = FirebaseFirestore.getInstance()
        val auth = FirebaseAuth.getInstance()
        repo = FeedRepository(firestore, auth)

        adapter = CommentAdapter2(mutableListOf(), this)

        // 🔥 enviar likes para o adapter
        auth.currentUser?.uid?.let { uid ->
            adapter.currentUserId = uid
            adapter.showLikes = showLikes
            // Rebinds any rows already shown so they reflect the current user and the like
            // setting.
            adapter.notifyDataSetChanged()

            // Fetches the signed-in user's profile document; an action callback built with this
            // sheet and the uid receives the result.
            firestore.collection("users").document(uid).get()

                .addOnSuccessListener(SuccessListener(ActionCallback(6, this, uid), 7))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        s: Bundle?
    ) = inflater.inflate(R.layout.bs_comments, container, false)

    override fun onStart() {
        super.onStart()

        dialog?.let {

            val sheet = it.findViewById<View>(R.id.design_bottom_sheet)

            sheet?.let {

                val behavior = BottomSheetBehavior.from(it)

                // Skipping the collapsed state and opening expanded, together with the
                // MATCH_PARENT height below, makes the sheet fill the screen and close when
                // dragged down instead of stopping halfway.
                behavior.skipCollapsed = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED

                it.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                it.requestLayout()
            }
        }
    }

    override fun onViewCreated(v: View, s: Bundle?) {
        super.onViewCreated(v, s)

        val rv = v.findViewById<RecyclerView>(R.id.rvComments)
        val et = v.findViewById<EditText>(R.id.etComment)
        val btn = v.findViewById<MaterialButton>(R.id.btnSend)

        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter

      v.findViewById<TextView>(R.id.tvCommentsTitle)

        // loadComments reads the root view, which is already set while onViewCreated runs, so the
        // first load is not skipped.
        loadComments()

        btn.setOnClickListener(MultiClickListener(this, 8, et, btn))
    }

    fun loadComments() {

        // Returns without loading when there is no view, such as after the view is destroyed.
        val root = view ?: return
        val tvTitle = root.findViewById<TextView>(R.id.tvCommentsTitle)
        val rv = root.findViewById<RecyclerView>(R.id.rvComments)

        val callback = FeedUpdateCallback(this, tvTitle, rv, 2)

        val uid = repo.auth.currentUser?.uid

        // Comments come from the post's comments subcollection, ordered by the nested
        // data.createdAt field so the oldest come first.
        repo.posts.document(postId).collection("comments")
            .orderBy("data.createdAt", Query.Direction.ASCENDING).get()
            .addOnSuccessListener(SuccessListener2(ActionCallback2(callback, 17, uid, postId), 18))
            .addOnFailureListener(DispatchingFailureListener(callback, 16))
    }




}
