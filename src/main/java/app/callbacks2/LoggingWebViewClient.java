/*
 * A WebViewClient that keeps the default handling and adds log lines under the tag
 * PlayerActivityLog for finished pages and for load errors.
 */
package app.callbacks2;

import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class LoggingWebViewClient extends WebViewClient {
    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d("PlayerActivityLog", "WebView carregou página: " + url);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // A null error is still logged, with the text null in place of the description.
        Log.e("PlayerActivityLog", "Erro ao carregar WebView: " + (error != null ? error.getDescription() : null));
    }
}
