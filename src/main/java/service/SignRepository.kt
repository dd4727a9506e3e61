package service

import api.BaseApi
import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.game.model.SignData
import common.ParamsBuilder
import common.ResponseMapper
import dg.h_2
import net.RequestParams
import util.RxUtil
import yi.f_2
import yi.j_2
import yi.t_2
import yi.w_2

/** 每日签到 API */
object SignRepository : BaseApi() {

    interface SignService {
        @f_2
        fun fetchSignData(
            @w_2 url: String,
            @j_2 baseParams: Map<String, Any>,
            @t_2 params: Map<String, Any>
        ): h_2<BaseResponse<SignData>>

        @f_2
        fun postSignCash(
            @w_2 url: String,
            @j_2 baseParams: Map<String, Any>,
            @t_2 params: Map<String, Any>
        ): h_2<BaseResponse<Any>>
    }

    /**
     * 获取每日签到数据
     */
    fun getSignData(): h_2<SignData> {
        val service = getService(SignService::class.java)
        return service.fetchSignData(
            serviceUrl("shua-peachlife/active/page"),
            RequestParams.baseParams(),
            ParamsBuilder.instance().params()
        ).q(ResponseMapper<SignData>())
            .j(RxUtil.schedulerHelper())
    }

    /**
     * 签到数据提现
     */
    fun cashOutSign(productId: Int?): h_2<Any> {
        val service = getService(SignService::class.java)
        val params = ParamsBuilder.instance().apply {
            put("productId", productId)
        }
        return service.postSignCash(
            serviceUrl("shua-peachlife/active/cash"),
            RequestParams.baseParams(),
            params.params()
        ).q(ResponseMapper<Any>())
            .j(RxUtil.schedulerHelper())
    }
}
