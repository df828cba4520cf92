/*
 * Handles clicks on the channel admin screen, with one listener per button chosen by the action
 * number fixed at construction. Action 1 builds a category dialog whose list adapter reads
 * activity.categories and whose row and add-button callbacks get the same activity. Actions 2 and
 * above build rewritten copies of every channel, put the new list into both activity.channels and
 * the activity adapter, then call saveChannels and show a short toast.
 */
package app.callbacks2

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.downloads.ui.MediaListAdapter
import com.valnoria.iptvmax.ChannelAdminActivity
import com.valnoria.iptvmax.R
import androidx.appcompat.app.AlertDialog.Builder as g_2

class ChannelAdminClickListener(
    val activity: ChannelAdminActivity,
    val action: Int,
) : View.OnClickListener {

    /**
     * Trata o clique nos botões da tela de administração de canais:
     * - ação 0: abre o diálogo de canal sem canal selecionado.
     * - ação 1: abre o diálogo de gerenciamento de categorias.
     * - ação 2: substitui o host de CDN em todos os URLs de logo e stream dos canais
     *   e persiste via saveChannels().
     * - demais ações: troca "https://" por "http://" nesses URLs e persiste via saveChannels().
     */
    override fun onClick(v: View?) {
        if (this.action == 0) {
            this.activity.showChannelDialog(null)
        } else {
            if (this.action == 1) {
                val inflate = LayoutInflater.from(this.activity).inflate(R.layout.dialog_manage_categories, null)
                val recyclerView = inflate.findViewById<RecyclerView>(R.id.recyclerCategories)
                val btnAddCategory = inflate.findViewById<Button>(R.id.btnAddCategory)
                // Edit and delete callbacks are separate ChannelAdminHandler instances that differ
                // only by their action number.
                val adapter = MediaListAdapter(
                    categories = this.activity.categories,
                    onEdit = ChannelAdminHandler(this.activity, 2),
                    onDelete = ChannelAdminHandler(this.activity, 3)
                )
                recyclerView.setLayoutManager(LinearLayoutManager(this.activity))
                recyclerView.setAdapter(adapter)

                val r2 = ClickDispatcher(2, this.activity, adapter)
                btnAddCategory.setOnClickListener(r2)
                val create = g_2(this.activity)
                    .setView(inflate)
                    .setCancelable(true)
                    .create()
                // Assigns the category list again and refreshes the adapter just before the dialog
                // is shown.
                adapter.mItems = this.activity.categories
                adapter.notifyDataSetChanged()
                create.show()
            } else if (this.action == 2) {
                val astream = this.activity.channels.map { canal ->
                    val logo = canal.logoUrl?.replace(
                        "media-old.example",
                        "media-new.example",
                        true
                    )
                    val streamUrls = canal.streamUrls.map { str ->
                        str.replace(
                            "media-old.example",
                            "media-new.example",
                            true
                        )
                    }
                    // copy changes only the two URL fields, and the channels in the old list are
                    // left as they were.
                    canal.copy(logoUrl = logo, streamUrls = streamUrls)
                }
                val channels = ArrayList(astream)
                this.activity.channels = channels
                val channelAdapter = this.activity.adapter
                // The adapter gets the same list object as the activity, so both hold the
                // rewritten channels before saving.
                channelAdapter.items = channels
                channelAdapter.notifyDataSetChanged()
                this.activity.saveChannels()
                Toast.makeText(this.activity, "CDN3 atualizado e salvo", 0).show()
            } else {
                val mapped = this.activity.channels.map { canal ->
                    var less: String? = canal.logoUrl
                    // The == true check leaves a null logo as null, and the prefix match ignores
                    // case.
                    if (less?.startsWith("https://", true) == true) {
                        val substring = less.substring(8)
                        less = "http://" + substring
                    }
                    val streamUrls = canal.streamUrls.map { s ->
                        if (s.startsWith("https://", true)) {
                            // Stream URLs that do not start with https are kept unchanged.
                            val substring = s.substring(8)
                            "http://" + substring
                        } else s
                    }
                    canal.copy(logoUrl = less, streamUrls = streamUrls)
                }
                val channels = ArrayList(mapped)
                this.activity.channels = channels
                val channelAdapter = this.activity.adapter
                channelAdapter.items = channels
                channelAdapter.notifyDataSetChanged()
                this.activity.saveChannels()
                Toast.makeText(this.activity, "HTTPS→HTTP aplicado e salvo", 0).show()
            }
        }
    }
}
