package service

import api.BaseApi
import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.game.model.ExchangeList
import common.ParamsBuilder
import common.ResponseMapper
import dg.h_2
import net.RequestParams
import util.RxUtil
import yi.f_2
import yi.j_2
import yi.t_2
import yi.w_2

/** 兑换商品 API */
object ExchangeRepository : BaseApi() {

    interface ExchangeService {
        @f_2
        fun fetchExchangeList(
            @w_2 url: String,
            @j_2 baseParams: Map<String, Any>,
            @t_2 params: Map<String, Any>
        ): h_2<BaseResponse<ExchangeList>>
    }

    /**
     * 获取兑换商品列表
     */
    fun getExchangeList(): h_2<ExchangeList> {
        val service = getService(ExchangeService::class.java)
        return service.fetchExchangeList(
            baseUrl("shua-peachlife/material/product/page"),
            RequestParams.baseParams(),
            ParamsBuilder.instance().params()
        ).q(ResponseMapper<ExchangeList>())
            .j(RxUtil.schedulerHelper())
    }
}
