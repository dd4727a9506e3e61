/*
 * Shows yesterday's income in an overlay. onInit wires the close image and requests the data. The
 * reply fills tvCash and tvDesc if the view still exists.
 */
package com.pelritro.taoyuanshenghuo.game.fragment.active

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.OverlayYesterdayDataBinding
import com.pelritro.taoyuanshenghuo.game.model.YesterdayData
import network.ResultCallback
import service.ActiveApi

/** 昨日收益: yesterday's cash from the server. */
class OverlayYesterdayData : BaseFragment<OverlayYesterdayDataBinding>() {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): OverlayYesterdayDataBinding =
        OverlayYesterdayDataBinding.inflate(inflater, container, false)

    override fun onViewClick(view: View?) {
        if (view?.id == R.id.ivClose) {
            close()
        }
    }

    override fun onInit() {
        // Only ivClose is registered, so onViewClick handles just that ID.
        getBinding()?.ivClose?.setOnClickListener(this)
        ActiveApi.getYesterdayData().subscribe(object : ResultCallback<YesterdayData>(getDisposables()) {
            override fun onSuccess(t: YesterdayData) {
                getBinding()?.run {
                    // A cash of 12500 shows 1.25元, and a null desc clears the text.
                    tvCash.text = "昨日收益：${t.cash / 10000f}元"
                    tvDesc.text = t.desc ?: ""
                }
            }
        })
    }
}
