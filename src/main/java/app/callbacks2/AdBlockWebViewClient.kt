/*
 * Filters the requests a WebView makes against the activity's blockedDomains list. A request whose
 * host equals a listed domain, or ends with a dot plus that domain, gets an empty text/plain
 * response. Every other request falls through to the default WebViewClient handling.
 */
package app.callbacks2

import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.valnoria.iptvmax.PlayerWebViewActivity

class AdBlockWebViewClient(
    private val activity: PlayerWebViewActivity,
) : WebViewClient() {
    override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            // A null request or URL becomes an empty string here rather than failing.
            val url = request?.url?.toString() ?: ""

            var isBlocked = false
            val host = Uri.parse(url).host
            if (host != null) {
                // Verifica se o host atual é um dos bloqueados
                isBlocked = activity.blockedDomains.orEmpty().any { blocked ->
                    host == blocked || host.endsWith(".$blocked")
                }
                // Log útil para debug
                Log.d("AdBlock", "Verificando host: $host | Bloqueado: $isBlocked | URL: $url")
            }

            if (isBlocked) {
                Log.w("AdBlock", "Bloqueado: $url")
                // Retornar resposta vazia interrompe o carregamento da requisição
                return WebResourceResponse("text/plain", "utf-8", null)
            }
            
            Log.v("AdBlock", "Permitido: $url")
            return super.shouldInterceptRequest(view, request)
        }

    /**
     * Navigations are not checked against blockedDomains; only shouldInterceptRequest blocks.
     */
    override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Retornar false deixa o próprio WebView carregar a URL.
            return false 
        }
}
