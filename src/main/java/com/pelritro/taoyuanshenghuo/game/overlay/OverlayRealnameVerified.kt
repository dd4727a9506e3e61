/*
 * Collects a name and an ID number, checks that both are filled, and asks the server to match
 * them. A code 0 reply closes the overlay and, when the host is a BaseActivity, runs the time
 * check against the entered ID number before reporting. Any other code shows the server message
 * and keeps the form open for another try.
 */
package com.pelritro.taoyuanshenghuo.game.overlay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import callback.HttpCodec
import com.dreamlin.base.ui.BaseActivity
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.OverlayRealnameVerifiedBinding
import com.pelritro.taoyuanshenghuo.game.model.Resp
import compliance.RealNameChecker
import network.ResultCallback
import service.VerifiedRepository
import util.ToastUtil

/**
 * 实名认证: name and ID card number, matched by the server. A match reports 0 (after the minors'
 * play-time check); closing reports 1.
 */
class OverlayRealnameVerified @JvmOverloads constructor(
    private val callback: HttpCodec<Int?>? = null
) : BaseFragment<OverlayRealnameVerifiedBinding>() {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): OverlayRealnameVerifiedBinding =
        OverlayRealnameVerifiedBinding.inflate(inflater, container, false)

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.ivClose -> {
                close()
                // Closes first, then reports; the result carries no form data.
                callback?.back(1)
            }
            R.id.btnSubmit -> submit()
        }
    }

    override fun onInit() {
        getBinding()?.run {
            ivClose.setOnClickListener(this@OverlayRealnameVerified)
            btnSubmit.setOnClickListener(this@OverlayRealnameVerified)
        }
    }

    private fun submit() {
        val binding = getBinding() ?: return
        val name = binding.etName.text.toString().trim()
        val idNumber = binding.etIdNumber.text.toString().trim()
        // Both fields are trimmed first, so whitespace-only input counts as empty and no request
        // is sent.
        if (name.isEmpty() || idNumber.isEmpty()) {
            ToastUtil.show("请填写真实姓名和身份证号")
            return
        }
        VerifiedRepository.matchCertificate(name, idNumber).subscribe(object : ResultCallback<Resp>(getDisposables()) {
            override fun onSuccess(t: Resp) {
                if (t.code != 0) {
                    // Falls back to a fixed message when the server gives none.
                    ToastUtil.show(t.message ?: "实名认证失败")
                    return
                }
                // Read before close(), so the host is kept for the check below.
                val activity = activity
                close()
                if (activity is BaseActivity) {
                    RealNameChecker.checkMinorTimeLimit(idNumber, activity)
                }
                // Reported after the time check is started, whatever that check does. A host that
                // is not a BaseActivity skips the check but still gets 0.
                callback?.back(0)
            }
        })
    }
}
