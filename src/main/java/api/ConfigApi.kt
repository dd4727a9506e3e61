/*
 * Loads the app's common configuration with one GET that carries only the shared headers and no
 * query parameters. ResponseMapper unwraps the BaseResponse into VmConf, then the RxUtil scheduler
 * transformer is applied.
 */
package api

import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.remote.model.VmConf
import request.RequestParams
import io.reactivex.Observable
import util.RxUtil
import common.ResponseMapper
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Url

object ConfigApi : BaseApi() {

    fun getConfig(): Observable<VmConf> {
        val url = appendBaseUrl("shua-peachlife/app/common")
        val headers = RequestParams.instance.headers()

        return getService(UserService::class.java)
            .fetchConfig(url, headers)
            .map(ResponseMapper())
            .compose(RxUtil.schedulerHelper())
    }

    /**
     * This is a separate type from UserApi.UserService, even though the simple name is the same.
     */
    @JvmSuppressWildcards
    interface UserService {

        @GET
        fun fetchConfig(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>
        ): Observable<BaseResponse<VmConf>>

    }

}
