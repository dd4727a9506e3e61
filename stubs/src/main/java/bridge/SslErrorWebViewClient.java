// Stand-in for an outside library that no registry serves: the JS bridge WebView library
// (bridge.SslErrorWebViewClient). Written from this project's callers only.
package bridge;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrolor.jsbridge.BridgeWebView;

/**
 * The bridge's WebViewClient: puts the page-side bridge script into every loaded page and refuses
 * pages whose certificate fails.
 */
public class SslErrorWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public SslErrorWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.evaluateJavascript(BridgeWebView.BRIDGE_SCRIPT, null);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
