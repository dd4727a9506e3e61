/*
 * Retrofit client for the active-task and welfare endpoints. Each method gets a service from
 * BaseApi.getService and sends a GET with RequestParams.baseParams as headers and the Params map
 * as query. The BaseResponse is unwrapped with ResponseMapper, and RxUtil.schedulerHelper sets the
 * threading. Retrofit observables are cold, so no request is sent until a subscriber attaches.
 */
package service

import api.BaseApi
import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.game.model.ActivePageData
import com.pelritro.taoyuanshenghuo.game.model.YesterdayData
import network.Params
import common.ResponseMapper
import io.reactivex.Observable
import request.RequestParams
import util.RxUtil
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap
import retrofit2.http.Url

/** 活跃任务 API */
object ActiveApi : BaseApi() {

    /**
     * JvmSuppressWildcards keeps Map<String, Any> from becoming a wildcard type in the generated
     * Java signatures, so Retrofit sees plain parameter types.
     */
    @JvmSuppressWildcards
    interface ActiveService {
        @GET
        fun fetchActivePage(
            @Url url: String,
            @HeaderMap baseParams: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<ActivePageData>>

        @GET
        fun fetchYesterdayDetail(
            @Url url: String,
            @HeaderMap baseParams: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<YesterdayData>>

        @GET
        fun addSchedule(
            @Url url: String,
            @HeaderMap baseParams: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<Any>>
    }

    /**
     * 获取活跃页数据
     */
    fun getActivePage(): Observable<ActivePageData> {
        // Paths in this object go through appendApiUrl, whereas the address and exchange calls use
        // appendBaseUrl.
        val service = getService(ActiveService::class.java)
        return service.fetchActivePage(
            appendApiUrl("shua-peachlife/active/weal/page"),
            RequestParams.baseParams(),
            Params.instance().params()
        ).map(ResponseMapper<ActivePageData>())
            .compose(RxUtil.schedulerHelper())
    }

    /**
     * 获取昨日收益详情
     */
    fun getYesterdayData(): Observable<YesterdayData> {
        val service = getService(ActiveService::class.java)
        return service.fetchYesterdayDetail(
            appendApiUrl("shua-peachlife/last/cash/detail"),
            RequestParams.baseParams(),
            Params.instance().params()
        ).map(ResponseMapper<YesterdayData>())
            .compose(RxUtil.schedulerHelper())
    }

    /**
     * 添加活跃任务
     */
    fun addActiveSchedule(): Observable<Any> {
        // The payload is typed Any, so callers only act on whether the call emits or errors.
        val service = getService(ActiveService::class.java)
        return service.addSchedule(
            appendApiUrl("shua-peachlife/add/active/schel"),
            RequestParams.baseParams(),
            Params.instance().params()
        ).map(ResponseMapper<Any>())
            .compose(RxUtil.schedulerHelper())
    }

    /**
     * 福利提现
     */
    fun cashOutWeal(productId: Int?): Observable<Any> {
        val service = getService(ActiveService::class.java)
        val params = Params.instance().apply {
            put("", productId)
        }
        // Cash-out reuses the addSchedule method because the signature matches. Only the URL and
        // query map differ.
        return service.addSchedule(
            appendApiUrl("shua-peachlife/active/weal/cash"),
            RequestParams.baseParams(),
            params.params()
        ).map(ResponseMapper<Any>())
            .compose(RxUtil.schedulerHelper())
    }
}
