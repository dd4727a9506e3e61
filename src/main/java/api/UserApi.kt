package api

import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.game.model.VmAccountInfo
import com.pelritro.taoyuanshenghuo.remote.model.VmCheckVersion
import com.pelritro.taoyuanshenghuo.remote.model.VmShareUrl
import request.RequestParams
import dg.h_2
import util.RxUtil
import network.ApiServiceManager
import network.Params
import network.ResponseMapper
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap

object UserApi : BaseApi() {

    fun checkVersion(): h_2<VmCheckVersion> {
        // Equivalent to getService(); the service is created straight from ApiServiceManager.
        val service = ApiServiceManager.instance().create(UserService::class.java)
        val serverHeaders = RequestParams.instance.headers()
        val params = Params.instance().params()

        // ResponseMapper turns BaseResponse<VmCheckVersion> into the plain model.
        return service.fetchVersion(serverHeaders, params)
            .q(ResponseMapper())
            .j(RxUtil.schedulerHelper())
    }

    fun getAccountInfo(): h_2<VmAccountInfo> {
        val service = ApiServiceManager.instance().create(UserService::class.java)
        val serverHeaders = RequestParams.instance.headers()
        val params = Params.instance().params()

        return service.fetchAccountInfo(serverHeaders, params)
            .q(ResponseMapper())
            .j(RxUtil.schedulerHelper())
    }

    fun getShareUrl(): h_2<VmShareUrl> {
        val service = ApiServiceManager.instance().create(UserService::class.java)
        val serverHeaders = RequestParams.instance.headers()
        val params = Params.instance().params()

        return service.fetchShareUrl(serverHeaders, params)
            .q(ResponseMapper())
            .j(RxUtil.schedulerHelper())
    }

    interface UserService {

        /**
         * A path starting with "/" is resolved by Retrofit from the host root, dropping any path
         * on the configured base URL; appendBaseUrl plays no part in these three calls.
         */
        @GET("/shua-peachlife/invite/shareUrl")
        fun fetchShareUrl(
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): h_2<BaseResponse<VmShareUrl>>

        @GET("/shua-peachlife/version/check")
        fun fetchVersion(
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): h_2<BaseResponse<VmCheckVersion>>

        @GET("/shua-peachlife/user/message")
        fun fetchAccountInfo(
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): h_2<BaseResponse<VmAccountInfo>>

    }

}
