package downloads

import android.content.Context
import android.widget.Toast
import app.view.MultiTypeHolder

/**
 * Failure step of a signed-URL request started behind a loading dialog. Kind 1 (episode share):
 * closes the dialog and says the link could not be obtained.
 */
class SearchTextWatcher(
    val kind: Int,
    val dialog: MultiTypeHolder,
    val context: Context
) : () -> Unit {
    override fun invoke() {
        dialog.dismissLoadingDialog()
        when (kind) {
            1 -> Toast.makeText(context, "Falha ao obter link para compartilhar", Toast.LENGTH_SHORT).show()
            else -> Toast.makeText(context, "Falha ao obter link", Toast.LENGTH_SHORT).show()
        }
    }
}
