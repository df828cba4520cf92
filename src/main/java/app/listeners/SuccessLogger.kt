package app.listeners

import android.util.Log

/** Logs a successful write; kind 3 is the app-version save of the home screen. */
class SuccessLogger(val kind: Int) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        when (kind) {
            3 -> Log.d("AppVersion", "Versão do app salva com sucesso")
            else -> Log.d("SuccessLogger", "success kind=$kind")
        }
        return Unit
    }
}
