package service

import api.BaseApi
import com.android.base.net.BaseResponse
import com.pelritro.taoyuanshenghuo.game.model.ActivePageData
import com.pelritro.taoyuanshenghuo.game.model.YesterdayData
import common.ParamsBuilder
import common.ResponseMapper
import dg.h_2
import net.RequestParams
import util.RxUtil
import yi.f_2
import yi.j_2
import yi.t_2
import yi.w_2

/** 活跃任务 API */
object ActiveApi : BaseApi() {

    interface ActiveService {
        @f_2
        fun fetchActivePage(
            @w_2 url: String,
            @j_2 baseParams: Map<String, Any>,
            @t_2 params: Map<String, Any>
        ): h_2<BaseResponse<ActivePageData>>

        @f_2
        fun fetchYesterdayDetail(
            @w_2 url: String,
            @j_2 baseParams: Map<String, Any>,
            @t_2 params: Map<String, Any>
        ): h_2<BaseResponse<YesterdayData>>

        @f_2
        fun addSchedule(
            @w_2 url: String,
            @j_2 baseParams: Map<String, Any>,
            @t_2 params: Map<String, Any>
        ): h_2<BaseResponse<Any>>
    }

    /**
     * 获取活跃页数据
     */
    fun getActivePage(): h_2<ActivePageData> {
        val service = getService(ActiveService::class.java)
        return service.fetchActivePage(
            serviceUrl("shua-peachlife/active/weal/page"),
            RequestParams.baseParams(),
            ParamsBuilder.instance().params()
        ).q(ResponseMapper<ActivePageData>())
            .j(RxUtil.schedulerHelper())
    }

    /**
     * 获取昨日收益详情
     */
    fun getYesterdayData(): h_2<YesterdayData> {
        val service = getService(ActiveService::class.java)
        return service.fetchYesterdayDetail(
            serviceUrl("shua-peachlife/last/cash/detail"),
            RequestParams.baseParams(),
            ParamsBuilder.instance().params()
        ).q(ResponseMapper<YesterdayData>())
            .j(RxUtil.schedulerHelper())
    }

    /**
     * 添加活跃任务
     */
    fun addActiveSchedule(): h_2<Any> {
        val service = getService(ActiveService::class.java)
        return service.addSchedule(
            serviceUrl("shua-peachlife/add/active/schel"),
            RequestParams.baseParams(),
            ParamsBuilder.instance().params()
        ).q(ResponseMapper<Any>())
            .j(RxUtil.schedulerHelper())
    }

    /**
     * 福利提现
     */
    fun cashOutWeal(productId: Int?): h_2<Any> {
        val service = getService(ActiveService::class.java)
        val params = ParamsBuilder.instance().apply {
            put("", productId)
        }
        return service.addSchedule(
            serviceUrl("shua-peachlife/active/weal/cash"),
            RequestParams.baseParams(),
            params.params()
        ).q(ResponseMapper<Any>())
            .j(RxUtil.schedulerHelper())
    }
}
