/*
 * Shows the invite page. onInit sets up the toolbar and two share buttons, then starts two
 * independent requests: one for the invite link and one for invite income. Each reply fills its
 * own text when it arrives, in whichever order they finish, and writes nothing if the view is
 * already gone. Clicks either close the page or pass the activity and a share target key to
 * ShareHelper.
 */
package com.pelritro.taoyuanshenghuo.game.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.R
import api.ApprenticeApi
import api.UserApi
import com.pelritro.taoyuanshenghuo.databinding.FragmentInviteMoneyBinding
import com.pelritro.taoyuanshenghuo.remote.model.VmProfitModel
import com.pelritro.taoyuanshenghuo.remote.model.VmShareUrl
import helper.ShareHelper
import network.ResultCallback

/** 邀请赚钱: the user's invite link, the income from invited friends, and the share buttons. */
class FragmentInviteMoney : BaseFragment<FragmentInviteMoneyBinding>() {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentInviteMoneyBinding =
        FragmentInviteMoneyBinding.inflate(inflater, container, false)

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> close()
            R.id.btnShare -> ShareHelper.instance.share(activity, "wechat")
            R.id.btnMoments -> ShareHelper.instance.share(activity, "moment")
        }
    }

    override fun onInit() {
        getBinding()?.run {
            toolbar.tvTitle.text = "邀请赚钱"
            toolbar.ivBack.setOnClickListener(this@FragmentInviteMoney)
            btnShare.setOnClickListener(this@FragmentInviteMoney)
            btnMoments.setOnClickListener(this@FragmentInviteMoney)
        }
        UserApi.getShareUrl().subscribe(object : ResultCallback<VmShareUrl>(getDisposables()) {
            override fun onSuccess(t: VmShareUrl) {
                // A null url shows the label with nothing after it.
                getBinding()?.tvShareUrl?.text = "邀请链接：${t.url ?: ""}"
            }
        })
        ApprenticeApi.getCooperationData().subscribe(object : ResultCallback<VmProfitModel>(getDisposables()) {
            // Example: todayProfit 2500 and totalProfit 120000 show 0.25元 and 12.0元, since the
            // division is done in Float.
            override fun onSuccess(t: VmProfitModel) {
                // Amounts arrive in 1/10000 yuan.
                getBinding()?.tvProfit?.text =
                    "今日收益：${t.todayProfit / 10000f}元  累计收益：${t.totalProfit / 10000f}元"
            }
        })
    }
}
