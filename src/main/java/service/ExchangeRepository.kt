/*
 * Loads the exchangeable product list with one Retrofit GET. It sends base parameters as headers
 * and the shared Params map as query, unwraps the BaseResponse with ResponseMapper and sets
 * threading with RxUtil.schedulerHelper.
 */
package service

import api.BaseApi
import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.game.model.ExchangeList
import network.Params
import common.ResponseMapper
import io.reactivex.Observable
import request.RequestParams
import util.RxUtil
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap
import retrofit2.http.Url

/** 兑换商品 API */
object ExchangeRepository : BaseApi() {

    @JvmSuppressWildcards
    interface ExchangeService {
        @GET
        fun fetchExchangeList(
            @Url url: String,
            @HeaderMap baseParams: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<ExchangeList>>
    }

    /**
     * 获取兑换商品列表
     */
    fun getExchangeList(): Observable<ExchangeList> {
        val service = getService(ExchangeService::class.java)
        // No query parameters are added beyond what Params.instance() already holds.
        return service.fetchExchangeList(
            appendBaseUrl("shua-peachlife/material/product/page"),
            RequestParams.baseParams(),
            Params.instance().params()
        ).map(ResponseMapper<ExchangeList>())
            .compose(RxUtil.schedulerHelper())
    }
}
