/*
 * Shows the profile page: toolbar title and back button, then the current user's ID and name from
 * App.user(), and the app version. With no user, the ID reads 未登录 and the name is blank. The
 * values are read once in onInit and not refreshed.
 */
package com.pelritro.taoyuanshenghuo.game.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.R
import app.device2.DeviceInfo
import com.pelritro.taoyuanshenghuo.application.App
import com.pelritro.taoyuanshenghuo.databinding.HomeProfileBinding

/** 个人中心: the signed-in account and the app's version. */
class HomeProfile : BaseFragment<HomeProfileBinding>() {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): HomeProfileBinding =
        HomeProfileBinding.inflate(inflater, container, false)

    override fun onViewClick(view: View?) {
        if (view?.id == R.id.iv_back) {
            close()
        }
    }

    override fun onInit() {
        getBinding()?.run {
            toolbar.tvTitle.text = "个人中心"
            toolbar.ivBack.setOnClickListener(this@HomeProfile)
            // user may be null, and each line below falls back on its own.
            val user = App.user()
            tvUserId.text = "ID：${user?.userId() ?: "未登录"}"
            tvUserName.text = "昵称：${user?.userName() ?: ""}"
            tvVersion.text = "版本：${DeviceInfo.appVersion}"
        }
    }
}
