/*
 * Reacts to a spinner selection by logging the chosen item and clicking the filter button, so that
 * picking a value reruns the filter. While the shared BooleanRef is false, a selection only sets
 * it to true, so the first callback after setup triggers no filter; every later one logs and
 * clicks.
 */
package app.callbacks2

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import kotlin.jvm.internal.Ref

internal class SpinnerSelectionListener2(
    private val `$suppress`: Ref.BooleanRef,
    private val `$btnFilter`: Button,
    private val variant: Int
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        when (variant) {
            0 -> {
                // Variant 0 logs the item as a type and other variants log it as a category. A
                // null item logs as an empty string.
                if (`$suppress`.element) {
                    val selected = parent.getItemAtPosition(pos)?.toString() ?: ""
                    "Tipo selecionado: $selected".also { Log.d("SearchActivity", it) }
                    `$btnFilter`.performClick()
                } else `$suppress`.element = true
            }
            else -> {
                if (`$suppress`.element) {
                    val selected = parent.getItemAtPosition(pos)?.toString() ?: ""
                    "Categoria selecionada: $selected".also { Log.d("SearchActivity", it) }
                    `$btnFilter`.performClick()
                } else `$suppress`.element = true
            }
        }
    }

    /**
     * Clearing the selection neither logs nor filters.
     */
    override fun onNothingSelected(parent: AdapterView<*>) { }
}
