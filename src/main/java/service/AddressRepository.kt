/*
 * Fetches and saves the user's shipping address through Retrofit GET calls built on BaseApi. Both
 * methods use appendBaseUrl for the endpoint and send RequestParams.baseParams as headers. Each
 * unwraps the BaseResponse with ResponseMapper and applies RxUtil.schedulerHelper.
 */
package service

import api.BaseApi
import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.game.model.VmAddress
import network.Params
import common.ResponseMapper
import io.reactivex.Observable
import request.RequestParams
import util.RxUtil
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap
import retrofit2.http.Url

/** 收货地址 API */
object AddressRepository : BaseApi() {

    /**
     * Wildcards are suppressed so the Map parameters reach Retrofit as plain Map<String, Object>.
     */
    @JvmSuppressWildcards
    interface AddressService {
        @GET
        fun fetchAddress(
            @Url url: String,
            @HeaderMap baseParams: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<VmAddress>>

        @GET
        fun insertAddress(
            @Url url: String,
            @HeaderMap baseParams: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<Boolean>>
    }

    /**
     * 获取收货地址
     */
    fun getAddress(): Observable<VmAddress> {
        val service = getService(AddressService::class.java)
        return service.fetchAddress(
            appendBaseUrl("shua-peachlife/get/user/address"),
            RequestParams.baseParams(),
            Params.instance().params()
        ).map(ResponseMapper<VmAddress>())
            .compose(RxUtil.schedulerHelper())
    }

    /**
     * 保存收货地址
     */
    fun saveAddress(vmAddress: VmAddress): Observable<Boolean> {
        val service = getService(AddressService::class.java)
        // All six address fields are added to the query map, so the address travels in the URL
        // rather than in a request body.
        val params = Params.instance().apply {
            put("name", vmAddress.name)
            put("phone", vmAddress.phone)
            put("province", vmAddress.province)
            put("city", vmAddress.city)
            put("county", vmAddress.county)
            put("detail", vmAddress.detail)
        }
        // The server's Boolean result is passed through as the emitted value.
        return service.insertAddress(
            appendBaseUrl("shua-peachlife/insert/user/address"),
            RequestParams.baseParams(),
            params.params()
        ).map(ResponseMapper<Boolean>())
            .compose(RxUtil.schedulerHelper())
    }
}
