/*
 * Handles the results of the manage-orders screen's asynchronous steps, with mode choosing which
 * step a result belongs to. Mode 0 takes the loaded order documents and posts them to the UI
 * thread through DispatchRunnable. Mode 1 confirms a removal and reloads the list. Any other mode
 * receives the signed-in user's document and closes the screen unless the role is admin. For an
 * admin it binds the activity's views, fills the four filter spinners, wires one shared listener
 * to them and triggers the first load. Mode 1 uses activity.recycler, so it assumes that setup
 * branch has already run.
 */
package app.callbacks2

import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.dispatch.ActionDispatcher
import app.receiver.DispatchRunnable
import com.google.android.material.snackbar.Snackbar as SnackbarUtils
import app.ui.listeners.ClickDispatcher
import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.ManageOrdersActivity
import com.valnoria.iptvmax.R

/**
 * A single function-typed callback whose mode is fixed at construction; the expected result type
 * depends on it: a List for 0, ignored for 1, a DocumentSnapshot otherwise.
 */
class ManageOrdersCallback(
    private val activity: ManageOrdersActivity,
    private val mode: Int,
) : (Any?) -> Any? {

    override fun invoke(result: Any?): Any? {
        when (mode) {
            0 -> {
                // The cast throws if the result is not a List; runOnUiThread runs the runnable at
                // once when already on the main thread and queues it there otherwise.
                val orderDocs = result as List<*>
                activity.runOnUiThread(DispatchRunnable(15, orderDocs, activity))
                return Unit
            }
            1 -> {
                // -1 is Snackbar.LENGTH_SHORT; activity.recycler serves as the anchor view, so the
                // view fields must already be bound.
                SnackbarUtils.make(activity.recycler, "Pedidos do conteúdo removidos", -1).show()
                activity.loadOrders()
                return Unit
            }
            else -> {
                val snapshot = result as DocumentSnapshot
                // The role is read from the nested "data" map; a missing map, a missing role or a
                // non-string value all leave role null.
                val dataMap = snapshot.get("data") as? Map<String, Any?>
                val role = dataMap?.get("role") as? String
                // Null falls back to "user", so only the exact string "admin" passes; for example
                // "Admin" or a missing field both show the denial toast and close the activity.
                if ((role ?: "user") != "admin") {
                    Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show()
                    activity.finish()
                    return Unit
                }
                // View fields are assigned only after the role check passes, so a denied user
                // never gets the list wired up.
                activity.recycler = activity.findViewById(R.id.ordersList)
                activity.swipe = activity.findViewById(R.id.swipeRefresh)
                activity.progress = activity.findViewById(R.id.progress)
                activity.spinnerType = activity.findViewById(R.id.filter_spinner_1)
                activity.spinnerDate = activity.findViewById(R.id.filter_spinner_2)
                activity.spinnerStatus = activity.findViewById(R.id.filter_spinner_3)
                activity.spinnerSort = activity.findViewById(R.id.filter_spinner_4)
                activity.statusText = activity.findViewById(R.id.statusText)
                activity.buttonSync = activity.findViewById(R.id.actionButton)
                activity.recycler.layoutManager = LinearLayoutManager(activity)
                activity.recycler.adapter = activity.ordersAdapter
                activity.swipe.setOnRefreshListener(ActionDispatcher(activity, 24))
                val typesArray = listOf("Todos", "Filme", "Série")
                val typeAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, typesArray)
                typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.spinnerType.adapter = typeAdapter
                val periodsArray = listOf("Todas", "Hoje", "7 dias", "30 dias")
                val periodAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, periodsArray)
                periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.spinnerDate.adapter = periodAdapter
                val statusesArray = listOf("Todos", "Pendente", "Adicionado", "Negado", "Misto")
                val statusAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, statusesArray)
                statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.spinnerStatus.adapter = statusAdapter
                // indexOf returns -1 when the label is absent, and the fallback keeps setSelection
                // in range; with this list it finds 1, making Pendente the initial status filter.
                var pendenteIndex = statusesArray.indexOf("Pendente")
                if (pendenteIndex < 0) {
                    pendenteIndex = 0
                }
                // false turns off the selection animation; the selection is made before the shared
                // listener is attached below.
                activity.spinnerStatus.setSelection(pendenteIndex, false)
                val sortArray = listOf("Mais recentes", "Mais antigos", "A-Z", "Z-A", "Mais pedidos", "Mais impulsionados")
                val sortAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, sortArray)
                sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.spinnerSort.adapter = sortAdapter
                // One listener instance serves all four spinners, so a change in any filter goes
                // through the same handler.
                val filterListener = SpinnerSelectionListener(activity, 1)
                activity.spinnerType.onItemSelectedListener = filterListener
                activity.spinnerDate.onItemSelectedListener = filterListener
                activity.spinnerStatus.onItemSelectedListener = filterListener
                activity.spinnerSort.onItemSelectedListener = filterListener
                // Loads once explicitly after every spinner has its adapter, initial selection and
                // listener.
                activity.loadOrders()
                activity.buttonSync.setOnClickListener(ClickDispatcher(activity, 10))
                return Unit
            }
        }
    }
}
