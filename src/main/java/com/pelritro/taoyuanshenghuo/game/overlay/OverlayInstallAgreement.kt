/*
 * Shows the install-time consent overlay for the user agreement and privacy policy, and reports
 * the choice through a HttpCodec<Int> callback: 1 on agree and 0 on disagree, each sent after the
 * overlay closes. The text is built with SpanUtils as styled runs. Two of the runs are clickable
 * links that open agreement.html or privacy.html, in WebFragment with a title when
 * ConfigGate.isEnabled(), otherwise in BrowserManor. createWithCallback sets the callback before
 * any button can be pressed.
 */
package com.pelritro.taoyuanshenghuo.game.overlay

import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dreamlin.common.ClickUtils
import com.android.base.utils.SpanUtils
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.databinding.OverlayPrivacyAgreementBinding
import com.pelritro.taoyuanshenghuo.game.fragment.web.WebFragment
import com.pelritro.taoyuanshenghuo.support_tech.browser.BrowserManor
import callback.HttpCodec
import helper.ConfigGate
import helper.H5Urls

class OverlayInstallAgreement : BaseFragment<OverlayPrivacyAgreementBinding>() {
    /**
     * If this is left null, the buttons still close the overlay but report nothing.
     */
    var callback: HttpCodec<Int>? = null
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): OverlayPrivacyAgreementBinding =
        OverlayPrivacyAgreementBinding.inflate(inflater, container, false)

    /**
     * Clicks are wired with dedicated listeners in onInit, so this override does nothing.
     */
    override fun onViewClick(view: View?) {
    }

    override fun onInit() {
        val binding = getBinding() ?: return

        // Lets the long body text scroll inside its own TextView.
        binding.tvContent.movementMethod = ScrollingMovementMethod.getInstance()

        // close overlay and call agree
        val agreeListener = View.OnClickListener { view ->
            close()
            callback?.back(1)
        }
        // close overlay and call deny
        val dismissListener = View.OnClickListener { view ->
            close()
            callback?.back(0)
        }

        // 创建 SpannableString 对象
        val link1Color = Color.parseColor("#FFAB2E29")
        // Each styling call follows the append of the run it applies to, so the order of append
        // and style calls matters.
        val normalLinkColor = Color.parseColor("#FF2A2A2A")
        val spanUtils = SpanUtils.with(binding.tvAgreement)
        spanUtils.append("请确保你已满18岁并认真阅读")
        spanUtils.setForegroundColor(normalLinkColor)
        spanUtils.append("用户协议")
        spanUtils.setBold()
        // A fast repeat tap returns before any navigation, so the page is not opened twice.
        spanUtils.setClickSpan(link1Color, false) {
            if (ClickUtils.isFastClick()) {
                return@setClickSpan
            }
            if (ConfigGate.isEnabled()) {
                val fragment = WebFragment()
                val bundle = Bundle()
                bundle.putString("linkUrl", H5Urls.instance.url("agreement.html"))
                bundle.putString("title", "用户协议")
                fragment.arguments = bundle
                navigate(fragment)
            } else {
                navigate(BrowserManor.newInstance(H5Urls.instance.url("agreement.html")))
            }
        }
        spanUtils.append("和")
        spanUtils.setForegroundColor(normalLinkColor)
        spanUtils.append("隐私政策")
        spanUtils.setBold()
        spanUtils.setClickSpan(link1Color, false) {
            if (ClickUtils.isFastClick()) {
                return@setClickSpan
            }
            if (ConfigGate.isEnabled()) {
                val fragment = WebFragment()
                val bundle = Bundle()
                bundle.putString("linkUrl", H5Urls.instance.url("privacy.html"))
                bundle.putString("title", "隐私政策")
                fragment.arguments = bundle
                navigate(fragment)
            } else {
                navigate(BrowserManor.newInstance(H5Urls.instance.url("privacy.html")))
            }
        }
        spanUtils.append("。点击同意表示你已阅读并同意全部条款。为保障你的账户安全及内容存储，请授权我们使用设备信息、存储权限。设备信息仅用于生产设备号。")
        spanUtils.setForegroundColor(normalLinkColor)
        // Called last, after all five runs have been appended and styled.
        spanUtils.create()

        binding.btnAgree.setOnClickListener(agreeListener)
        // Both the agree button and tvAgree report agreement; only btnDisagree reports refusal.
        binding.tvAgree.setOnClickListener(agreeListener)
        binding.btnDisagree.setOnClickListener(dismissListener)
    }

    companion object {
        public fun createWithCallback(call: HttpCodec<Int>): OverlayInstallAgreement {
            val overlay = OverlayInstallAgreement()
            overlay.callback = call
            return overlay
        }
    }
}
