/*
 * Shows today's active minutes against the target, and the cash-out amount. load fetches the page
 * and keeps it in page. cashOut uses that stored copy, checks the minutes locally and requests the
 * cash-out. A successful cash-out reloads, so the shown figures follow the server.
 */
package com.pelritro.taoyuanshenghuo.game.fragment.active

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.FragmentActiveBinding
import com.pelritro.taoyuanshenghuo.game.model.ActivePageData
import network.ResultCallback
import service.ActiveApi
import util.ToastUtil

/** 活跃福利: today's active minutes against the target, and the welfare cash-out once reached. */
class FragmentActive : BaseFragment<FragmentActiveBinding>() {

    /**
     * Null until the first load succeeds; cashOut does nothing before then.
     */
    private var page: ActivePageData? = null

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentActiveBinding =
        FragmentActiveBinding.inflate(inflater, container, false)

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> close()
            R.id.btnCash -> cashOut()
        }
    }

    override fun onInit() {
        getBinding()?.run {
            toolbar.tvTitle.text = "活跃福利"
            toolbar.ivBack.setOnClickListener(this@FragmentActive)
            btnCash.setOnClickListener(this@FragmentActive)
        }
        load()
    }

    private fun load() {
        ActiveApi.getActivePage().subscribe(object : ResultCallback<ActivePageData>(getDisposables()) {
            override fun onSuccess(t: ActivePageData) {
                page = t
                getBinding()?.run {
                    tvActive.text = "今日活跃：${t.activeTime}/${t.needTime}分钟"
                    // A null amount shows 0.0元, and 5000 shows 0.5元.
                    tvAmount.text = "可提现：${(t.amount ?: 0) / 10000f}元"
                }
            }
        })
    }

    private fun cashOut() {
        val page = page ?: return
        // Local gate: with activeTime 25 and needTime 30, no request is sent, only a toast. Equal
        // values pass.
        if (page.activeTime < page.needTime) {
            ToastUtil.show("活跃时长不足，继续玩一会吧~")
            return
        }
        ActiveApi.cashOutWeal(page.productId).subscribe(object : ResultCallback<Any>(getDisposables()) {
            override fun onSuccess(t: Any) {
                ToastUtil.show("提现成功")
                load()
            }
        })
    }
}
