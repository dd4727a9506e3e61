package com.pelritro.taoyuanshenghuo.support_tech.browser

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.R
import com.dreamlin.extension.view.gone
import com.pelritro.taoyuanshenghuo.databinding.FragmentBrowserBinding

/**
 * The in-app browser the three browser pages share: the page at argument "url", with or without a
 * title bar (which then shows the page's title), and optionally handing links that are not
 * http(s) to the app that opens them.
 */
abstract class BrowserBase : BaseFragment<FragmentBrowserBinding>() {

    /** Whether the title bar shows. */
    protected abstract val showBar: Boolean

    /** Whether links to other apps (not http or https) are opened in those apps. */
    protected open val leadApp: Boolean = false

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentBrowserBinding =
        FragmentBrowserBinding.inflate(inflater, container, false)

    override fun onViewClick(view: View?) {
        if (view?.id == R.id.iv_back) {
            val webView = getBinding()?.webView
            if (webView != null && webView.canGoBack()) {
                webView.goBack()
            } else {
                close()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onInit() {
        getBinding()?.run {
            if (showBar) {
                toolbar.ivBack.setOnClickListener(this@BrowserBase)
            } else {
                toolbar.clToolbar.gone()
            }
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.webViewClient = PageClient(this@BrowserBase)
            arguments?.getString(KEY_URL)?.let { webView.loadUrl(it) }
        }
    }

    override fun onDestroyView() {
        getBinding()?.webView?.destroy()
        super.onDestroyView()
    }

    class PageClient(private val browser: BrowserBase) : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val scheme = Uri.parse(url).scheme ?: ""
            if (browser.leadApp && scheme != "http" && scheme != "https") {
                try {
                    browser.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    // No app takes this link; the page stays.
                }
                return true
            }
            return false
        }

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            if (browser.showBar) {
                browser.getBinding()?.toolbar?.tvTitle?.text = view.title ?: ""
            }
        }
    }

    /** Makes a browser page for a URL. */
    class Creator(private val make: () -> BrowserBase) {
        fun create(url: String): BrowserBase {
            return make().apply {
                arguments = Bundle().apply { putString(KEY_URL, url) }
            }
        }
    }

    companion object {
        const val KEY_URL = "url"
    }
}
