/*
 * Shows a shipping-address form in an overlay fragment. On init it fetches the saved address; if
 * that address has a receiver name, the fields are filled and locked read-only and the confirm
 * button is hidden. Otherwise the user types an address, and confirm runs local checks before
 * saving through AddressRepository. On success it sets FragmentExchange.addressFilled and closes
 * the overlay after a 1.5 second delay.
 */
package com.pelritro.taoyuanshenghuo.game.overlay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dreamlin.base.ui.BaseFragment
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.OverlayFillAddressBinding
import com.pelritro.taoyuanshenghuo.game.fragment.exchange.FragmentExchange
import com.pelritro.taoyuanshenghuo.game.model.VmAddress
import common.StringHelper
import exception.ApiException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import network.ResultCallback
import service.AddressRepository
import verify.RegexChecker
import util.ToastUtil

class OverlayFillAddress : BaseFragment<OverlayFillAddressBinding>() {
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): OverlayFillAddressBinding =
        OverlayFillAddressBinding.inflate(inflater, container, false)

    /**
     * 关闭
     */
    fun dismiss() {
        close()
    }

    /**
     * 获取现有地址
     */
    fun loadAddress() {
        AddressRepository.getAddress().subscribe(object : ResultCallback<VmAddress>(getDisposables()) {
            override fun onSuccess(result: VmAddress) {
                try {
                    val binding = getBinding()
                    // The view may be gone by the time the response arrives, so a missing binding
                    // drops the result.
                    if (binding == null) return
                    // An empty receiver name is read as no saved address, which leaves the form
                    // editable and the confirm button visible.
                    if (StringHelper.isEmpty(result.name)) {
                        return
                    }

                    binding.etReceiver.setText(result.name)
                    binding.etPhone.setText(result.phone)
                    binding.etProvince.setText(result.province)
                    binding.etCity.setText(result.city)
                    binding.etCounties.setText(result.county)
                    binding.etAddress.setText(result.detail)

                    // Once filled from the server, the address is read-only. With btnConfirm
                    // hidden, submitAddress can no longer be reached from this overlay.
                    binding.btnConfirm.visibility = View.GONE
                    binding.etReceiver.isEnabled = false
                    binding.etPhone.isEnabled = false
                    binding.etProvince.isEnabled = false
                    binding.etCity.isEnabled = false
                    binding.etCounties.isEnabled = false
                    binding.etAddress.isEnabled = false
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(e: ApiException?) {
                super.onFailure(e)
            }
        })
    }

    /**
     * 提交地址
     */
    fun submitAddress() {
        val binding = getBinding()
        if (binding == null) return

        val address = VmAddress()
        address.name = binding.etReceiver.text.toString()
        address.phone = binding.etPhone.text.toString()
        address.province = binding.etProvince.text.toString()
        address.city = binding.etCity.text.toString()
        address.county = binding.etCounties.text.toString()
        address.detail = binding.etAddress.text.toString()

        // The checks run in this order and stop at the first failure with a toast. Province is
        // never checked, so it can be submitted empty.
        if (StringHelper.isEmpty(address.name)) {
            ToastUtil.show("请填写收件人名字")
            return
        }
        if (StringHelper.isEmpty(address.phone)) {
            ToastUtil.show("请填写手机号")
            return
        }
        // Reached only after the empty check on phone has passed.
        if (!RegexChecker.isMobile(address.phone!!)) {
            ToastUtil.show("请填写正确手机号")
            return
        }
        if (StringHelper.isEmpty(address.city)) {
            ToastUtil.show("请填写市")
            return
        }
        if (StringHelper.isEmpty(address.county)) {
            ToastUtil.show("请填写县/区")
            return
        }
        if (StringHelper.isEmpty(address.detail)) {
            ToastUtil.show("请输入详细地址，具体到街道门牌")
            return
        }

        AddressRepository.saveAddress(address).subscribe(object : ResultCallback<Boolean>() {
            override fun onSuccess(result: Boolean?) {
                // On success the shared FragmentExchange.addressFilled flag is set. Then a 1500 ms
                // timer calls dismiss on the main thread, leaving the toast on screen for that
                // time.
                ToastUtil.show("地址提交成功")
                FragmentExchange.addressFilled = true
                Observable.timer(1500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Long> { dismiss() })
                    .let {
                        // The timer's disposable joins the fragment's disposables; the ?. skips
                        // this when getDisposables() returns null.
                        getDisposables()?.add(it)
                    }
            }

            override fun onFailure(e: ApiException?) {
                super.onFailure(e)
            }
        })
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.ivClose -> dismiss()
            R.id.btnConfirm -> submitAddress()
        }
    }

    override fun onInit() {
        // Without a binding nothing is set up, not even the address fetch.
        val binding = getBinding() ?: return
        loadAddress()
        binding.ivClose.setOnClickListener(this)
        binding.btnConfirm.setOnClickListener(this)
    }
}
