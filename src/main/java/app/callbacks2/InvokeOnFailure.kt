package app.callbacks2

/**
 * OnFailureListener que, ao falhar, invoca o callback com uma mensagem fixa.
 */
class InvokeOnFailure(
    /** Identifica o ponto de chamada; todos os valores têm o mesmo efeito. */
    val kind: Int,
    val callback: (String) -> Unit,
    val message: String,
) : com.google.android.gms.tasks.OnFailureListener {
    /**
     * The exception is ignored. Only the fixed message reaches the callback.
     */
    override fun onFailure(e: Exception) { callback(message) }
}
