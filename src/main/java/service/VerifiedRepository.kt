package service

import api.BaseApi
import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.application.App
import com.pelritro.taoyuanshenghuo.game.model.Resp
import com.pelritro.taoyuanshenghuo.game.model.ShowRealName
import common.ParamsBuilder
import common.ResponseMapper
import device.DeviceInfo
import dg.h_2
import net.RequestParams
import okhttp3.MediaType
import okhttp3.RequestBody
import util.JsonUtil
import util.RxUtil
import yi.a_2
import yi.f_2
import yi.j_2
import yi.n_2
import yi.t_2
import yi.w_2

/** 实名认证 API */
object VerifiedRepository : BaseApi() {

    interface VerifiedService {
        @f_2
        fun fetchRealName(
            @w_2 url: String,
            @j_2 baseParams: Map<String, Any>,
            @t_2 params: Map<String, Any>
        ): h_2<BaseResponse<ShowRealName>>

        @n_2
        fun postCertMatch(
            @w_2 url: String,
            @j_2 baseParams: Map<String, Any>,
            @a_2 body: RequestBody
        ): h_2<Resp>
    }

    /**
     * 获取实名认证状态
     */
    fun getRealName(): h_2<ShowRealName> {
        val baseParams = RequestParams.baseParams()
        val service = getService(VerifiedService::class.java)
        val params = ParamsBuilder.instance().apply {
            put("product", DeviceInfo.get().product())
            put("", baseParams.get(""))
            put("oaid", baseParams.get("oaid"))
            put("", baseParams.get("deviceId"))
            put("mac", baseParams.get("mac"))
            put("channel", baseParams.get("channel"))
            put("version", baseParams.get("appVersion"))
            put("androidId", baseParams.get("androidId"))
        }
        return service.fetchRealName(
            baseUrl("shua-peachlife/real/name"),
            baseParams,
            params.params()
        ).q(ResponseMapper<ShowRealName>())
            .j(RxUtil.schedulerHelper())
    }

    /**
     * 证件匹配
     */
    fun matchCertificate(userName: String, cardNumber: String): h_2<Resp> {
        val params = HashMap<String, Any?>()
        params["userName"] = userName
        params["cardNumber"] = cardNumber
        params["userId"] = App.userId()
        params["appId"] = DeviceInfo.get().appId()

        val service = getService(VerifiedService::class.java)
        return service.postCertMatch(
            serviceUrl("bp-extra-service/cert/match"),
            RequestParams.baseParams(),
            RequestBody.create(MediaType.parse("application/json"), JsonUtil.toJson(params))
        ).j(RxUtil.schedulerHelper())
    }
}
