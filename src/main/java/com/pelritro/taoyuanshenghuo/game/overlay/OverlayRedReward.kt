/*
 * Shows a red packet amount formatted to at most two decimals. Both buttons go through dismiss,
 * which closes the overlay, reports the button's result, and then calls showInsertAd(false) on the
 * host when it is an AppActivity.
 */
package com.pelritro.taoyuanshenghuo.game.overlay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import callback.HttpCodec
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.OverlayRedRewardBinding
import org.cocos2dx.javascript.AppActivity
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 红包奖励弹窗: the red packet amount in yuan. Taking it reports 0, closing it 1.
 */
class OverlayRedReward @JvmOverloads constructor(
    private val amount: Float = 0f,
    private val callback: HttpCodec<Int>? = null
) : BaseFragment<OverlayRedRewardBinding>() {

    /**
     * Up to two decimals, cut rather than rounded: 1.999f shows 1.99, 3f shows 3, and 0.5f shows
     * 0.5.
     */
    private val decimalFormat = DecimalFormat("#.##").apply {
        roundingMode = RoundingMode.DOWN
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): OverlayRedRewardBinding =
        OverlayRedRewardBinding.inflate(inflater, container, false)

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.btnReceive -> dismiss(0)
            R.id.ivClose -> dismiss(1)
        }
    }

    override fun onInit() {
        getBinding()?.run {
            tvAmount.text = "${decimalFormat.format(amount)}元"
            btnReceive.setOnClickListener(this@OverlayRedReward)
            ivClose.setOnClickListener(this@OverlayRedReward)
        }
    }

    private fun dismiss(result: Int) {
        close()
        // A null callback skips reporting; the host call below still runs.
        callback?.back(result)
        (activity as? AppActivity)?.showInsertAd(false)
    }
}
