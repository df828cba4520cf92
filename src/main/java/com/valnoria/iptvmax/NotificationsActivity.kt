/*
 * Admin form that composes a push notification, picks its audience and sets what a tap opens.
 * onCreate builds the view holder, wires the send button and sets section visibility before the
 * user check, then passes the users/{uid} document on through ActivitySuccessForwarder. send
 * validates the form and turns the chosen target into a JSON data payload. It then queries users
 * and hands the snapshot, both switch states, the title, message and payload to FcmTokenCollector.
 * contents and itemsByLabel hold the catalogue suggestions, and send reads selectedItem to decide
 * the media type and title.
 */
package com.valnoria.iptvmax

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.callbacks2.ActivitySuccessForwarder
import app.callbacks2.FcmTokenCollector
import app.callbacks2.NotificationsFailureListener
import app.callbacks2.NotificationsSetupCallback
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.valnoria.iptvmax.model.ContentItem
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * Admin screen that sends a push notification (title, message, what the tap opens) to the users'
 * saved FCM tokens, optionally only premium or only non-premium users. The role gate and the
 * form wiring are in NotificationsSetupCallback; the send goes FcmTokenCollector → ID token →
 * NotificationSender (https://functions.example/sendAdminNotification).
 */
class NotificationsActivity : AppCompatActivity() {

    /** Views of activity_notifications (labelField and contentSearch are the same field). */
    class Binding(activity: AppCompatActivity) {
        val toolbar: MaterialToolbar = activity.findViewById(R.id.toolbar)
        val titleInput: EditText = activity.findViewById(R.id.notificationTitleInput)
        val messageInput: EditText = activity.findViewById(R.id.notificationMessageInput)
        val radioGroupTarget: RadioGroup = activity.findViewById(R.id.radioGroupTarget)
        val contentSection: LinearLayout = activity.findViewById(R.id.contentSection)
        val tmdbLayout: TextInputLayout = activity.findViewById(R.id.tmdbLayout)
        val contentSearch: AutoCompleteTextView = activity.findViewById(R.id.contentSearch)
        /**
         * The same view as contentSearch, so both names refer to one field.
         */
        val labelField: AutoCompleteTextView = contentSearch
        val contentIdField: EditText = activity.findViewById(R.id.contentIdField)
        val btnSearch: Button = activity.findViewById(R.id.btnSearch)
        val btnClearMedia: Button = activity.findViewById(R.id.btnClearMedia)
        val inputLayout: TextInputLayout = activity.findViewById(R.id.linkLayout)
        val editField: EditText = activity.findViewById(R.id.linkInput)
        val switchOnlyPremium: MaterialSwitch = activity.findViewById(R.id.switchOnlyPremium)
        /**
         * The same switch as switchOnlyPremium; reading either gives one state.
         */
        val radioReleaseDate: MaterialSwitch = switchOnlyPremium
        val btnSend: Button = activity.findViewById(R.id.btnSendNotification)
        val progress: ProgressBar = activity.findViewById(R.id.notificationProgress)
    }

    lateinit var binding: Binding
    /**
     * Looked up in onCreate outside Binding. Its state goes to FcmTokenCollector, but it does not
     * change the Firestore query.
     */
    lateinit var switchOnlyNonPremium: MaterialSwitch
    var contents: List<ContentItem> = emptyList()
    /**
     * A LinkedHashMap keeps catalogue order for the dropdown. When two items share a label, only
     * the last one is kept.
     */
    val itemsByLabel = LinkedHashMap<String, ContentItem>()
    /**
     * Stays null when an id is typed by hand. send then treats the content as a movie and uses the
     * notification title.
     */
    var selectedItem: ContentItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        binding = Binding(this)
        switchOnlyNonPremium = findViewById(R.id.switchOnlyNonPremium)
        setSupportActionBar(binding.toolbar)
        binding.btnSend.setOnClickListener { send() }
        // Runs before the user check so that the sections match the radio button checked at start.
        refreshFormState()

        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            Toast.makeText(this, "Acesso negado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // A failed read goes to NotificationsFailureListener kind 2.
        FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
            .addOnSuccessListener(ActivitySuccessForwarder(NotificationsSetupCallback(this, 0), 1))
            .addOnFailureListener(NotificationsFailureListener(this, 2))
    }

    /** The content fields show for "Um filme ou série", the link field for "Um link". */
    fun refreshFormState() {
        val checked = binding.radioGroupTarget.checkedRadioButtonId
        // Any target other than content or link, such as premium, hides both sections.
        binding.contentSection.visibility = if (checked == R.id.radioTargetContent) View.VISIBLE else View.GONE
        binding.inputLayout.visibility = if (checked == R.id.radioTargetLink) View.VISIBLE else View.GONE
    }

    /** Catalogue titles as suggestions: "Title (year) · Filme|Série" → item. */
    fun showContents() {
        itemsByLabel.clear()
        for (item in contents) {
            val kind = if (item.type.equals("movie", ignoreCase = true)) "Filme" else "Série"
            // The year appears only when ano is set, e.g. "Duna (2021) · Filme". Every type other
            // than movie is labelled Série.
            val year = item.ano?.let { " ($it)" } ?: ""
            itemsByLabel["${item.title}$year · $kind"] = item
        }
        binding.contentSearch.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, itemsByLabel.keys.toList())
        )
    }

    fun setTmdbField(value: String) {
        binding.contentIdField.setText(value)
    }

    fun setLoading(loading: Boolean) {
        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
        // The send button stays disabled while loading, so a second send cannot start mid-way.
        binding.btnSend.isEnabled = !loading
    }

    fun setSending(sending: Boolean) {
        setLoading(sending)
    }

    fun send() {
        val title = binding.titleInput.text.toString().trim()
        val message = binding.messageInput.text.toString().trim()
        if (title.isEmpty() || message.isEmpty()) {
            Toast.makeText(this, "Preencha título e mensagem", Toast.LENGTH_SHORT).show()
            return
        }
        // With no signed-in user, send returns silently and leaves the form unchanged.
        val user = FirebaseAuth.getInstance().currentUser ?: return
        val data = JSONObject()
        when (binding.radioGroupTarget.checkedRadioButtonId) {
            R.id.radioTargetContent -> {
                val contentId = binding.contentIdField.text.toString().trim()
                // Only a whole number passes, e.g. "42"; "abc" or an empty field stops here. The
                // payload keeps the trimmed text, not the parsed number.
                if (contentId.toIntOrNull() == null) {
                    Toast.makeText(this, "Escolha um conteúdo ou informe o TMDB id", Toast.LENGTH_SHORT).show()
                    return
                }
                val item = selectedItem
                // No picked item counts as a movie. A picked item of any type other than movie is
                // sent as "tv".
                val isMovie = item == null || item.type.equals("movie", ignoreCase = true)
                data.put("mediaType", if (isMovie) "movie" else "tv")
                data.put("contentId", contentId)
                // When the id was typed by hand, the notification title stands in for the content
                // title.
                data.put("title", item?.title ?: title)
            }
            R.id.radioTargetLink -> {
                val url = binding.editField.text.toString().trim()
                if (!url.startsWith("http")) {
                    Toast.makeText(this, "Informe um link válido", Toast.LENGTH_SHORT).show()
                    return
                }
                data.put("action", "OPEN_LINK")
                data.put("url", url)
            }
            // If no listed option is checked, data stays empty and the push carries no action.
            R.id.radioTargetPremium -> data.put("action", "OPEN_PREMIUM")
        }
        // The payload is handed over as a string inside a Ref holder, the form FcmTokenCollector
        // takes.
        val holder = Ref.ObjectRef<Any?>()
        holder.element = data.toString()
        setLoading(true)
        var query: Query = FirebaseFirestore.getInstance().collection("users")
        // Only the premium switch narrows the query. The non-premium switch state is passed to the
        // collector as is.
        if (binding.switchOnlyPremium.isChecked) {
            query = query.whereEqualTo("data.premium", true)
        }
        query.get()
            .addOnSuccessListener(
                ActivitySuccessForwarder(
                    FcmTokenCollector(
                        binding.switchOnlyPremium.isChecked,
                        switchOnlyNonPremium.isChecked,
                        this,
                        user,
                        title,
                        message,
                        holder,
                        JSONObject()
                    ),
                    2
                )
            )
            .addOnFailureListener(NotificationsFailureListener(this, 0))
    }

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun onRadioChanged(activity: NotificationsActivity) {
            // Updates which sections are shown, based on the currently checked target.
            activity.refreshFormState()
        }
    }
}
