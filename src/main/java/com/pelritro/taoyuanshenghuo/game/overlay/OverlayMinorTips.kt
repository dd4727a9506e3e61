/*
 * Shows a tips overlay for minors. Its close icon and fill-in button both close it and then notify
 * the optional closeCallback.
 */
package com.pelritro.taoyuanshenghuo.game.overlay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.OverlayMinorTipsBinding
import callback.CloseCallback

class OverlayMinorTips(
    /**
     * 关闭
     */
    val closeCallback: CloseCallback?
) : BaseFragment<OverlayMinorTipsBinding>() {
    /**
     * The no-argument form creates the overlay with no callback, so either button only closes it.
     */
    constructor() : this(null)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): OverlayMinorTipsBinding =
        OverlayMinorTipsBinding.inflate(inflater, container, false)

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.ivClose, R.id.btnFillIn -> {
                close()
                closeCallback?.onClose()
            }
        }
    }

    override fun onInit() {
        val binding = getBinding() ?: return

        binding.ivClose.setOnClickListener(this)
        binding.btnFillIn.setOnClickListener(this)
    }
}
