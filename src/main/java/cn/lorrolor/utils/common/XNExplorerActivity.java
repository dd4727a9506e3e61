package cn.lorrolor.utils.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorrolor.base.NBaseActivity;

import com.lorrolor.xnchatui.R;

/**
 * The SDK's in-app browser. Links tapped in messages, product cards, template buttons and pop-up
 * products open here; the address comes in the extra "urlintextmsg". Pages are shown in a WebView
 * with the page title in the bar; back walks the page history before closing the screen. Links with
 * a scheme other than http(s) (tel:, mailto:, an app's own scheme) are handed to the system.
 */
public class XNExplorerActivity extends NBaseActivity implements View.OnClickListener {

    public static final String EXTRA_URL = "urlintextmsg";

    public WebView webView;
    public TextView titleView;
    public ProgressBar progressBar;
    public ImageView backButton;
    public ImageView closeButton;
    public String url;

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_explorer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        url = normalizeUrl(getIntent().getStringExtra(EXTRA_URL));
        if (TextUtils.isEmpty(url) || openExternally(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    public final void initViews() {
        webView = findView(R.id.wv_explorer);
        titleView = findView(R.id.tv_explorer_title);
        progressBar = findView(R.id.pb_explorer);
        backButton = findView(R.id.iv_explorer_back);
        closeButton = findView(R.id.iv_explorer_close);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                return openExternally(link);
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                super.onPageStarted(view, link, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                super.onPageFinished(view, link);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });
    }

    /**
     * An address without a scheme, such as "www.example.com/item", is opened as http.
     */
    public static String normalizeUrl(String link) {
        if (link == null) {
            return null;
        }
        link = link.trim();
        if (link.length() == 0) {
            return link;
        }
        if (!link.contains("://") && !link.matches("(?s)[a-zA-Z][a-zA-Z0-9+-]*:.*")) {
            return "http://" + link;
        }
        return link;
    }

    /**
     * http(s) pages stay in this WebView; any other scheme goes to the app that handles it.
     */
    public final boolean openExternally(String link) {
        if (link == null || link.startsWith("http://") || link.startsWith("https://")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (RuntimeException e) {
            // No app for the scheme (ActivityNotFoundException), or a file:// address that may
            // not leave the app.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_explorer_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.iv_explorer_close) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
