/*
 * Acts as a function callback whose behaviour is chosen by mode, so one class can serve several
 * callbacks on the channel admin screen. Mode 0 receives the user's profile snapshot and lets only
 * admins through. For admins it wires up the list, search box, category spinner and buttons, then
 * fetches the categories and channels config documents. Mode 0 passes a mode 1 handler to the
 * channels fetch, and mode 1 rebuilds activity.channels from that snapshot. Modes 2 to 4 open
 * dialogs for a category or channel, and any other mode confirms a save and refilters the list.
 */
package app.callbacks2

import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.ChannelAdminActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.Canal
import com.valnoria.iptvmax.model.CanalCategoria
import app.sorting.ChannelComparator
import app.ui2.ContentAdapter2
import app.callbacks2.TaskFailureListener as FailureHandler
import androidx.appcompat.app.AlertDialog

class ChannelAdminHandler(
    val activity: ChannelAdminActivity,
    val mode: Int
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val categoryResult: Any?
        when (mode) {
            0 -> {
                val defaultIndex = ChannelAdminActivity.DEFAULT_INDEX
                val role = ((value as DocumentSnapshot).get("data") as? Map<*, *>)?.get("role") as? String
                // A missing role or a role that is not a String counts as "user", so only an exact
                // "admin" value passes. Anyone else gets a toast and the activity is closed.
                if ((role ?: "user") != "admin") {
                    Toast.makeText(activity, "Acesso negado", 0).show()
                    activity.finish()
                } else {
                    val recyclerView = activity.findViewById<RecyclerView>(R.id.channelsRecyclerView)
                    // The field is set before its adapter is assigned through it on the lines
                    // below.
                    activity.recyclerView = recyclerView
                    recyclerView.layoutManager = LinearLayoutManager(activity)
                    // Mode 4 opens the channel dialog for the Canal it receives, so this is the
                    // handler the adapter holds for channel items.
                    val contentAdapter = ContentAdapter2(activity.channels as ArrayList<Canal>, ChannelAdminHandler(activity, 4))
                    activity.adapter = contentAdapter
                    activity.recyclerView.adapter = contentAdapter
                    // This must come before the text watcher is attached, because that call goes
                    // through this field.
                    activity.editSearch = activity.findViewById(R.id.searchChannel)
                    val spinner = activity.findViewById<Spinner>(R.id.categoryFilter)
                    val spinnerAdapter = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item)
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinner.adapter = spinnerAdapter
                    // The spinner starts with just this one entry, selected at index 0.
                    spinnerAdapter.add("Todas")
                    spinner.setSelection(0)
                    spinner.onItemSelectedListener = SpinnerSelectionListener(activity, 0)
                    activity.editSearch.addTextChangedListener(SearchTextWatcher(activity, 1))
                    activity.findViewById<FloatingActionButton>(R.id.addChannelFab).setOnClickListener(ChannelAdminClickListener(activity, 0))
                    // The same ActionTask instance, holding spinnerAdapter, is passed to both the
                    // success path and the failure path of the categories fetch.
                    val f = ActionTask(spinnerAdapter, activity, 2)
                    val cat = CallbackDispatcher(2, activity, f)
                    FirebaseFirestore.getInstance().collection("config").document("channel_categories")
                        .get().addOnSuccessListener(SuccessDispatcher(cat, 13)).addOnFailureListener(FailureHandler(1, activity, f))
                    val convert = ChannelAdminHandler(activity, 1)
                    FirebaseFirestore.getInstance().collection("config").document("channels")
                        .get().addOnSuccessListener(SuccessDispatcher(convert, 14)).addOnFailureListener(ChannelAdminFailureListener(activity, 1))
                    activity.findViewById<FloatingActionButton>(R.id.addCategoryFab).setOnClickListener(ChannelAdminClickListener(activity, 1))
                    activity.findViewById<FloatingActionButton>(R.id.reorderChannelsBtn).setOnClickListener(ChannelAdminClickListener(activity, 2))
                    activity.findViewById<FloatingActionButton>(R.id.syncChannelsMeasBtn).setOnClickListener(ChannelAdminClickListener(activity, 3))
                }
                categoryResult = Unit
            }
            1 -> {
                val defaultIndex = ChannelAdminActivity.DEFAULT_INDEX
                // If channelsData is missing or not a list, list stays empty and the screen is
                // cleared.
                val rawChannels = (value as DocumentSnapshot).get("channelsData")
                val list = ArrayList<Canal>()
                if (rawChannels is List<*>) {
                    for (entry in rawChannels) {
                        // Entries that are not maps, or that have no String id, are skipped, and a
                        // missing name falls back to the id.
                        val entryMap = entry as? Map<*, *> ?: continue
                        
                        val cid = entryMap["id"] as? String ?: continue
                        val name = entryMap["name"] as? String ?: cid
                        val logoUrl = entryMap["logoUrl"] as? String ?: ""
                        
                        // Stream URLs may be stored as a list or as one string separated by newlines, commas or semicolons
                        val rawUrls = entryMap["streamUrls"] ?: entryMap["urls"] ?: entryMap["streams"] ?: entryMap["stream"]
                        // The first key that is present wins even if its value has an unusable
                        // type. For example, a number under streamUrls gives an empty list and
                        // does not fall through to urls. A string like "a, b;\n c" yields [a, b,
                        // c] after trimming and dropping blanks.
                        val streamUrls: List<String> = when {
                            rawUrls is List<*> -> rawUrls.filterIsInstance<String>()
                                .map { it.trim() }.filter { !it.isBlank() }
                            rawUrls is String -> rawUrls.split('\n', ',', ';')
                                .map { it.trim() }.filter { !it.isBlank() }
                            else -> emptyList()
                        }
                        
                        val categoryId = entryMap["categoryId"] as? String ?: ""
                        val categoryName = entryMap["categoryName"] as? String ?: ""
                        // For each flag the first spelling is tried and the second is the
                        // fallback. Values that are not Booleans, such as the string "true", are
                        // ignored. Availability defaults to true and the other flags default to
                        // false.
                        val isPremium = (entryMap["isPremium"] as? Boolean) ?: (entryMap["premium"] as? Boolean) ?: false
                        val isAvailable = (entryMap["isAvailable"] as? Boolean) ?: (entryMap["available"] as? Boolean) ?: true
                        val usarExoplayer = entryMap["usarExoplayer"] as? Boolean ?: false
                        
                        val idApi = entryMap["idApi"] as? String
                        val isAdult = (entryMap["isAdult"] as? Boolean) ?: (entryMap["adult"] as? Boolean) ?: false
                        
                        val channel = Canal(
                            cid,
                            idApi,
                            name,
                            logoUrl,
                            streamUrls,
                            categoryId,
                            categoryName,
                            isPremium,
                            isAvailable,
                            usarExoplayer,
                            false,
                            null,
                            isAdult
                        )
                        list.add(channel)
                    }
                }
                activity.channels = list.sortedWith(ChannelComparator(2)).toMutableList()
                // The adapter is pointed at the new list and fully redrawn, because
                // activity.channels was replaced rather than changed in place.
                activity.adapter.items = activity.channels
                activity.adapter.notifyDataSetChanged()
                categoryResult = Unit
            }
            2 -> {
                val defaultIndex = ChannelAdminActivity.DEFAULT_INDEX
                activity.showCategoryDialog(value as CanalCategoria, null)
                categoryResult = Unit
            }
            3 -> {
                val defaultIndex = ChannelAdminActivity.DEFAULT_INDEX
                val category = value as CanalCategoria
                // Only the positive button acts, through DialogClickHandler2 in mode 0 with this
                // category. Cancel has no listener and just closes the dialog.
                AlertDialog.Builder(activity).setTitle("Excluir Categoria?")
                    .setMessage("Tem certeza que deseja excluir a categoria '${category.name}'?")
                    .setPositiveButton("Excluir", DialogClickHandler2(0, activity, category))
                    .setNegativeButton("Cancelar", null).show()
                categoryResult = Unit
            }
            4 -> {
                val defaultIndex = ChannelAdminActivity.DEFAULT_INDEX
                activity.showChannelDialog(value as Canal)
                categoryResult = Unit
            }
            else -> {
                // This branch catches every mode not listed above, including negative values.
                val defaultIndex = ChannelAdminActivity.DEFAULT_INDEX
                Toast.makeText(activity, "Canais salvos!", 0).show()
                val channelFilter = activity.editSearch.text.toString()
                // The list is refiltered with whatever search text is currently typed.
                activity.filterChannels(channelFilter)
                categoryResult = Unit
            }
        }
        return categoryResult
    }
}
