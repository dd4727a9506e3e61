/*
 * Shows the about page. onInit titles the shared toolbar, wires its back button to this fragment
 * and prints the app version from DeviceInfo. A back click closes the page.
 */
package com.pelritro.taoyuanshenghuo.game.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.FragmentAboutBinding
import app.device2.DeviceInfo

/** 关于: the app's version and a line about the game. */
class AboutFragment : BaseFragment<FragmentAboutBinding>() {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAboutBinding =
        FragmentAboutBinding.inflate(inflater, container, false)

    override fun onViewClick(view: View?) {
        // Only the toolbar's back image is registered, so this is the only click that reaches
        // here.
        if (view?.id == R.id.iv_back) {
            close()
        }
    }

    override fun onInit() {
        getBinding()?.run {
            toolbar.tvTitle.text = "关于我们"
            toolbar.ivBack.setOnClickListener(this@AboutFragment)
            tvVersion.text = "当前版本：${DeviceInfo.appVersion}"
        }
    }
}
