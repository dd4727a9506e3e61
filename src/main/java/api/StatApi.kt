/*
 * Sends reporting calls: a log upload, a channel-click report and a device registration. reportLog
 * subscribes on RxUtil's IO thread itself, while the other two return an Observable<Any> that
 * sends nothing until the caller subscribes. The OS, MAC and OAID values are copied out of the
 * common header map, not computed here.
 */
package api

import request.RequestParams
import request.ResultObserver
import com.android.base.net.BaseResponse
import com.google.gson.JsonObject
import com.pelritro.taoyuanshenghuo.application.App
import io.reactivex.Observable
import product.ProductInfo
import util.RxUtil
import network.Params
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

object StatApi : BaseApi() {

    /**
     * Starts from Params.initPure() instead of Params.instance(). The bean travels as the JSON
     * request body and may be null.
     */
    fun reportLog(topic: String, event: String, bean: JsonObject?) {
        val service = getService(LoaderAppService::class.java)
        val serverHeaders = RequestParams.instance.headers()
        val paramsBuilder = Params.initPure()
        paramsBuilder.put("logStore", "dragon")
        paramsBuilder.put("topic", topic)
        paramsBuilder.put("event", event)
        val params = paramsBuilder.params()

        // The upload is subscribed here and the method returns Unit, so callers can neither
        // observe nor cancel it.
        service.reportException(serverHeaders, params, bean)
            .subscribeOn(RxUtil.ioThread())
            .subscribe(ResultObserver())
    }

    /**
     * 渠道上报
     */
    fun reportChannelClick(
        dsp: String,
        sourceProduct: String,
        product: String,
    ): Observable<Any> {
        val headers = RequestParams.instance.headers()
        // If the header map has no deviceId entry, Kotlin's nullable toString() yields the text
        // null, and that text is sent as device_id.
        val did = headers["deviceId"].toString()
        val url = appendBaseUrl("shua-peachlife/inner/channel/click")
        val service = getService(LoaderAppService::class.java)
        val paramsBuilder = Params.instance()
        paramsBuilder.put("dsp", dsp)
        paramsBuilder.put("sourceProduct", sourceProduct)
        paramsBuilder.put("product", product)
        paramsBuilder.put("device_id", did)
        paramsBuilder.put("os", headers["os"])
        paramsBuilder.put("mac", headers["mac"])
        paramsBuilder.put("oaid", headers["oaid"])
        // The timestamp is epoch milliseconds written as a decimal string.
        paramsBuilder.put("ts", System.currentTimeMillis().toString() + "")
        val params = paramsBuilder.params()

        return service.reportChannelClick(url, headers, params)
            .compose(RxUtil.schedulerHelper())
    }

    /*
       渠道注册
    */
    fun reportDevice(deviceId: String, dtype: Int): Observable<Any> {
        val serverHeaders = RequestParams.instance.headers()
        // Passing an absolute address as @Url replaces Retrofit's base URL entirely, so this call
        // does not go through ChannelChecker.
        val url = "http://stats.example/sf/rk/cs"
        val service = getService(LoaderAppService::class.java)
        val paramsBuilder = Params.instance()
        paramsBuilder.put("product", ProductInfo.instance().product())
        paramsBuilder.put("os", serverHeaders["os"])
        paramsBuilder.put("userId", App.userId())
        paramsBuilder.put("did", deviceId)
        paramsBuilder.put("dtype", dtype)
        val params = paramsBuilder.params()

        return service.reportDevice(url, serverHeaders, params)
            .compose(RxUtil.schedulerHelper())
    }

    @JvmSuppressWildcards
    interface LoaderAppService {

        @GET
        fun reportDevice(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<Any>

        @GET
        fun reportChannelClick(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<Any>

        /**
         * The path has no leading slash, so it resolves relative to the base URL that the
         * ApiServiceManager Retrofit instance was built with.
         */
        @POST("bp/sls/forward/exception")
        fun reportException(
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>,
            @Body body: JsonObject?
        ): Observable<BaseResponse<Any>>

    }

}
