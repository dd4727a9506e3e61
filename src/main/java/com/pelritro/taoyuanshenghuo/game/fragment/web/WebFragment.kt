/*
 * Hosts a WebView under the toolbar, titled and loaded from the title and linkUrl arguments.
 * JavaScript and DOM storage are on, and a plain WebViewClient keeps link navigation inside this
 * view. The back button walks page history before closing. The WebView is destroyed when the view
 * goes away.
 */
package com.pelritro.taoyuanshenghuo.game.fragment.web

import android.annotation.SuppressLint
import android.webkit.WebViewClient
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.FragmentWebBinding

/** An H5 page in the app, under a title bar: arguments "title" and "linkUrl". */
class WebFragment : BaseFragment<FragmentWebBinding>() {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentWebBinding =
        FragmentWebBinding.inflate(inflater, container, false)

    override fun onViewClick(view: View?) {
        if (view?.id == R.id.iv_back) {
            // If the page has history, back steps within it. Only at the first page, or with no
            // binding, does it close.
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
            toolbar.tvTitle.text = arguments?.getString("title") ?: ""
            toolbar.ivBack.setOnClickListener(this@WebFragment)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.webViewClient = WebViewClient()
            // Without linkUrl nothing loads and the page stays blank.
            arguments?.getString("linkUrl")?.let { webView.loadUrl(it) }
        }
    }

    override fun onDestroyView() {
        // Runs ahead of super.onDestroyView(). With no binding, the call is skipped.
        getBinding()?.webView?.destroy()
        super.onDestroyView()
    }
}
