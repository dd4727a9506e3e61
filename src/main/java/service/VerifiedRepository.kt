/*
 * Queries real-name verification status and matches a name against an ID card number. getRealName
 * copies device fields from the base parameters into the query and unwraps the BaseResponse with
 * ResponseMapper. matchCertificate instead POSTs a JSON body and returns the raw Resp. Both apply
 * RxUtil.schedulerHelper for threading.
 */
package service

import api.BaseApi
import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.application.App
import com.pelritro.taoyuanshenghuo.game.model.Resp
import com.pelritro.taoyuanshenghuo.game.model.ShowRealName
import network.Params
import common.ResponseMapper
import product.ProductInfo
import io.reactivex.Observable
import request.RequestParams
import okhttp3.MediaType
import okhttp3.RequestBody
import util.JsonUtil
import util.RxUtil
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/** 实名认证 API */
object VerifiedRepository : BaseApi() {

    @JvmSuppressWildcards
    interface VerifiedService {
        @GET
        fun fetchRealName(
            @Url url: String,
            @HeaderMap baseParams: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<ShowRealName>>

        @POST
        fun postCertMatch(
            @Url url: String,
            @HeaderMap baseParams: Map<String, Any>,
            @Body body: RequestBody
        ): Observable<Resp>
    }

    /**
     * 获取实名认证状态
     */
    fun getRealName(): Observable<ShowRealName> {
        // Base parameters are read once and used both as headers and as the source of the copied
        // query fields.
        val baseParams = RequestParams.baseParams()
        val service = getService(VerifiedService::class.java)
        val params = Params.instance().apply {
            put("product", ProductInfo.instance().product())
            put("", baseParams.get(""))
            put("oaid", baseParams.get("oaid"))
            put("", baseParams.get("deviceId"))
            put("mac", baseParams.get("mac"))
            put("channel", baseParams.get("channel"))
            // The query key is "version", filled from the "appVersion" base parameter.
            put("version", baseParams.get("appVersion"))
            put("androidId", baseParams.get("androidId"))
        }
        return service.fetchRealName(
            appendBaseUrl("shua-peachlife/real/name"),
            baseParams,
            params.params()
        ).map(ResponseMapper<ShowRealName>())
            .compose(RxUtil.schedulerHelper())
    }

    /**
     * 证件匹配
     */
    fun matchCertificate(userName: String, cardNumber: String): Observable<Resp> {
        // Values may be null, and they are serialized by JsonUtil into the POST body rather than
        // sent as query parameters.
        val params = HashMap<String, Any?>()
        params["userName"] = userName
        params["cardNumber"] = cardNumber
        params["userId"] = App.userId()
        params["appId"] = ProductInfo.instance().appId()

        val service = getService(VerifiedService::class.java)
        // No ResponseMapper is applied here, so subscribers get the Resp object unwrapped
        // themselves and must check its fields.
        return service.postCertMatch(
            appendApiUrl("bp-extra-service/cert/match"),
            RequestParams.baseParams(),
            RequestBody.create(MediaType.parse("application/json"), JsonUtil.toJson(params))
        ).compose(RxUtil.schedulerHelper())
    }
}
