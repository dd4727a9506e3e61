/*
 * Reports task completions to the server. finishCommonTask and finishBusinessTask use fixed paths
 * declared on TaskService, resolved against the Retrofit base URL. shareTask and finishAdVideoTask
 * POST through the shared postTask method to an address built by appendBaseUrl. Every method sends
 * taskId, and all but shareTask also send type, always as query parameters. None uses
 * ResponseMapper, so the decoded VmResultString is emitted directly after
 * RxUtil.schedulerHelper().
 */
package api

import com.pelritro.taoyuanshenghuo.remote.model.VmResultString
import request.RequestParams
import io.reactivex.Observable
import util.RxUtil
import network.Params
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

object TaskApi : BaseApi() {

    /**
     * 通用任务完成回调接口
     *
     * @param taskId 任务Id
     */
    fun finishCommonTask(taskId: Int, type: String?): Observable<VmResultString> {
        val service = getService(TaskService::class.java)
        val headers = RequestParams.instance.headers()
        val paramsBuilder = Params.instance()
        paramsBuilder.put("taskId", taskId)
        paramsBuilder.put("type", type)
        val params = paramsBuilder.params()

        // No URL is built here because the path is fixed on the interface method.
        return service.finishCommonTask(headers, params)
            .compose(RxUtil.schedulerHelper())
    }

    /**
     * 完成分享
     * @param taskId id
     */
    fun shareTask(taskId: Int): Observable<VmResultString> {
        val service = getService(TaskService::class.java)
        val url = appendBaseUrl("shua-peachlife/task/common/share")
        val headers = RequestParams.instance.headers()
        val paramsBuilder = Params.instance()
        paramsBuilder.put("taskId", taskId)
        val params = paramsBuilder.params()

        // postTask puts the values in the query string and sends no body, even though the method
        // is POST.
        return service.postTask(url, headers, params)
            .compose(RxUtil.schedulerHelper())
    }

    /**
     * 完成看视频任务
     * @param taskId id
     */
    fun finishAdVideoTask(taskId: Int, type: String?): Observable<VmResultString> {
        val service = getService(TaskService::class.java)
        val url = appendBaseUrl("shua-peachlife/task/common/adVideo")
        val headers = RequestParams.instance.headers()
        val paramsBuilder = Params.instance()
        paramsBuilder.put("taskId", taskId)
        paramsBuilder.put("type", type)
        val params = paramsBuilder.params()

        // This differs from shareTask only in its path and the extra type value.
        return service.postTask(url, headers, params)
            .compose(RxUtil.schedulerHelper())
    }

    /**
     * 完成商业任务
     *
     * @param taskId id
     */
    fun finishBusinessTask(taskId: Int, type: String?): Observable<VmResultString> {
        val service = getService(TaskService::class.java)
        val headers = RequestParams.instance.headers()
        val paramsBuilder = Params.instance()
        paramsBuilder.put("taskId", taskId)
        paramsBuilder.put("type", type)
        val params = paramsBuilder.params()

        return service.finishBusinessTask(headers, params)
            .compose(RxUtil.schedulerHelper())
    }

    @JvmSuppressWildcards
    interface TaskService {

        /**
         * Because of the leading slash, Retrofit resolves this from the root of the base URL's
         * host and drops any path segment in that base.
         */
        @GET("/shua-peachlife/task/common/finish")
        fun finishCommonTask(
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<VmResultString>

        @GET("/shua-peachlife/task/business/finish")
        fun finishBusinessTask(
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<VmResultString>

        /**
         * One declaration serves both share and ad-video completion, so the endpoint is chosen
         * entirely by the url argument.
         */
        @POST
        fun postTask(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<VmResultString>

    }

}
