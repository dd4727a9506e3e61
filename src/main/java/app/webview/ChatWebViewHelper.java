/*
 * Prepares a SafeWebView for chat content and loads HTML into it against a document base URL.
 * setupWebView first initialises the secure container, then applies the WebSettings and attaches
 * the JavaScript bridge. It also installs a WebViewClient that keeps the bridge only on pages
 * sharing the base's scheme, host and port. The constructor that takes arguments does the full
 * setup and loads the HTML. The empty constructor leaves the caller to call setupWebView.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lorrolor.security.api.webview.SafeWebView;

import filter.ResourceFilter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatWebViewHelper {
    public ChatWebViewHelper(SafeWebView webView, String docBase, String html) {
        try {
            setupWebView(webView, docBase, html, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ChatWebViewHelper() {
    }

    public final String encodeNonAscii(String s, String charset) throws UnsupportedEncodingException {
        // Replaces only CJK ideographs in this range with their URL-encoded form; all other
        // characters, including other non-ASCII ones, pass through unchanged.
        Matcher matcher = Pattern.compile("[\\u4e00-\\u9fa5]").matcher(s);
        StringBuffer builder = new StringBuffer();
        while (matcher.find()) {
            String word = matcher.group(0);
            // The encoded text is made only of percent signs and hex digits, so appendReplacement
            // does not treat any of it as a group reference.
            matcher.appendReplacement(builder, URLEncoder.encode(word, charset));
        }
        matcher.appendTail(builder);
        return builder.toString();
    }

    public static boolean isDocumentOrigin(String url, String documentBase) {
        if (url == null || documentBase == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(documentBase);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    public final void loadHtml(WebView webView, String documentBase, String html) {
        try {
            String safeBase = encodeNonAscii(documentBase, "UTF-8");
            // Only the base is encoded. The HTML is loaded as given in UTF-8, and no history URL
            // is passed.
            webView.loadDataWithBaseURL(safeBase, html, "text/html", "utf-8", null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置安全容器与桥接通道。
     */
    public void configureBridge(SafeWebView webView) {
        try {
            ResourceFilter filter = new ResourceFilter() {
                @Override
                public String filter(String url) {
                    return null;
                }
            };
            // Registers the handler name, then initialises the container with a filter that
            // returns null for every URL; any Throwable from either step is ignored and setup
            // continues.
            webView.registerAsHandler("lorrolor");
            webView.initialize(webView.getContext(), filter);
        } catch (Throwable ignored) {
        }
    }

    /**
     * WebSettings设置，根据业务需求设定
     */
    @SuppressLint("AddJavascriptInterface")
    public void setupWebView(final SafeWebView webView, final String docBase, String html, boolean isBubble) {
        // 设置webView
        configureBridge(webView);
        WebSettings settings = webView.getSettings();
        // JavaScript must be enabled for the bridge added below to be callable.
        settings.setJavaScriptEnabled(true);
        //设置按钮缩放
        settings.setSupportZoom(false);
        settings.setGeolocationEnabled(false);
        //关闭内容访问
        settings.setAllowContentAccess(false);
        settings.setGeolocationEnabled(false);
        settings.setAllowFileAccessFromFileURLs(false);
        // 设置字符编码
        settings.setDefaultTextEncodingName("UTF-8");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The mixed content mode exists only from API 21, hence the version check; after it,
            // an https page cannot load http resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Fully transparent, so whatever lies behind the view shows through the page.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        settings.setDomStorageEnabled(true);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Exposed under the same name given to the container; shouldOverrideUrlLoading later
        // removes or re-adds it.
        webView.addJavascriptInterface(new JsBridge(), "lorrolor");

        //设置Web视图
        webView.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);
        settings.setBlockNetworkImage(false);
        settings.setSavePassword(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading back on after a page finishes, if it was off.
                if (!settings.getLoadsImagesAutomatically()) {
                    settings.setLoadsImagesAutomatically(true);
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Removes, on every page start, the accessibility interfaces that some platform
                // versions attach to WebView.
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                String packageName = view.getContext().getPackageName();
                PackageManager pm = view.getContext().getPackageManager();
                ApplicationInfo appInfo;
                try {
                    appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    // Debuggable builds cancel the load on any SSL error. Other builds, and a
                    // failed package lookup, fall back to the default handling, which also
                    // cancels.
                    if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        handler.cancel();
                        return;
                    }
                    super.onReceivedSslError(view, handler, error);
                } catch (PackageManager.NameNotFoundException e) {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bridge is attached only when the target shares the document base's origin;
                // navigating anywhere else removes it before loading.
                if (isDocumentOrigin(url, docBase)) {
                    webView.addJavascriptInterface(new JsBridge(), "lorrolor");
                } else {
                    webView.removeJavascriptInterface("lorrolor");
                }
                view.loadUrl(url);
                // Returning true after loadUrl means this view performs every navigation itself,
                // including to other origins.
                return true;
            }
        });

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //载入HTML
        if (isBubble) {
            loadHtml(webView, docBase, html);

        }

    }
}
