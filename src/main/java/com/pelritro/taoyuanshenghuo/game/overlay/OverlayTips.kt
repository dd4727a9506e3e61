package com.pelritro.taoyuanshenghuo.game.overlay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import callback.CloseCallback
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.OverlayTipsBinding
import java.util.Calendar

/**
 * A notice with one text and an OK button, such as the play-time limit for minors; closing it tells
 * closeCallback, if any (the time limit ends the game).
 */
class OverlayTips @JvmOverloads constructor(
    private val tipText: String = "",
    private val closeCallback: CloseCallback? = null
) : BaseFragment<OverlayTipsBinding>() {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): OverlayTipsBinding =
        OverlayTipsBinding.inflate(inflater, container, false)

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.ivClose, R.id.btnOk -> {
                close()
                closeCallback?.onClose()
            }
        }
    }

    override fun onInit() {
        getBinding()?.run {
            tvTips.text = tipText
            ivClose.setOnClickListener(this@OverlayTips)
            btnOk.setOnClickListener(this@OverlayTips)
        }
    }

    companion object {
        /**
         * Whether minors may play today: Friday, Saturday and Sunday. Public holidays are not known
         * to the app, so they do not count.
         */
        fun isAllowedDay(): Boolean {
            return when (Calendar.getInstance()[Calendar.DAY_OF_WEEK]) {
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY -> true
                else -> false
            }
        }
    }
}
