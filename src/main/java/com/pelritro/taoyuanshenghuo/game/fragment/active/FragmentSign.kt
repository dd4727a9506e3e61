/*
 * Shows the check-in streak and the cash-out amount. load fetches SignData and keeps it in
 * signData, which both the rules overlay and cashOut read. A successful cash-out reloads, so the
 * page shows the server's new state. Nothing here checks in; the page only reads data and cashes
 * out.
 */
package com.pelritro.taoyuanshenghuo.game.fragment.active

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.FragmentSignBinding
import com.pelritro.taoyuanshenghuo.game.model.SignData
import com.pelritro.taoyuanshenghuo.game.overlay.OverlaySignRuler
import network.ResultCallback
import service.SignRepository
import util.ToastUtil

/** 签到: days checked in in a row, the check-in cash-out, and the rules. */
class FragmentSign : BaseFragment<FragmentSignBinding>() {

    /**
     * Null until load succeeds. Before then, cashOut is a no-op and the rules overlay gets 0.
     */
    private var signData: SignData? = null

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSignBinding =
        FragmentSignBinding.inflate(inflater, container, false)

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> close()
            R.id.tvRule -> navigate(OverlaySignRuler(signData?.redCount ?: 0))
            R.id.btnCash -> cashOut()
        }
    }

    override fun onInit() {
        getBinding()?.run {
            toolbar.tvTitle.text = "每日签到"
            toolbar.ivBack.setOnClickListener(this@FragmentSign)
            btnCash.setOnClickListener(this@FragmentSign)
            tvRule.setOnClickListener(this@FragmentSign)
        }
        load()
    }

    private fun load() {
        SignRepository.getSignData().subscribe(object : ResultCallback<SignData>(getDisposables()) {
            override fun onSuccess(t: SignData) {
                signData = t
                getBinding()?.run {
                    // Example: 3 days with today signed shows 已连续签到3天（今日已签）. If today is not
                    // signed, no suffix is added.
                    tvSignDays.text = "已连续签到${t.signDays}天" + if (t.todaySigned) "（今日已签）" else ""
                    tvAmount.text = "可提现：${(t.amount ?: 0) / 10000f}元"
                }
            }
        })
    }

    private fun cashOut() {
        val data = signData ?: return
        // Unlike FragmentActive, there is no local eligibility check here; the server's reply
        // decides.
        SignRepository.cashOutSign(data.productId).subscribe(object : ResultCallback<Any>(getDisposables()) {
            override fun onSuccess(t: Any) {
                ToastUtil.show("提现成功")
                load()
            }
        })
    }
}
