package api

import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.remote.model.VmApprentice
import com.pelritro.taoyuanshenghuo.remote.model.VmCooperRecord
import com.pelritro.taoyuanshenghuo.remote.model.VmDiscipleBean
import com.pelritro.taoyuanshenghuo.remote.model.VmProfitModel
import com.pelritro.taoyuanshenghuo.remote.model.VmResultString
import app.device.DeviceSigner
import request.RequestParams
import dg.h_2
import util.RxUtil
import network.Params
import network.ResponseMapper
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap
import retrofit2.http.Url
import java.util.ArrayList

object ApprenticeApi : BaseApi() {

    /**
     * type goes out as "status"; index and pageSize page through the list.
     */
    fun getApprentices(index: Int, pageSize: Int, type: Int): h_2<VmApprentice> {
        val service = getService(MoneyService::class.java)
        val url = appendBaseUrl("shua-peachlife/friend/myPrenticeList")
        val headers = RequestParams.instance.headers()
        val paramsBuilder = Params.instance()
        paramsBuilder.put("pageIndex", index)
        paramsBuilder.put("pageSize", pageSize)
        paramsBuilder.put("status", type)
        val params = paramsBuilder.params()

        return service.fetchApprentices(url, headers, params)
            .q(ResponseMapper())
            .j(RxUtil.schedulerHelper())
    }

    /**
     * 绑定本人和师父的关系
     *
     * @param masterId 师父Id
     * @return 绑定结果
     */
    fun bindMaster(masterId: String?): h_2<VmResultString> {
        val serverHeaders = RequestParams.instance.headers()
        // Signed with no argument, unlike the ad request, which signs with sdkType.
        serverHeaders["sign"] = DeviceSigner.sign()

        val service = getService(MoneyService::class.java)
        val url = appendBaseUrl("shua-peachlife/friend/bound")
        val paramsBuilder = Params.instance()
        // masterId may be null; Retrofit's @QueryMap rejects null values, so the map from params()
        // must not carry one.
        paramsBuilder.put("masterId", masterId)
        val params = paramsBuilder.params()

        // No ResponseMapper here: the raw VmResultString is returned, so callers read its result
        // fields themselves.
        return service.bindMaster(url, serverHeaders, params)
            .j(RxUtil.schedulerHelper())
    }

    fun getDisciples(index: Int, size: Int): h_2<ArrayList<VmDiscipleBean>> {
        val service = getService(MoneyService::class.java)
        val url = appendBaseUrl("shua-peachlife/friend/myDiscipleList")
        val headers = RequestParams.instance.headers()
        val paramsBuilder = Params.instance()
        // Page keys here are "pageIndex" and "pageSize", as in getApprentices.
        paramsBuilder.put("pageIndex", index)
        paramsBuilder.put("pageSize", size)
        val params = paramsBuilder.params()

        return service.fetchDisciples(url, headers, params)
            .q(ResponseMapper())
            .j(RxUtil.schedulerHelper())
    }

    fun getCooperationRecords(index: Int, pageSize: Int): h_2<ArrayList<VmCooperRecord>> {
        val service = getService(MoneyService::class.java)
        val url = appendBaseUrl("shua-peachlife/cooperation/record")
        val headers = RequestParams.instance.headers()
        val paramsBuilder = Params.instance()
        // The page number goes out as "index" here, not "pageIndex" as in the two friend lists.
        paramsBuilder.put("index", index)
        paramsBuilder.put("pageSize", pageSize)
        val params = paramsBuilder.params()

       return service.fetchCooperationRecords(url, headers, params)
            .q(ResponseMapper())
            .j(RxUtil.schedulerHelper())
    }

    fun getCooperationData(): h_2<VmProfitModel> {
        val service = getService(MoneyService::class.java)
        val url = appendBaseUrl("shua-peachlife/cooperation/data")
        val headers = RequestParams.instance.headers()
        val params = Params.instance().params()

        return service.fetchCooperationData(url, headers, params)
            .q(ResponseMapper())
            .j(RxUtil.schedulerHelper())
    }

    interface MoneyService {

        @GET
        fun fetchApprentices(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): h_2<BaseResponse<VmApprentice>>

        @GET
        fun bindMaster(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): h_2<VmResultString>

        @GET
        fun fetchDisciples(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): h_2<BaseResponse<ArrayList<VmDiscipleBean>>>

        @GET
        fun fetchCooperationRecords(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): h_2<BaseResponse<ArrayList<VmCooperRecord>>>

        @GET
        fun fetchCooperationData(
            @Url url: String,
            @HeaderMap headers: Map<String, Any>,
            @QueryMap params: Map<String, Any>
        ): h_2<BaseResponse<VmProfitModel>>

    }

}
