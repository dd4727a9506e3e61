/*
 * Builds hash-route fragments for the user-track pages, resolves a base server URL and configures
 * a SafeWebView. setupWebView first registers the view as the lorrolor handler through
 * injectJsBridge, then applies settings. It also installs a WebViewClient that keeps the lorrolor
 * JavaScript interface only while navigation passes the origin check against getServerUrl, and
 * removes it otherwise. getServerUrl caches its last answer in serverUrl, which the singleton
 * shares.
 */
package webview;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.webview.ChatWebViewHelper;
import app.webview.JsBridge;

import cn.lorrolor.security.api.webview.SafeWebView;

import filter.ResourceFilter;

import im.conversation.ImSessionManager;

import java.util.Map;

public class WebViewHelper {
	public static WebViewHelper webViewHelper = new WebViewHelper();
	public String serverUrl;

	public static WebViewHelper getInstance() {
		if (webViewHelper == null) {
			webViewHelper = new WebViewHelper();
		}
		return webViewHelper;
	}

	public String buildTrackListUrl(String siteId, String ntid) {
		// Returns only a hash fragment, with the values concatenated unencoded and paging fixed at
		// page 1 with 20 per page.
		return "#/pages/usertrack/Usertracklist?siteId=" + siteId + "&ntId=" + ntid + "&nav=all&page=1&pageNum=20&headShow=1";
	}

	public String buildTrackDetailUrl(String siteId, String iccid) {
		// The second argument fills ntId, while sId is left empty.
		return "#/pages/usertrack/Trackdetailpage?siteId=" + siteId + "&sId=" + "&ntId=" + iccid + "&nav=all&page=1&pageNum=20&headShow=1";
	}

	public String getServerUrl() {
		Map<String, String> sdkParams = ImSessionManager.getInstance().getSdkParams("\u5ba2\u670d\u8f68\u8ff9");
		// With no SDK parameters, the cached serverUrl is returned, which is null until first set.
		if (sdkParams == null || sdkParams.size() == 0) {
			return serverUrl;
		}

		// Overwrites the cache even when the key is missing, after which the session fallback
		// below is tried.
		serverUrl = sdkParams.get("nTMclientServer_http");

		if (!TextUtils.isEmpty(serverUrl)) {
			return serverUrl;
		}

		ChatSession session = ChatSdk.getSession();
		if (session != null) {
			String header = session.serverHeader;

			if (!TextUtils.isEmpty(header)) {
				// For example, a header X/client-init becomes X/mclient/, and a header without
				// /client-init just gets /mclient/ appended.
				if (header.contains("/client-init")) {
					header = header.replace("/client-init", "");
				}

				serverUrl = header + "/mclient/";
			}

		}
		return serverUrl;
	}

	public void setupWebView(final SafeWebView webView) {

		// Registers the handler before any settings or client are applied.
		injectJsBridge(webView);

		final WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setGeolocationEnabled(false);
		settings.setAllowContentAccess(false);
		settings.setGeolocationEnabled(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setDefaultTextEncodingName("UTF-8");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		webView.setBackgroundColor(Color.parseColor("#00000000"));
		settings.setDomStorageEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// Added up front for the first page, after which shouldOverrideUrlLoading adds or removes
		// it for each navigated URL.
		webView.addJavascriptInterface(new JsBridge(), "lorrolor");

		webView.setDescendantFocusability(android.webkit.WebView.FOCUS_BLOCK_DESCENDANTS);
		settings.setBlockNetworkImage(false);
		settings.setSavePassword(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Turns automatic image loading back on once a page finishes, if it had been
				// turned off.
				if (!settings.getLoadsImagesAutomatically()) {
					settings.setLoadsImagesAutomatically(true);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Removed on every page start, so these two interface names are not left on the
				// view across pages.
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
					// Debuggable builds cancel the load. Other builds, and a failed package
					// lookup, fall back to the default WebViewClient handling.
					if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
						handler.cancel();
					} else {
						super.onReceivedSslError(view, handler, error);
					}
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
				// Adds or removes the bridge before loading, then loads the URL itself and returns
				// true, so the WebView does not load it a second time.
				if (ChatWebViewHelper.isDocumentOrigin(url, getServerUrl())) {
					webView.addJavascriptInterface(new JsBridge(), "lorrolor");
				} else {
					webView.removeJavascriptInterface("lorrolor");
				}
				view.loadUrl(url);

				return true;
			}

		});

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	public final void injectJsBridge(SafeWebView view) {
		try {
			ResourceFilter resourceFilter = new ResourceFilter() {

				@Override
				public String filter(String resource) {
					return null;
				}
			};

			view.registerAsHandler("lorrolor");
			view.initialize(view.getContext(), resourceFilter);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
