/*
 * Edits the channel and category lists stored in Firestore as the fields channelsData of
 * config/channels and categoriesData of config/channel_categories. The activity keeps the full
 * channel list and the category list in memory. filterChannels derives a filtered view from them
 * and pushes it into the adapter. The channel and category dialogs collect input in views and hand
 * those views, the activity and the dialog to listener classes. saveChannels and saveCategories
 * write the whole in-memory list back with merge. onCreate checks the layout, then reads the
 * signed-in user's document before the screen is used.
 */
package com.valnoria.iptvmax

import app.callbacks2.ChannelAdminFailureListener
import app.callbacks2.ChannelAdminHandler
import app.callbacks2.ChannelSaveClickListener
import app.callbacks2.ActionTask
import app.callbacks2.ReorderClickHandler
import app.callbacks2.AdminDialogClickListener
import app.callbacks2.CallbackDispatcher
import app.callbacks2.ClickDispatcher
import app.callbacks2.TaskFailureListener as FailureHandler
import app.callbacks2.MultiClickListener
import app.callbacks2.SuccessDispatcher

import app.ui2.ContentAdapter2

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.valnoria.iptvmax.model.Canal
import com.valnoria.iptvmax.model.CanalCategoria

import androidx.appcompat.app.AlertDialog.Builder as g_2
import androidx.appcompat.app.AppCompatActivity

class ChannelAdminActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * Appends one vertical row to container: an editable URL field above a right-aligned strip
         * of three small buttons labelled ↑, ↓ and -. Each button gets a ReorderClickHandler for
         * the same container and row, differing only in the selector 0, 1 or 2. A null url leaves
         * the field empty, as TextView treats null text as empty.
         */
        fun addStreamRow(
            activity: ChannelAdminActivity,
            container: LinearLayout,
            url: String?
        ) {
            val row = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Margins and paddings in this companion are raw pixels, not dp, so the spacing
                // changes with screen density.
                lp.topMargin = 8
                layoutParams = lp
            }

            val et = EditText(activity).apply {
                hint = "URL do Stream"
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                setText(url)
            }

            val orderLayout = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                setPadding(0, 4, 0, 0)
                gravity = Gravity.END
            }

            val btnUp = createControlButton(activity, "↑").apply {
                setOnClickListener(ReorderClickHandler(container, row, 0))
            }
            val btnDown = createControlButton(activity, "↓").apply {
                setOnClickListener(ReorderClickHandler(container, row, 1))
            }
            val btnRemove = createControlButton(activity, "-").apply {
                setOnClickListener(ReorderClickHandler(container, row, 2))
            }


            orderLayout.addView(btnUp)
            orderLayout.addView(btnDown)
            orderLayout.addView(btnRemove)

            row.addView(et)
            row.addView(orderLayout)
            // Rows are only ever appended here, so a new row always lands below the existing ones.
            container.addView(row)
        }

        /**
         * minWidth and minHeight of 0 drop the platform's default minimum button size, so the
         * short label plus 16 by 8 pixel padding decides how big the button is.
         */
        fun createControlButton(
            activity: ChannelAdminActivity,
            text: String
        ): Button {
            return Button(activity).apply {
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.marginStart = 8
                layoutParams = lp
                this.text = text
                textSize = 12f
                minWidth = 0
                minHeight = 0
                setPadding(16, 8, 16, 8)
            }
        }
    }

    lateinit var adapter: ContentAdapter2

    /**
     * Instance shortcut that passes this activity to the companion version.
     */
    fun addStreamRow(container: LinearLayout, url: String?) = addStreamRow(this, container, url)

    lateinit var recyclerView: RecyclerView
    lateinit var editSearch: EditText

    /**
     * Null means no category filter; any non-null id limits filterChannels to channels whose
     * categoryId is equal to it.
     */
    var selectedCategoryId: String? = null

    /**
     * Master list that saveChannels writes; filteredChannels is only a view of it for the adapter.
     */
    var channels: MutableList<Canal> = ArrayList()
    var categories = ArrayList<CanalCategoria>()
    var filteredChannels: List<Canal> = emptyList()

    /**
     * A channel passes when the category check holds and, for a non-blank query, its name contains
     * the query ignoring case. A null name fails every non-blank query. Example: with category "a"
     * selected and query "NEWS", a channel in "a" named "Band News" passes, while one in "b" or
     * one with a null name does not. A blank query keeps every channel of the selected category.
     */
    fun filterChannels(query: String) {
        filteredChannels = channels.filter {
            var ok = true

            // filtro por categoria
            if (selectedCategoryId != null && it.categoryId != selectedCategoryId) {
                ok = false
            }

            // filtro por texto de busca
            if (!query.isBlank()) {
                ok = ok && (it.name?.let { name -> name.contains(query, true) } ?: false)
            }

            ok
        }

        // adapter is lateinit, so calling this before it is assigned throws; the list is swapped
        // whole and fully redrawn.
        adapter.items = filteredChannels
        adapter.notifyDataSetChanged()
    }


    /**
     * Stores the entire categories list under categoriesData; merge keeps the document's other
     * fields, but this field is replaced by the current list. The same callback goes to both the
     * success wrapper (selector 3) and the failure wrapper (selector 2).
     */
    fun saveCategories(callback: () -> Unit) {
        FirebaseFirestore.getInstance()
            .collection("config").document("channel_categories")
            .set(
                mapOf(
                    "categoriesData" to categories
                ),
                SetOptions.merge()
            )
            .addOnSuccessListener(
                SuccessDispatcher(CallbackDispatcher(3, this, callback), 16)
            )
            .addOnFailureListener(
                FailureHandler(2, this, callback)
            )
    }
    /**
     * Same write pattern as saveCategories for the channels list. There is no caller callback
     * here: the outcome goes to ChannelAdminHandler with selector 5, or
     * ChannelAdminFailureListener with selector 0.
     */
    fun saveChannels() {
        FirebaseFirestore.getInstance()
            .collection("config").document("channels")
            .set(
                mapOf(
                    "channelsData" to channels
                ),
                SetOptions.merge()
            )
            .addOnSuccessListener(
                SuccessDispatcher(ChannelAdminHandler(this, 5), 12)
            )
            .addOnFailureListener(
                ChannelAdminFailureListener(this, 0)
            )
    }
    /**
     * A null canal opens an empty form for a new channel. In that case delete is hidden, ExoPlayer
     * is unchecked and one blank stream row is added. An existing channel fills every field and
     * gets one row per stored URL, or a single blank row when it has none.
     */
    fun showChannelDialog(canal: Canal?) {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.fui_activity_action_code, null)

        val etNome = view.findViewById<EditText>(R.id.et_nome_canal)
        val etLogo = view.findViewById<EditText>(R.id.et_logo_canal)
        val etIdApi = view.findViewById<EditText>(R.id.et_id_api)
        val layoutStreams = view.findViewById<LinearLayout>(R.id.layout_streams)
        // The button under this id adds stream rows; its ClickDispatcher holds layoutStreams so
        // new rows go into the same container.
        val btnAddStream = view.findViewById<Button>(R.id.action_code_cancel)
        btnAddStream.setOnClickListener(
            ClickDispatcher(1, this, layoutStreams)
        )

        val spinnerCategoria = view.findViewById<Spinner>(R.id.progress_circular_supporting_text)

        val cbPremium = view.findViewById<CheckBox>(R.id.cb_premium)
        val cbAdult = view.findViewById<CheckBox>(R.id.cb_adult)
        val cbIsAvailable = view.findViewById<CheckBox>(R.id.cb_isAvailable)
        val cbUsarExoplayer = view.findViewById<CheckBox>(R.id.cb_usar_exoplayer)

        val btnSalvar = view.findViewById<Button>(R.id.action_code_sent_description)
        val btnExcluir = view.findViewById<Button>(R.id.action_code_resend)

        // Spinner positions follow the order of categories, so a selected position maps straight
        // back to categories at that index.
        val categoryNames = categories.map { it.name }

        val spinnerAdapter = ArrayAdapter(
            view.context,
            android.R.layout.simple_spinner_item,
            categoryNames
        )
        spinnerAdapter.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item
        )

        spinnerCategoria.adapter = spinnerAdapter

        if (canal != null) {
            etNome.setText(canal.name)
            etLogo.setText(canal.logoUrl)
            etIdApi.setText(canal.idApi ?: "")

            if (!canal.streamUrls.isNullOrEmpty()) {
                canal.streamUrls.forEach { url ->
                    addStreamRow(this, layoutStreams, url)
                }
            } else {
                addStreamRow(this, layoutStreams, "")
            }

            cbPremium.isChecked = canal.isPremium
            cbAdult.isChecked = canal.isAdult
            cbIsAvailable.isChecked = canal.isAvailable
            cbUsarExoplayer.isChecked = canal.usarExoplayer

            btnExcluir.visibility = View.VISIBLE

            // indexOfFirst gives -1 when the channel's categoryId matches no category; the spinner
            // then stays on its default first entry.
            val catIndex = categories.indexOfFirst { it.id == canal.categoryId }
            if (catIndex >= 0) spinnerCategoria.setSelection(catIndex)
        } else {
            btnExcluir.visibility = View.GONE
            cbUsarExoplayer.isChecked = false
            addStreamRow(this, layoutStreams, "")
        }

        // g_2 is AlertDialog.Builder; the dialog is created before the listeners are set so both
        // buttons can receive it.
        val dialog = g_2(this)
            .setView(view)
            .setCancelable(true)
            .create()

        // The save listener receives every input view plus the original canal, which stays null
        // for a new channel, and the dialog.
        btnSalvar.setOnClickListener(
            ChannelSaveClickListener(
                etNome, etLogo, etIdApi,
                layoutStreams, spinnerCategoria,
                this,
                cbPremium, cbAdult, cbIsAvailable, cbUsarExoplayer,
                canal, dialog
            )
        )
        // This button is only visible for an existing channel, so it can only be clicked when
        // canal is non-null.
        btnExcluir.setOnClickListener(
            MultiClickListener(
                canal,
                1,
                this,
                dialog
            )
        )
        dialog.show()
    }
    /**
     * Builds the category form entirely in code. When editing, a disabled field shows the existing
     * id so it can be seen but not changed. Only the positive button has a listener, which
     * receives the name field, the original categoria (null for a new one), the adult checkbox and
     * the optional callback.
     */
    fun showCategoryDialog(
        categoria: CanalCategoria?,
        callback: (() -> Any?)?
    ) {
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 16)
        }

        val etNome = EditText(this)
        container.addView(etNome)

        val cbAdulta = CheckBox(this).apply {
            text = "Categoria adulta (18+)"
        }

        if (categoria != null) {
            etNome.setText(categoria.name)

            val etId = EditText(this).apply {
                hint = "ID da Categoria"
                setText(categoria.id)
                isEnabled = false
            }
            container.addView(etId)

            cbAdulta.isChecked = categoria.isAdult
        }

        // Added after the optional id field so the checkbox always sits last in the form.
        container.addView(cbAdulta)

        g_2(this)
            .setTitle(if (categoria == null) "Adicionar Categoria" else "Editar Categoria")
            .setView(container)
            .setPositiveButton("Salvar", AdminDialogClickListener(etNome, categoria, this, cbAdulta, callback, 0))
            .setNegativeButton("Cancelar", null)
            .show()
    }
    /**
     * Seven child views are looked up in turn. missingId is set to each id just before its check,
     * so when a lookup returns null it still holds the failing id, and the method throws with that
     * resource's name. Only when all seven exist is the content view set. After that a signed-in
     * user is required.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Verifica se o layout contém todas as views obrigatórias
        val view = layoutInflater.inflate(2131558432, null, false)
        var missingId = 2131361962
        if (ViewBindings.findChildViewById<FloatingActionButton>(view, 2131361962) != null) {
            missingId = 2131361980
            if (ViewBindings.findChildViewById<FloatingActionButton>(view, 2131361980) != null) {
                missingId = 2131361981
                if (ViewBindings.findChildViewById<FloatingActionButton>(view, 2131361981) != null) {
                    missingId = 2131362195
                    if (ViewBindings.findChildViewById<EditText>(view, 2131362195) != null) {
                        missingId = 2131362280
                        if (ViewBindings.findChildViewById<FloatingActionButton>(view, 2131362280) != null) {
                            missingId = 2131362662
                            if (ViewBindings.findChildViewById<RecyclerView>(view, 2131362662) != null) {
                                missingId = 2131362736
                                if (ViewBindings.findChildViewById<Spinner>(view, 2131362736) != null) {
                                    setContentView(view as ConstraintLayout)

                                    val auth = FirebaseAuth.getInstance()
                                    val db = FirebaseFirestore.getInstance()

                                    val uid = auth.currentUser?.uid
                                    if (uid == null) {
                                        Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
                                        // Without a uid the activity closes; the return keeps the
                                        // Firestore read below from starting.
                                        finish()
                                        return
                                    }
                                    // Reads users/<uid>; the result goes to ChannelAdminHandler
                                    // with selector 0, and errors go to
                                    // ChannelAdminFailureListener with selector 2.
                                    db.collection("users").document(uid)
                                        .get()
                                        .addOnSuccessListener(
                                            SuccessDispatcher(ChannelAdminHandler(this, 0), 15)
                                        )
                                        .addOnFailureListener(
                                            ChannelAdminFailureListener(this, 2)
                                        )
                                    // Leaves before the throw below, which is reached only when
                                    // one of the view checks fails.
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
