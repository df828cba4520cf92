/*
 * Builds one Canal from the dialog fields, then writes it into activity.channels before
 * saveChannels runs, so the save sees the change. editedChannel picks the mode. When it is
 * non-null, the channel keeps its id and favourite flag and replaces the entry with the same id.
 * When it is null, a new channel gets the current epoch milliseconds as its id and is appended.
 */
package app.callbacks2

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog as ConfirmDialog
import com.valnoria.iptvmax.ChannelAdminActivity
import com.valnoria.iptvmax.model.Canal

/**
 * Listener do botão de salvar no diálogo de edição de canal.
 * Lê os campos da UI (nome, URL, logo, categoria, tags, flags) e
 * persiste via saveChannels().
 */
class ChannelSaveClickListener(
    private val nameInput: EditText,
    private val urlInput: EditText,
    private val logoInput: EditText,
    private val tagsContainer: LinearLayout,
    private val categorySpinner: Spinner,
    private val activity: ChannelAdminActivity,
    private val firstCheckBox: CheckBox,
    private val secondCheckBox: CheckBox,
    private val thirdCheckBox: CheckBox,
    private val fourthCheckBox: CheckBox,
    private val editedChannel: Canal?,
    private val dialog: ConfirmDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        val nome = nameInput.text.toString().trim()
        val url = urlInput.text.toString().trim()
        // A blank logo is stored as null, not as an empty string.
        val logo = logoInput.text.toString().trim().takeIf { it.isNotEmpty() }

        // Tags
        val tags = mutableListOf<String>()
        // Each child of tagsContainer must be a LinearLayout whose first child is an EditText, or
        // these casts throw ClassCastException. Rows left empty are dropped below, so tags
        // ["news", "", " hd "] become ["news", "hd"].
        val tagStrings = (0 until tagsContainer.childCount)
            .map { idx ->
                val row = tagsContainer.getChildAt(idx) as LinearLayout
                val input = row.getChildAt(0) as EditText
                input.text.toString().trim()
            }
        val nonEmptyTags = tagStrings
            .filter { it.isNotEmpty() }
        tags.addAll(nonEmptyTags)

        // Categoria
        val selectedCatIdx = categorySpinner.selectedItemPosition
        val catList = activity.categories
        // With no selection (position -1) or a position past the end of categories, both the
        // category id and the name become empty strings.
        val catId = if (selectedCatIdx in catList.indices)
            catList[selectedCatIdx].id
        else ""
        val catNome = if (selectedCatIdx in catList.indices)
            catList[selectedCatIdx].name
        else ""

        // Flags
        val adult = firstCheckBox.isChecked
        // The checkbox order does not match the constructor order. The second box goes to the last
        // Canal argument, and the third and fourth go to the VLC and Exo flags.
        val compatibilo = secondCheckBox.isChecked
        val vlcCompatibilo = thirdCheckBox.isChecked
        val exoCompatibilo = fourthCheckBox.isChecked

        // Montar a entidade
        val updated = Canal(
            editedChannel?.id ?: System.currentTimeMillis().toString(),
            logo,
            nome,
            url,
            tags,
            catId,
            catNome,
            adult,
            vlcCompatibilo,
            exoCompatibilo,
            editedChannel?.isFavorito ?: false,
            null,
            compatibilo
        )

        // If the edited channel is no longer in the list (index -1), nothing is replaced or added,
        // but saveChannels and dismiss still run.
        if (editedChannel != null) {
            val indice = activity.channels
                .indexOfFirst { it.id == editedChannel.id }
            if (indice >= 0) {
                activity.channels[indice] = updated
            }
        } else {
            activity.channels.add(updated)
        }
        activity.saveChannels()
        dialog.dismiss()
    }
}
