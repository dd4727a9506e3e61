/*
 * Client calls for the apprentice and disciple lists, binding to a master, and cooperation records
 * and earnings. Each public method follows the same sequence: get the MoneyService proxy via
 * getService, build the full address with appendBaseUrl, read the common headers from
 * RequestParams, put paging or id values into a Params builder and call the matching Retrofit
 * method. Every method except bindMaster passes the BaseResponse through ResponseMapper so only
 * the payload is emitted, and every method ends with RxUtil.schedulerHelper(). The object keeps no
 * state between calls.
 */
package api

import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.remote.model.VmApprentice
import com.pelritro.taoyuanshenghuo.remote.model.VmCooperRecord
import com.pelritro.taoyuanshenghuo.remote.model.VmDiscipleBean
import com.pelritro.taoyuanshenghuo.remote.model.VmProfitModel
import com.pelritro.taoyuanshenghuo.remote.model.VmResultString
import app.device.DeviceSigner
import request.RequestParams
import io.reactivex.Observable
import util.RxUtil
import network.Params
import common.ResponseMapper
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap
import retrofit2.http.Url
import java.util.ArrayList

object ApprenticeApi : BaseApi() {

    /**
     * Pages through the apprentice list, sending index as pageIndex and type under the key status;
     * for example (1, 20, 0) adds pageIndex=1, pageSize=20 and status=0 to the query, alongside
     * any entries the builder already holds.
     */
    fun getApprentices(index: Int, pageSize: Int, type: Int): Observable<VmApprentice> {
        val service = getService(MoneyService::class.java)
        val url = appendBaseUrl("shua-peachlife/friend/myPrenticeList")
        val headers = RequestParams.instance.headers()
        val paramsBuilder = Params.instance()
        paramsBuilder.put("pageIndex", index)
        paramsBuilder.put("pageSize", pageSize)
        paramsBuilder.put("status", type)
        val params = paramsBuilder.params()

        return service.fetchApprentices(url, headers, params)
            .map(ResponseMapper())
            .compose(RxUtil.schedulerHelper())
    }

    /**
     * 绑定本人和师父的关系
     *
     * @param masterId 师父Id
     * @return 绑定结果
     */
    fun bindMaster(masterId: String?): Observable<VmResultString> {
        // bindMaster is the only method in this file that adds a sign header, and it uses the
        // no-argument DeviceSigner.sign().
        val serverHeaders = RequestParams.instance.headers()
        serverHeaders["sign"] = DeviceSigner.sign()

        val service = getService(MoneyService::class.java)
        val url = appendBaseUrl("shua-peachlife/friend/bound")
        val paramsBuilder = Params.instance()
        paramsBuilder.put("masterId", masterId)
        val params = paramsBuilder.params()

        // There is no ResponseMapper step here because the service declares VmResultString itself
        // as the response type, so the decoded object is emitted as is.
        return service.bindMaster(url, serverHeaders, params)
            .compose(RxUtil.schedulerHelper())
    }

    /**
     * Uses the same paging keys as getApprentices but sends no status filter.
     */
    fun getDisciples(index: Int, size: Int): Observable<ArrayList<VmDiscipleBean>> {
        val service = getService(MoneyService::class.java)
        val url = appendBaseUrl("shua-peachlife/friend/myDiscipleList")
        val headers = RequestParams.instance.headers()
        val paramsBuilder = Params.instance()
        paramsBuilder.put("pageIndex", index)
        paramsBuilder.put("pageSize", size)
        val params = paramsBuilder.params()

        return service.fetchDisciples(url, headers, params)
            .map(ResponseMapper())
            .compose(RxUtil.schedulerHelper())
    }

    fun getCooperationRecords(index: Int, pageSize: Int): Observable<ArrayList<VmCooperRecord>> {
        val service = getService(MoneyService::class.java)
        val url = appendBaseUrl("shua-peachlife/cooperation/record")
        val headers = RequestParams.instance.headers()
        val paramsBuilder = Params.instance()
        // This endpoint takes the page number under the key index, not pageIndex as the friend
        // lists do.
        paramsBuilder.put("index", index)
        paramsBuilder.put("pageSize", pageSize)
        val params = paramsBuilder.params()

       return service.fetchCooperationRecords(url, headers, params)
            .map(ResponseMapper())
            .compose(RxUtil.schedulerHelper())
    }

    fun getCooperationData(): Observable<VmProfitModel> {
        val service = getService(MoneyService::class.java)
        val url = appendBaseUrl("shua-peachlife/cooperation/data")
        val headers = RequestParams.instance.headers()
        val params = Params.instance().params()

        return service.fetchCooperationData(url, headers, params)
            .map(ResponseMapper())
            .compose(RxUtil.schedulerHelper())
    }

    @JvmSuppressWildcards
    interface MoneyService {

        @GET
        fun fetchApprentices(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<VmApprentice>>

        @GET
        fun bindMaster(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<VmResultString>

        @GET
        fun fetchDisciples(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<ArrayList<VmDiscipleBean>>>

        @GET
        fun fetchCooperationRecords(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<ArrayList<VmCooperRecord>>>

        @GET
        fun fetchCooperationData(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): Observable<BaseResponse<VmProfitModel>>

    }

}
