/*
 * Fetches version-check, account and share-link data for the current user. Each method creates
 * UserService directly from ApiServiceManager, which is the same call that getService wraps, and
 * sends the common headers plus the Params.instance() values. ResponseMapper unwraps the
 * BaseResponse envelope, then RxUtil.schedulerHelper() is applied. No address is built here
 * because each endpoint path is fixed on the interface.
 */
package api

import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.game.model.VmAccountInfo
import com.pelritro.taoyuanshenghuo.remote.model.VmCheckVersion
import com.pelritro.taoyuanshenghuo.remote.model.VmShareUrl
import request.RequestParams
import io.reactivex.Observable
import util.RxUtil
import network.ApiServiceManager
import network.Params
import common.ResponseMapper
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap

object UserApi : BaseApi() {

    fun checkVersion(): Observable<VmCheckVersion> {
        val service = ApiServiceManager.instance().create(UserService::class.java)
        val serverHeaders = RequestParams.instance.headers()
        val params = Params.instance().params()

        return service.fetchVersion(serverHeaders, params)
            .map(ResponseMapper())
            .compose(RxUtil.schedulerHelper())
    }

    /**
     * This follows the same steps as checkVersion, and only the service method differs.
     */
    fun getAccountInfo(): Observable<VmAccountInfo> {
        val service = ApiServiceManager.instance().create(UserService::class.java)
        val serverHeaders = RequestParams.instance.headers()
        val params = Params.instance().params()

        return service.fetchAccountInfo(serverHeaders, params)
            .map(ResponseMapper())
            .compose(RxUtil.schedulerHelper())
    }

    fun getShareUrl(): Observable<VmShareUrl> {
        val service = ApiServiceManager.instance().create(UserService::class.java)
        val serverHeaders = RequestParams.instance.headers()
        val params = Params.instance().params()

        return service.fetchShareUrl(serverHeaders, params)
            .map(ResponseMapper())
            .compose(RxUtil.schedulerHelper())
    }

    @JvmSuppressWildcards
    interface UserService {

        /**
         * Paths with a leading slash resolve from the host root of the Retrofit base URL and do
         * not go through appendBaseUrl.
         */
        @GET("/shua-peachlife/invite/shareUrl")
        fun fetchShareUrl(
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<VmShareUrl>>

        @GET("/shua-peachlife/version/check")
        fun fetchVersion(
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<VmCheckVersion>>

        @GET("/shua-peachlife/user/message")
        fun fetchAccountInfo(
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<VmAccountInfo>>

    }

}
