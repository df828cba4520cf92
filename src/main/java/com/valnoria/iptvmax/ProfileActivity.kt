/*
 * Shows the signed-in user's profile: it binds the views by hand, fills them at once from the
 * "profile_cache" and "favorites_cache" SharedPreferences, then reads the Firestore document
 * users/{uid} to refresh them. The favorites grid gets its column count from the measured
 * RecyclerView width, and its adapter is attached only once that width is known. Photo changes go
 * pick → UCrop square crop → scaled JPEG → Base64 → upload, and each upload or removal first gets
 * a fresh Firebase ID token. auth, db and binding are set in onCreate, and every other method
 * depends on them. hasPhotoRef is shared by the Firestore handler, the photo click handler and the
 * removal flow.
 */
package com.valnoria.iptvmax

import callbacks.ChatCallback as ActionCallback
import app.callbacks2.ActivitySuccessForwarder
import app.callbacks2.ClickDispatcher
import app.callbacks2.DependencyFactory
import app.callbacks2.DispatchingFailureListener
import app.callbacks2.TaskFailureListener as FailureHandler
import app.callbacks2.GridLayoutListener
import app.callbacks2.GridSpacingDecoration
import app.callbacks2.GridSpanLayoutListener
import app.callbacks2.ProfileNavListener
import app.callbacks2.ProfileResultHandler
import app.callbacks2.ProfileUploadFailureListener
import app.callbacks2.SnapshotHandler
import app.dispatch.ActionDispatcher
import com.valnoria.iptvmax.model.ContentItem as Episode
import com.google.gson.reflect.TypeToken
import app.media.ProfileCacheData
import app.ui2.ContentAdapter2
import databinding.ActivityBinding
import androidx.viewbinding.ViewBindings as ViewLookup
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.math.floor

@Suppress("DEPRECATION")
class ProfileActivity : BaseActivity() {
    /**
     * Assigned in onCreate, before any listener or lifecycle callback here reads them.
     */
    lateinit var auth: FirebaseAuth
    lateinit var db: FirebaseFirestore
    /**
     * Built by hand in onCreate; the companion helpers reach the RecyclerView through
     * activity.binding, so they must run after it is set.
     */
    lateinit var binding: ActivityBinding

    /**
     * These two request codes tell the two steps apart in onActivityResult; pickImageLauncher also
     * sends its result under 1001, so picks from either path share one handler.
     */
    val REQUEST_IMAGE_PICK = 1001
    private val REQUEST_CROP = 1002

    val clientLazy = lazy(DependencyFactory(12))

