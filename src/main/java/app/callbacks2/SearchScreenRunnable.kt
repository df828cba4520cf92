/*
 * Sets up or fails the search screen depending on mode. Mode 0 hides the progress bar and reports
 * that the project id is unavailable. Any other mode looks up the search views, fills the type
 * spinner with three fixed choices, fills the sort spinner on a background thread, wires the
 * selection, text and click listeners, and then shows the recent items and stored recents in their
 * adapters.
 */
package app.callbacks2

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import app.tasks.FunctionRunnable
import app.callbacks2.ActionClickListener as FormClickListener
import callbacks.ChatCallback as DeferredAction
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.SearchActivity

class SearchScreenRunnable(
    private val activity: SearchActivity,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                activity.binding.progressBar.visibility = View.GONE
                Toast.makeText(activity, "ProjectId indisponível", Toast.LENGTH_LONG).show()
            }
            else -> {
                val searchInput=activity.findViewById<EditText>(R.id.search_input)
                val searchButton=activity.findViewById<Button>(R.id.search_button)
                val typeSpinner=activity.findViewById<Spinner>(R.id.search_type_spinner)
                val sortSpinner=activity.findViewById<Spinner>(R.id.search_sort_spinner)

                // The type choices are fixed and appear in this order.
                typeSpinner.adapter = ArrayAdapter(
                    activity,
                    R.layout.item_spinner_filmes,
                    listOf("Ambos", "Filme", "Série")
                ).apply {
                    setDropDownViewResource(2131558644)
                }
                // Fills the sort spinner off the main thread
                Thread(FunctionRunnable(DeferredAction(activity, 12, activity, sortSpinner), 2)).start()

                var typeSpinnerTouched = false
                // Any selection enables the search button, including the one a Spinner reports
                // when its adapter is first laid out.
                typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        pos: Int,
                        id: Long
                    ) {
                        typeSpinnerTouched = true
                        searchButton.isEnabled = true
                    }
                    override fun onNothingSelected(parent: AdapterView<*>) {}
                }

                var sortSpinnerTouched = false
                // The sort spinner follows the same rule, so a choice in either spinner re-enables
                // search.
                sortSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        pos: Int,
                        id: Long
                    ) {
                        sortSpinnerTouched = true
                        searchButton.isEnabled = true
                    }
                    override fun onNothingSelected(parent: AdapterView<*>) {}
                }

                // Text changes are handled by ActivityTextWatcher in mode 3.
                searchInput.addTextChangedListener(ActivityTextWatcher(activity, 3))

                // The click listener gets the input, both spinners and the button itself in mode
                // 2, so it can reach every view of the form directly.
                searchButton.setOnClickListener(
                    FormClickListener(activity, searchInput, typeSpinner, sortSpinner, searchButton, 2)
                )

                // The main list starts with recentItems, and the recents list starts with whatever
                // loadRecents returns.
                activity.adapter.setItems(activity.recentItems)
                activity.recentAdapter.setItems(activity.loadRecents())
            }
        }
    }
}
