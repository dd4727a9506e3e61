/*
 * A WebView that adds host checks and switching of file access on top of the bridge base class.
 * initialize must run first, because it fills settings, encoder and the SSL client and reads the
 * host whitelist from assets. handleJsCall, isTrustedUrl and the file-access methods all rely on
 * those fields. Every loadUrl call first runs applyAccessPolicy, which turns file access on for
 * local asset URLs and off for every other URL. A JavaScript call gets the encoder's output only
 * when the page's current URL passes isTrustedUrl; otherwise it gets "error".
 */
package cn.lorrolor.security.api.webview;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrolor.jsbridge.BridgeWebView;

import bridge.JsBridgeHandler;
import bridge.SslErrorWebViewClient;
import bridge.JsCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

import filter.ResourceFilter;

public class SafeWebView extends BridgeWebView implements JsBridgeHandler{

    /**
     * Set by initialize. handleJsCall calls it only for pages that pass isTrustedUrl, so it must
     * be set before any bridge call arrives from such a page.
     */
    public ResourceFilter encoder = null;
    /**
     * Null until initialize runs. disableFileAccess and enableFileAccess dereference it, so
     * loadUrl needs initialize to have run first.
     */
    public WebSettings settings = null;
    public WebViewClient client = null;
    /**
     * Host suffixes read line by line from the asset file. Entries are compared exactly as read,
     * untrimmed, and matchesHost skips empty ones.
     */
    public List<String> hostWhitelist = new LinkedList<>();

    @Override
    public void handleJsCall(String data, JsCallback callback) {
        String result = "error";
        if (getUrl() != null && isTrustedUrl(getUrl().trim())) {
            result = encoder.filter(data);
            callback.onCallBack(result);
            return;
        }
        callback.onCallBack(result);
    }


    /**
     * Used for every URL that is not a local asset: file URLs are turned off, along with the two
     * cross-origin permissions for pages loaded from file URLs.
     */
    public final void disableFileAccess() {
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    /**
     * Used only for local asset pages. File URL pages may then read other files and reach any
     * origin.
     */
    public final void enableFileAccess() {
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
    }

    /**
     * File access is set to match the URL before loading. applyAccessPolicy returns 1 in every
     * branch, so the URL is always passed on to the base class.
     */
    @Override
    public void loadUrl(String url) {
        if (applyAccessPolicy(url.trim()) >= 0) {
            super.loadUrl(url);
        }
    }

    public final boolean isLocalAssetUrl(String url) {
        if (url.startsWith("file")) {
            String path = url.substring(url.indexOf("file:") + 7);
            if (!TextUtils.isEmpty(path) && !path.contains("..") && !path.contains("\\") && !path.contains("%")
                    && (path.startsWith("/android_asset") || path.startsWith("/android_res"))) {
                return true;
            }
        }
        return false;
    }


    public SafeWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
}


    /**
     * Sets up the web settings, the SSL error handling and the host whitelist.
     */
    public void initialize(Context context, ResourceFilter encoder) {
        settings = getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setGeolocationEnabled(false);
        settings.setAllowFileAccess(false);
        this.encoder = encoder;
        // After the base class has handled the error, handler.cancel() refuses the connection
        // whenever a certificate error occurs.
        client = new SslErrorWebViewClient(this) {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                handler.cancel();
            }
        };
        // On API level 16 and below, these named JavaScript interfaces are removed from the view.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
        setWebViewClient(client);
        loadHostConfig(context);
    }

    /**
     * load white list from assets
     */
    public void loadHostConfig(Context context) {
        try {
            InputStream inputStream = context.getAssets().open("urlhost.config");
            String line;
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(isr);
            // Every line is appended, blank ones included, so a second call adds duplicates. If an
            // IOException occurs, the list keeps whatever was read before it.
            while ((line = br.readLine()) != null) {
                hostWhitelist.add(line);
            }
            br.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void registerAsHandler(String handlerName) {
        super.j(handlerName,this);
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SafeWebView(Context context) {
        super(context);
    }

    /**
     * http and https URLs pass when their host matches a whitelist entry. A URL that fails to
     * parse, or that has no host, fails. Any other URL passes only if isLocalAssetUrl accepts it.
     */
    public final boolean isTrustedUrl(String url) {
        boolean result = false;
        if (url.startsWith("http") || url.startsWith("https")) {
            URI uri = null;
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return false;
            }
            String host = uri.getHost();
            for (String suffix : hostWhitelist) {
                if (matchesHost(host, suffix)) {
                    return true;
                }
            }
        }else {
            result = isLocalAssetUrl(url);
        }
        return result;
    }

    /**
     * A suffix with a leading dot matches subdomains only. Without the dot it matches the host
     * itself or any subdomain: for "example.com", both "example.com" and "a.example.com" match,
     * but "badexample.com" does not. The comparison is case-sensitive.
     */
    private static boolean matchesHost(String host, String suffix) {
        if (host == null || TextUtils.isEmpty(suffix)) {
            return false;
        }
        if (suffix.startsWith(".")) {
            return host.endsWith(suffix);
        }
        return host.equals(suffix) || host.endsWith("." + suffix);
    }

    /**
     * Returns 1 in every case; callers use it for its side effect on file access.
     */
    public final int applyAccessPolicy(String url) {
        if (isLocalAssetUrl(url)) {
            // host path to android_assets folder
            enableFileAccess();
        } else {
            // host path to server
            disableFileAccess();
        }
        return 1;
    }


}