    /** Picks an image for the profile photo; the pick then goes through the crop and upload flow. */
    val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onActivityResult(REQUEST_IMAGE_PICK, RESULT_OK, Intent().setData(uri))
    }

    /** Whether a photo is stored: set by SnapshotHandler 3, cleared on removal, read by the photo menu. */
    val hasPhotoRef = Ref.BooleanRef()

    /**
     * Deletes the photo through the same function server that stored it (ActionCallback 10); on
     * success ActionCallback 9 clears users/{uid} data.profilePhotoUrl and shows the placeholder.
     */
    fun removeProfilePhotoStorageOnly() {
        // Does nothing when no user is signed in.
        val user = auth.currentUser ?: return
        val onRemoved = ActionCallback(this, 9, user, hasPhotoRef)
        // getIdToken(true) forces a token refresh before the call; the fresh token is forwarded to
        // ActionCallback 10, and failures go to a listener built around onRemoved.
        user.getIdToken(true)
            .addOnSuccessListener(ActivitySuccessForwarder(ActionCallback(onRemoved, 10, user.uid, this), 14))
            .addOnFailureListener(DispatchingFailureListener(onRemoved, 12))
    }

    /** Shows the current profile photo full screen. */
    fun openProfilePhotoViewer() {
        // Inflated with a null parent because the dialog supplies the container.
        val photoView = layoutInflater.inflate(R.layout.dialog_view_photo, null)
        // Reuses whatever drawable the avatar shows now (cached photo, Firestore photo or
        // placeholder), so nothing is reloaded.
        photoView.findViewById<ImageView>(R.id.iv_fullscreen_photo).setImageDrawable(binding.profileImage.drawable)
        AlertDialog.Builder(this).setView(photoView).setPositiveButton("Fechar", null).show()
    }
    /**
     * Chains two results: a picked image starts the crop, and a finished crop is encoded and
     * uploaded; results other than RESULT_OK, such as a cancel, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_IMAGE_PICK -> {
                    // A result without a URI ends handling here.
                    val imageUri = data?.data ?: return
                    // The timestamp gives every crop its own cache file, so a new crop does not
                    // overwrite an earlier one.
                    val destinationFile = File(cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
                    val destUri = Uri.fromFile(destinationFile)

                    // A 1:1 ratio capped at 800×800 means the crop output is a square no larger
                    // than 800 px per side.
                    val options = UCrop.of(imageUri, destUri)
                        .withAspectRatio(1f, 1f)
                        .withMaxResultSize(800, 800)
                    val cropIntent = options.getIntent(this)
                    // Pins the intent to UCropActivity as an explicit component.
                    cropIntent.setClass(this, UCropActivity::class.java)
                    startActivityForResult(cropIntent, REQUEST_CROP)
                }
                REQUEST_CROP-> {
                    // UCrop returns the cropped file's URI in this extra.
                    val resultUri = data!!.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")
                    if (resultUri != null) {
                        val stream = contentResolver.openInputStream(resultUri)
                        val originalBitmap = BitmapFactory.decodeStream(stream)
                        stream?.close()

                        // Scales to 80%: an 800×800 crop becomes 640×640 before encoding.
                        val targetWidth = (originalBitmap.width * 0.8f).toInt()
                        val targetHeight = (originalBitmap.height * 0.8f).toInt()

                        val resizedBitmap = Bitmap.createScaledBitmap(
                            originalBitmap,
                            targetWidth,
                            targetHeight,
                            true
                        )

                        val currentUser = auth.currentUser
                        if (currentUser != null) {
                            // JPEG quality 85; Base64.NO_WRAP yields a single-line string with no
                            // line breaks, which is then sent as one value.
                            val byteArrayOutputStream = ByteArrayOutputStream()
                            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream)
                            val byteArray = byteArrayOutputStream.toByteArray()
                            val base64Photo = Base64.encodeToString(byteArray, Base64.NO_WRAP)

                            // Refreshes the ID token before the upload; the token, user, Base64
                            // photo and activity reach ActionCallback 8, and failures go to
                            // ProfileUploadFailureListener with mode 1 (the Firestore read in
                            // onCreate uses 0).
                            currentUser.getIdToken(true)
                                .addOnSuccessListener(ActivitySuccessForwarder(
                                    ActionCallback(currentUser,8, base64Photo, this)
                                    ,12))
                                .addOnFailureListener(ProfileUploadFailureListener(this, 1));
                        }

                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bind the views of the profile layout; a missing view aborts with its resource name
        val root = layoutInflater.inflate(2131558453, null, false)
        // Returns Nothing, so each elvis chain below yields a non-null view or aborts onCreate.
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(id)))
        val premiumBadge = ViewLookup.findChildViewById(root, 2131361917) as TextView?
            ?: missingView(2131361917)
        val profileImage = ViewLookup.findChildViewById(root, 2131362357) as ImageView?
            ?: missingView(2131362357)
        val recyclerView = ViewLookup.findChildViewById(root, R.id.recyclerTutoriais) as RecyclerView?
            ?: missingView(R.id.recyclerTutoriais)
        val emailText = ViewLookup.findChildViewById(root, R.id.txtPremiumExpiry) as TextView?
            ?: missingView(R.id.txtPremiumExpiry)
        // Looked up only to make sure it exists; the view itself is not kept.
        ViewLookup.findChildViewById(root, 2131362846) as TextView?
            ?: missingView(2131362846)
        val nameText = ViewLookup.findChildViewById(root, R.id.txtPremiumDays) as TextView?
            ?: missingView(R.id.txtPremiumDays)
        val toolbar = ViewLookup.findChildViewById(root, 2131362920) as MaterialToolbar?
            ?: missingView(2131362920)
        // The layout root must be a ConstraintLayout, or this cast throws.
        val layout = root as ConstraintLayout
        // emailText is bound to txtPremiumExpiry and nameText to txtPremiumDays, so the cached
        // name and email appear in those views.
        binding = ActivityBinding(layout, premiumBadge, profileImage, recyclerView, emailText, nameText, toolbar)
        setContentView(layout)

        auth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()

        binding.toolbar.setOnMenuItemClickListener(ActionDispatcher(this, 28))

        binding.toolbar.setNavigationOnClickListener(ProfileNavListener(this,0))
        binding.premiumBadge.setOnClickListener(ProfileNavListener(this
            ,1));

        // The cache is used only when both name and email are stored; otherwise the views keep
        // their layout defaults until Firestore answers.
        val prefs = getSharedPreferences("profile_cache", MODE_PRIVATE)
        val name = prefs.getString("name", null)
        val email = prefs.getString("email", null)
        val premium = prefs.getBoolean("premium", false)
        val photoBase64 = prefs.getString("photo", null)
        // The photo is stored as a Base64 string; decodeByteArray returns null for bytes it cannot
        // decode, and the placeholder is then shown.
        val photoBitmap = photoBase64?.let {
            val bytes = Base64.decode(it, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
        val data = if (name != null && email != null) ProfileCacheData(name, email, premium, photoBitmap) else null
        if (data != null) {
            binding.nameText.setText(data.name)
            binding.emailText.setText(data.email)
            binding.premiumBadge.setVisibility(if (data.premium) View.VISIBLE else View.GONE)
            if (data.photoBitmap != null) {
                // circleCrop draws a round avatar, with the placeholder shown while Glide loads.
                Glide.with(this)
                    .load(data.photoBitmap)
                    .placeholder(R.drawable.ic_profile_placeholder)
                    .circleCrop()
                    .into(binding.profileImage)
            } else {
                binding.profileImage.setImageResource(R.drawable.ic_profile_placeholder)
            }
        }

        val favCache = getSharedPreferences("favorites_cache", MODE_PRIVATE)
        val favJson = favCache.getString("favorites_list", null)
        // A missing entry or JSON Gson cannot parse both give an empty list; the TypeToken keeps
        // the List<Episode> element type at runtime.
        val favList: List<Episode> = if (favJson != null) {
                    try {
                        Gson().fromJson(favJson, object : TypeToken<List<Episode>>() {}.type)
                    } catch (e: Exception) {
                        Log.e("FavoritesCacheUtil", "Erro ao desserializar favoritos: " + e.message)
                        emptyList()
                    }
                } else {
                    emptyList()
                }
        // A mutable copy is needed because the adapter and SnapshotHandler share this same list
        // instance.
        val episodeList = ArrayList<Episode>().apply { addAll(favList) }
        val displayMetrics = getResources().getDisplayMetrics()
        val adapter = ContentAdapter2(episodeList, ProfileResultHandler(this, 9))
        // Starts with 2 columns; setupGridLayout replaces this once the width is known.
        val layoutManager = GridLayoutManager(this@ProfileActivity, 2)
        binding.recyclerView.setLayoutManager(layoutManager)
        val column = layoutManager.getSpanCount()
        applyRecyclerPadding(this@ProfileActivity, displayMetrics, column)
        // In onCreate the view is usually not measured yet (width 0), so the setup waits for the
        // first global layout; until it runs, no adapter is attached and the grid is empty.
        if (binding.recyclerView.getWidth() > 0) {
            setupGridLayout(displayMetrics, this@ProfileActivity, layoutManager, adapter, binding.recyclerView.getWidth())
        } else {
            binding.recyclerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(GridLayoutListener(this,displayMetrics,layoutManager,adapter))
        }

        binding.recyclerView.addOnLayoutChangeListener(
            GridSpanLayoutListener(
                1,
            displayMetrics,
            layoutManager,this@ProfileActivity)
        )
        // Keeps 30 off-screen item views for reuse, and turns off change animations so items
        // updated in place rebind without a crossfade.
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.setItemViewCacheSize(30)
        binding.recyclerView.getItemAnimator()?.let {
            (it as? DefaultItemAnimator)?.supportsChangeAnimations = false
        }

        val user = auth.currentUser
        // One BooleanRef shared by SnapshotHandler and ClickDispatcher, so the photo flag set on
        // load is the one read on tap.
        val uploadResultListener = hasPhotoRef
        if (user != null) {
            // First read of users/{uid}, handled together with the shared flag, the list and the
            // adapter.
            db.collection("users").document(user.uid).get()
                .addOnSuccessListener(
                    ActivitySuccessForwarder(
                        @Suppress("UNCHECKED_CAST")
                        SnapshotHandler(
                        this, uploadResultListener, user, episodeList as ArrayList<Any?>, adapter)
                    , 10))
                .addOnFailureListener(
                    ProfileUploadFailureListener(
                        this,
                        0));
        }

        // Taps on the avatar go through ClickDispatcher, which receives the shared photo flag.
        binding.profileImage.setOnClickListener(ClickDispatcher(8,uploadResultListener,this))

        // These IDs were bound above, so these lookups return the same views the binding holds.
        val txtPremiumDays = findViewById<TextView>(R.id.txtPremiumDays)
        val txtPremiumExpiry = findViewById<TextView>(R.id.txtPremiumExpiry)
        val recyclerTutoriais = findViewById<RecyclerView>(R.id.recyclerTutoriais)

        // Second read of the same document, this one for the premium views; without a signed-in
        // user a message is shown instead.
        if (user != null) {
            db.collection("users").document(user.uid).get()
                .addOnSuccessListener(
                    ActivitySuccessForwarder(
                        SnapshotHandler(
                    txtPremiumDays, txtPremiumExpiry, user, recyclerTutoriais, this, 4)
                , 15)).addOnFailureListener(FailureHandler(11,txtPremiumDays
                    , txtPremiumExpiry))
        } else {
            txtPremiumDays.text = "Usuário não autenticado."
            txtPremiumExpiry.text = ""
        }
    }

    override fun onResume() {
        super.onResume()
        // Reads the document again on every resume; with nobody signed in, nothing is done.
        val user = auth.currentUser ?: return
        db.collection("users").document(user.uid).get()
            .addOnSuccessListener(
                ActivitySuccessForwarder(ProfileResultHandler(this, 0), 11)
            )
    }

    companion object {
        const val DEFAULT_OPTION = 0
        @JvmStatic
        fun getSystemProperty(key: String): String {
            return try {
                val sp = Class.forName("android.os.SystemProperties")
                val method = sp.getMethod("get", String::class.java)
                method.invoke(null, key) as? String ?: ""
            } catch (_: Throwable) {
                ""
            }
        }

        @JvmStatic
        fun applyRecyclerPadding(activity: ProfileActivity, metrics: DisplayMetrics, column: Int) {
            // Removes every existing decoration first, so repeated calls after span changes do not
            // stack spacing.
            while (activity.binding.recyclerView.getItemDecorationCount() > 0) {
                activity.binding.recyclerView.removeItemDecorationAt(0)
            }
            // A smallest width of 600 dp or more counts as a tablet; a phone at density 3 gets 10
            // dp × 3 = 30 px of padding.
            val smallestWidthDp = activity.getResources().getConfiguration().smallestScreenWidthDp
            val isTablet = smallestWidthDp >= 600
            val paddingDp = if (isTablet) 16 else 10
            val paddingPx = (paddingDp * metrics.density).toInt()
            activity.binding.recyclerView.setPadding(
                paddingPx,
                activity.binding.recyclerView.getPaddingTop(),
                paddingPx,
                activity.binding.recyclerView.getPaddingBottom()
            )
            // Items may scroll into the padding area instead of being clipped at it.
            activity.binding.recyclerView.setClipToPadding(false)
            activity.binding.recyclerView.addItemDecoration(GridSpacingDecoration(column, paddingPx, 1))
        }

        @JvmStatic
        fun setupGridLayout(
            displayMetrics: DisplayMetrics,
            activity: ProfileActivity,
            layoutManager: GridLayoutManager,
            adapter: ContentAdapter2,
            screenWidthPx: Int
        ) {
            // Example: a phone 1080 px wide at density 3 is 360 dp, floor((360+10)/(110+10)) = 3
            // columns; a tablet at 800 dp gives floor(816/156) = 5.
            val displayWidthDp = (screenWidthPx / displayMetrics.density)
            val smallestWidthDp = activity.getResources().getConfiguration().smallestScreenWidthDp
            val isTablet = smallestWidthDp >= 600
            val itemWidthDp = if (isTablet) 140f else 110f
            val padDp = if (isTablet)  16f else 10f
            val minSpan = if (isTablet) 3 else 2
            val maxSpan = if (isTablet) 8 else 6
            val requestSpan =
                floor(((displayWidthDp + padDp) / (itemWidthDp + padDp)).toDouble()).toInt()
            // Clamped to 2–6 columns on phones and 3–8 on tablets.
            val spanCount = requestSpan.coerceIn(minSpan, maxSpan)
            // Spacing is redone only when the count changes, since the decoration depends on the
            // column count.
            if (spanCount != layoutManager.getSpanCount()) {
                layoutManager.setSpanCount(spanCount)
                applyRecyclerPadding(activity,displayMetrics,spanCount)
            }
            // The adapter is attached once, on the first call that has a real width.
            if (activity.binding.recyclerView.getAdapter() == null) {
                activity.binding.recyclerView.setAdapter(adapter)
            }
        }
    }
}
