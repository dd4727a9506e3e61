/*
 * Requests a video ad from the server: fetchVideoAd adds a sign header computed from the SDK type
 * to the common headers, builds the full address with appendBaseUrl and sends both through the
 * Retrofit proxy LoaderAdService. The BaseResponse it returns is unwrapped into an AdResult by
 * ResponseMapper, then the shared RxUtil scheduler transformer is applied.
 */
package api

import app.device.DeviceSigner
import request.RequestParams
import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.model.AdResult
import io.reactivex.Observable
import util.RxUtil
import network.Params
import common.ResponseMapper
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap
import retrofit2.http.Url

object AdApi : BaseApi() {

    fun fetchVideoAd(sdkType: Int): Observable<AdResult> {
        val headers = RequestParams.instance.headers()
        headers["sign"] = DeviceSigner.sign(sdkType)
        val service = getService(LoaderAdService::class.java)
        val url = appendBaseUrl("shua-peachlife/look/ad/video")
        val params = Params.instance().params()

        return service.fetchAd(url, headers, params)
            .map(ResponseMapper())
            .compose(RxUtil.schedulerHelper())
    }

    @JvmSuppressWildcards
    interface LoaderAdService {

        @GET
        fun fetchAd(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<AdResult>>

    }

}
