/*
 * Reads daily sign-in data and cashes out a sign-in reward through Retrofit GET calls on BaseApi.
 * Both use appendApiUrl and send RequestParams.baseParams as headers and the Params map as query.
 * Each unwraps the BaseResponse with ResponseMapper and applies RxUtil.schedulerHelper.
 */
package service

import api.BaseApi
import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.game.model.SignData
import network.Params
import common.ResponseMapper
import io.reactivex.Observable
import request.RequestParams
import util.RxUtil
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap
import retrofit2.http.Url

/** 每日签到 API */
object SignRepository : BaseApi() {

    @JvmSuppressWildcards
    interface SignService {
        @GET
        fun fetchSignData(
            @Url url: String,
            @HeaderMap baseParams: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<SignData>>

        /**
         * Despite the post prefix, this is a GET, so the product id goes in the query string.
         */
        @GET
        fun postSignCash(
            @Url url: String,
            @HeaderMap baseParams: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<Any>>
    }

    /**
     * 获取每日签到数据
     */
    fun getSignData(): Observable<SignData> {
        val service = getService(SignService::class.java)
        return service.fetchSignData(
            appendApiUrl("shua-peachlife/active/page"),
            RequestParams.baseParams(),
            Params.instance().params()
        ).map(ResponseMapper<SignData>())
            .compose(RxUtil.schedulerHelper())
    }

    /**
     * 签到数据提现
     */
    fun cashOutSign(productId: Int?): Observable<Any> {
        val service = getService(SignService::class.java)
        // productId is nullable and goes to Params.put unchecked.
        val params = Params.instance().apply {
            put("productId", productId)
        }
        // The result is typed Any, so only success or error matters to callers.
        return service.postSignCash(
            appendApiUrl("shua-peachlife/active/cash"),
            RequestParams.baseParams(),
            params.params()
        ).map(ResponseMapper<Any>())
            .compose(RxUtil.schedulerHelper())
    }
}
