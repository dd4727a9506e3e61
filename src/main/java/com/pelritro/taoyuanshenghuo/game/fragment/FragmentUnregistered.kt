/*
 * Shows the cancelled-account page, with a group number passed in through fragment arguments.
 * Creator.create stores the number in the Bundle, and qqGroup reads it back on each access. The
 * shown text and the copied text therefore come from the same argument. A null or missing number
 * shows an empty number and copies an empty string.
 */
package com.pelritro.taoyuanshenghuo.game.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.FragmentUnregisteredBinding
import util.ToastUtil
import utils.ClipboardUtils

/** Shown when the account has been cancelled: the official QQ group to contact, with a copy button. */
class FragmentUnregistered : BaseFragment<FragmentUnregisteredBinding>() {

    /**
     * Null when arguments were never set or hold no value under the key.
     */
    private val qqGroup: String?
        get() = arguments?.getString(KEY_QQ_GROUP)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentUnregisteredBinding =
        FragmentUnregisteredBinding.inflate(inflater, container, false)

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> close()
            R.id.btnCopy -> {
                ClipboardUtils.copy(qqGroup ?: "")
                // The toast shows even when the copied text is empty.
                ToastUtil.show("QQ群号已复制")
            }
        }
    }

    override fun onInit() {
        getBinding()?.run {
            toolbar.tvTitle.text = "账号已注销"
            toolbar.ivBack.setOnClickListener(this@FragmentUnregistered)
            btnCopy.setOnClickListener(this@FragmentUnregistered)
            tvQqGroup.text = "官方QQ群：${qqGroup ?: ""}"
        }
    }

    /** Makes the page for a QQ group number, which may be null. */
    class Creator {
        /**
         * A null qqGroup is stored as given.
         */
        fun create(qqGroup: String?): FragmentUnregistered {
            return FragmentUnregistered().apply {
                arguments = Bundle().apply { putString(KEY_QQ_GROUP, qqGroup) }
            }
        }
    }

    companion object {
        private const val KEY_QQ_GROUP = "qqGroup"

        /**
         * One shared Creator; it holds no state of its own.
         */
        val instance = Creator()
    }
}
