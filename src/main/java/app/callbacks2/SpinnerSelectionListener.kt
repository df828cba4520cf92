package app.callbacks2

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.SearchView
import com.valnoria.iptvmax.ChannelAdminActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.ReportsActivity
import com.valnoria.iptvmax.model.CanalCategoria

/**
 * Listener genérico de seleção em [android.widget.Spinner]. Usa `kind` para
 * rotear o `onItemSelected` ao handler correto:
 * - kind = 0 (ChannelAdminActivity) → seleciona a categoria correspondente ao índice
 *   (posição 0 → null) e re-filtra a lista de canais via `filterChannels`.
 * - kind = 1 (ManageOrdersActivity) → recarrega os pedidos via `loadOrders()`.
 * - kind = 2 (MyOrdersActivity) → reaplica os filtros.
 * - kind = 3 (ReportsActivity) → reaplica os filtros.
 * - kind = 4 (lista popup) → volta a exibir a seleção da lista.
 * - demais → repassa a posição selecionada ao [SearchView].
 *
 * `onNothingSelected` é não-op.
 */
class SpinnerSelectionListener(
    val target: Any,
    val kind: Int,
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long,
    ) {
        // `target` is cast according to `kind`. A kind that does not match the target's type
        // throws ClassCastException.
        when (this.kind) {
            0 -> {
                val activity = this.target as ChannelAdminActivity
                var selectedCat: CanalCategoria? = null
                // Position 0 means no category, so spinner positions are one ahead of
                // `categories`. getOrNull returns null for an index past the end, which also
                // clears the filter.
                if (position != 0) {
                    selectedCat = activity.categories.getOrNull(position - 1)
                }
                activity.selectedCategoryId = if (selectedCat != null) selectedCat.id else null
                // The current search text is passed in, so the category filter and the text filter
                // apply together.
                activity.filterChannels(activity.editSearch.text.toString())
            }

            1 -> {
                (this.target as ManageOrdersActivity).loadOrders()
            }

            2 -> {
                (this.target as MyOrdersActivity).applyFilters()
            }

            3 -> {
                (this.target as ReportsActivity).applyFilters()
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        when (this.kind) {
            else -> {
            }
        }
    }
}
