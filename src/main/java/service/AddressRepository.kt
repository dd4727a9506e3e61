package service

import api.BaseApi
import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.game.model.VmAddress
import common.ParamsBuilder
import common.ResponseMapper
import dg.h_2
import net.RequestParams
import util.RxUtil
import yi.f_2
import yi.j_2
import yi.t_2
import yi.w_2

/** 收货地址 API */
object AddressRepository : BaseApi() {

    interface AddressService {
        @f_2
        fun fetchAddress(
            @w_2 url: String,
            @j_2 baseParams: Map<String, Any>,
            @t_2 params: Map<String, Any>
        ): h_2<BaseResponse<VmAddress>>

        @f_2
        fun insertAddress(
            @w_2 url: String,
            @j_2 baseParams: Map<String, Any>,
            @t_2 params: Map<String, Any>
        ): h_2<BaseResponse<Boolean>>
    }

    /**
     * 获取收货地址
     */
    fun getAddress(): h_2<VmAddress> {
        val service = getService(AddressService::class.java)
        return service.fetchAddress(
            baseUrl("shua-peachlife/get/user/address"),
            RequestParams.baseParams(),
            ParamsBuilder.instance().params()
        ).q(ResponseMapper<VmAddress>())
            .j(RxUtil.schedulerHelper())
    }

    /**
     * 保存收货地址
     */
    fun saveAddress(vmAddress: VmAddress): h_2<Boolean> {
        val service = getService(AddressService::class.java)
        val params = ParamsBuilder.instance().apply {
            put("name", vmAddress.name)
            put("phone", vmAddress.phone)
            put("province", vmAddress.province)
            put("city", vmAddress.city)
            put("county", vmAddress.county)
            put("detail", vmAddress.detail)
        }
        return service.insertAddress(
            baseUrl("shua-peachlife/insert/user/address"),
            RequestParams.baseParams(),
            params.params()
        ).q(ResponseMapper<Boolean>())
            .j(RxUtil.schedulerHelper())
    }
}
