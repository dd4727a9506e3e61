/*
 * Routes named calls from the Cocos game script to native Android work: opening fragments,
 * overlays and browser pages, showing ads, reporting hits and finishing tasks. onHandle posts each
 * call to the UI thread through HandleRunnable, which runs the dispatch in onHandleInner, while
 * onHandleImmediately answers two calls synchronously with a JSON string. The shared ecpm field
 * links the two paths: a completed callNativeVideoWithEcpm video stores its value, and a later
 * getSign call signs it and resets it to 0. Results reach the script through the CallbackFunction,
 * either directly or via the small callback classes at the end, which turn ad and overlay outcomes
 * into callSuccess or callFail.
 */
package org.cocos2dx.javascript.bridge

import android.os.Bundle
import helper.ConfigGate
import helper.DeviceInfo
import helper.H5Urls
import helper.SessionNotifier
import helper.ShareHelper
import app.device.DeviceIds
import app.device.DeviceSigner
import app.session2.InstanceHolder
import callback.HttpCodec
import tracking.HitTracker
import network.ResultCallback
import com.dreamlin.common.ClickUtils
import com.dreamlin.extension.view.dp
import com.pelritro.taoyuanshenghuo.game.fragment.AboutFragment
import com.pelritro.taoyuanshenghuo.game.fragment.FragmentInviteMoney
import com.pelritro.taoyuanshenghuo.game.fragment.FragmentUnregistered
import com.pelritro.taoyuanshenghuo.game.fragment.HomeProfile
import com.pelritro.taoyuanshenghuo.game.fragment.active.FragmentActive
import com.pelritro.taoyuanshenghuo.game.fragment.active.FragmentSign
import com.pelritro.taoyuanshenghuo.game.fragment.active.OverlayYesterdayData
import com.pelritro.taoyuanshenghuo.game.fragment.exchange.FragmentExchange
import com.pelritro.taoyuanshenghuo.game.fragment.web.WebFragment
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayRedReward
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayRedVideo
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayReward
import com.pelritro.taoyuanshenghuo.game.overlay.OverlaySponsor
import com.pelritro.taoyuanshenghuo.remote.model.VmResultString
import com.pelritro.taoyuanshenghuo.support_tech.browser.BrowserManor
import com.pelritro.taoyuanshenghuo.support_tech.browser.BrowserNoActionBar
import com.pelritro.taoyuanshenghuo.support_tech.browser.BrowserNoBarLeadApp
import ads.AdLoader
import listener.VideoCompleteListener
import init.InitCallback
import ecpm.EcpmRecorder
import api.TaskApi
import org.cocos2dx.javascript.AppActivity
import utils.ClipboardUtils
import util.JsonUtil
import util.ToastUtil
import config.VideoConfig
import android.content.Intent
import android.net.Uri
import api.UserApi
import com.pelritro.taoyuanshenghuo.application.App
import com.pelritro.taoyuanshenghuo.remote.model.VmCheckVersion
import compliance.PrivacyManager

object EventHandler {

    /**
     * Last video ecpm waiting to be signed. Only the callNativeVideoWithEcpm completion listener
     * writes it and getSign clears it to 0, so it stays 0 until such a video completes.
     */
    var ecpm: Int = 0

    /**
     * Asynchronous entry point: the work is posted to the activity's UI thread and the caller
     * returns at once. With a null app nothing is posted and the callback is never invoked.
     */
    fun onHandle(app: AppActivity? = null, function: String, params: Map<String, Any>?, callback: NativeCallCocosBridge.CallbackFunction?) {
        app?.runOnUiThread(HandleRunnable(app, function, params, callback))
    }

    /**
     * Synchronous entry point that answers on the caller's thread with a JSON string. Any function
     * name other than the two handled here yields an empty string.
     */
    fun onHandleImmediately(app: AppActivity? = null, function: String, params: Map<String, Any>?): String {
        when (function) {
            "listDeviceInfo" -> {
                val deviceInfo = DeviceInfo()
                deviceInfo.collect()
                val map = deviceInfo.snapshot()
                return JsonUtil.toJson(map)
            }

            "getSign" -> {
                // Signs whatever ecpm the last callNativeVideoWithEcpm stored, then resets it, so
                // a second getSign without a new video signs 0. Example: a video completes with
                // 120, getSign signs 120, and the next getSign signs 0.
                val sign = DeviceSigner.sign(ecpm)
                ecpm = 0
                // The signature is spliced into the JSON text by hand, giving {"sign":"<value>"}.
                return "{\"sign\":\"${sign}\"}"
            }

            else -> {
                return ""
            }
        }
    }

    /**
     * Runs on the UI thread via HandleRunnable and dispatches on the function name; unknown names
     * match no branch and do nothing. Only the video, share and popup cases ever report back
     * through callback, and the rest leave it uncalled.
     */
    private fun onHandleInner(app: AppActivity, function: String, params: Map<String, Any>?, callback: NativeCallCocosBridge.CallbackFunction?) {
        // Any navigate call is dropped outright when ClickUtils reports a fast click, so a double
        // tap opens one screen. Functions with other names are never throttled here.
        if (function.startsWith("navigate") && ClickUtils.isFastClick()) {
            return
        }

        // Shared by the popup cases: their overlays report an Int, and this turns 0 into
        // callSuccess and anything else into callFail.
        val onResult = CallbackResultLambda(callback)
        when (function) {

            "logout" -> {
                // 登出
                logout(app)
            }

            "tokenExpired" -> {
                SessionNotifier.expire("TOKEN_EXPIRED")
            }

            "callNativeVideo" -> {
                // 看视频
                if (!ConfigGate.isEnabled()) {
                    // params?.get(...).toString() turns a missing key or null params into the text
                    // "null", which is then passed as origin. toast instead falls back to a
                    // default text.
                    val origin = params?.get("origin").toString()
                    val toast = (params?.get("toast") ?: "观看完视频可获得奖励…").toString()
                    val ad = AdLoader.load(app, origin, loaderType = 0, listenerComplete = object : VideoCompleteListener() {

                        // Records every completed view's ecpm, then tells the script it succeeded.
                        // A failed load or show goes to VideoFailCallback instead.
                        override fun videoComplete(ecpm: Int) {
                            EcpmRecorder.record(ecpm)
                            callback?.callSuccess()
                        }

                    }, config = VideoConfig.instance.current(), toast = toast)
                    ad.setFailListener(VideoFailCallback(callback))
                    ad.show()
                } else {
                    // With ConfigGate enabled no ad is shown and the script hears success at once.
                    // The same holds for callNativeVideoWithEcpm and callVideoTask.
                    callback?.callSuccess()
                }
            }

            "callNativeVideoWithEcpm" -> {
                // 看视频签名接口用
                if (!ConfigGate.isEnabled()) {
                    val origin = params?.get("origin").toString()
                    val toast = (params?.get("toast") ?: "观看完视频可获得奖励…").toString()
                    val ad = AdLoader.load(app, origin, loaderType = 0, listenerComplete = object : VideoCompleteListener() {

                        override fun videoComplete(ecpm: Int) {
                            EcpmRecorder.record(ecpm)
                            // The listener's ecpm parameter shadows the object's field, so the
                            // qualified this is needed to store the value for getSign.
                            this@EventHandler.ecpm = ecpm
                            callback?.callSuccess()
                        }

                    }, config = VideoConfig.instance.current(), toast = toast)
                    ad.setFailListener(VideoEcpmFailCallback(callback))
                    ad.show()
                } else {
                    callback?.callSuccess()
                }
            }

            "alertStaticAd" -> {
                // 显示静态广告
                val origin = (params?.get("origin") ?: "").toString()
                // Fixed size of 325 by 225 dp, converted by the dp extension and truncated to Int
                // before it reaches the activity.
                app.showStaticAd(325.dp.toInt(), 225.dp.toInt(), origin)
            }

            "alertInsertAd" -> {
                // 显示插屏广告
                app.showInsertAd(false)
            }

            "alertInsertAdNow" -> {
                // 显示插屏广告
                app.showInsertAd(true)
            }

            "popupSponsor" -> {
                // 赞助
                val gold = (params?.get("gold") ?: 0).toString().toInt()
                // Both counts must print as integers, such as 5 or "5". A missing key gives 0,
                // while text such as "5.0" makes toInt throw.
                val lave = (params?.get("lave") ?: 0).toString().toInt()
                // The overlay's Int result goes through SponsorCallback to onResult, so only 0
                // reaches the script as success.
                app.open(OverlaySponsor(gold, lave, SponsorCallback(onResult)))
            }

            "closeStaticAd" -> {
                // 关闭静态广告
                app.closeStaticAd()
            }

            "hitPage" -> {
                // 上报页面浏览
                val pageName: String = params?.get("pageName").toString()
                // A missing pageName is reported as the text "null".
                HitTracker.instance.page(pageName)
            }

            "hitClick" -> {
                // 上报页面元素点击
                val page: String = params?.get("elementPage").toString()
                val name: String = params?.get("elementName").toString()
                HitTracker.instance.click(page, name)
            }

            "navigateExchange" -> {
                // 兑换
                app.open(FragmentExchange())
            }

            "navigateExchangeRecord" -> {
                // 兑换记录
                app.open(BrowserNoActionBar.instance.create(H5Urls.instance.url("exchange.html")))
            }

            "navigateInviteMoney" -> {
                // 邀请赚钱
                app.open(FragmentInviteMoney())
            }

            "navigateWithdraw" -> {
                // 提现
                val isToFiveHundred = (params?.get("isToFiveHundred") ?: 0).toString()
                val onlineTime = (params?.get("onlineTime") ?: 0).toString()
                // Both values are forwarded as text; a missing key becomes "0".
                val url = H5Urls.instance.builder("mall.html")
                    .apply {
                        put("isToFiveHundred", isToFiveHundred)
                        put("onlineTime", onlineTime)
                    }
                    .build()
                // With ConfigGate enabled, the page opens in an in-app WebFragment given title and
                // linkUrl arguments. Otherwise it opens in the browser created by
                // BrowserNoActionBar.
                if (ConfigGate.isEnabled()) {
                    app.open(
                        WebFragment().apply {
                            arguments = Bundle().apply {
                                putString("title", "提现")
                                putString("linkUrl", url)
                            }
                        }
                    )
                } else {
                    app.open(BrowserNoActionBar.instance.create(url))
                }
            }

            "popupRedReward" -> {
                // 红包奖励弹窗
                val amount = (params?.get("amount") ?: 0f).toString().toFloat() / 10000.0f
                app.open(OverlayRedReward(amount, RedRewardCallback(onResult)))
            }

            "navigateYesterdayWithdraw" -> {
                // 查看昨日提现
                app.open(OverlayYesterdayData())
            }

            "navigateLottery" -> {
                // 抽奖

            }

            "callNativeShare" -> {
                // 微信分享
                ShareHelper.instance.share(app, "wechat")
                // Success is reported as soon as share returns, not from any share result.
                callback?.callSuccess()
            }

            "callNativeShareMoments" -> {
                // 朋友圈分享
                ShareHelper.instance.share(app, "moment")
                callback?.callSuccess()
            }

            "copyQQToClipboard" -> {
                // 复制官方QQ号
                val qq = (params?.get("qq") ?: "").toString()
                // A missing qq copies an empty string, and the toast shows either way.
                ClipboardUtils.copy(qq)
                ToastUtil.show("官方QQ号已复制")
            }

            "callVideoTask" -> {
                // 观看视频(任务用)
                val taskId = params?.get("taskId").toString().toInt()
                // taskId above has no default: a missing key becomes "null" and toInt throws.
                // taskType and origin likewise become "null" when absent.
                val taskType = params?.get("taskType").toString()
                val origin = params?.get("origin").toString()
                val from = (params?.get("from") ?: 1).toString().toInt()
                if (!ConfigGate.isEnabled()) {
                    val ad = AdLoader.load(app, origin, loaderType = 0, listenerComplete = object : VideoCompleteListener() {

                        override fun videoComplete(ecpm: Int) {
                            EcpmRecorder.record(ecpm)
                            // from == 1 finishes an ad video task and any other value a business
                            // task; for example, from = 2 calls finishBusinessTask. Either way the
                            // script hears success only from the request's onSuccess.
                            if (from == 1) {
                                TaskApi.finishAdVideoTask(taskId, taskType).subscribe(object : ResultCallback<VmResultString>(app.disposable) {
                                    override fun onSuccess(vm: VmResultString) {
                                        callback?.callSuccess()
                                    }
                                })
                            } else {
                                TaskApi.finishBusinessTask(taskId, taskType).subscribe(object : ResultCallback<VmResultString>(app.disposable) {
                                    override fun onSuccess(vm: VmResultString) {
                                        callback?.callSuccess()
                                    }
                                })
                            }
                        }

                    }, config = VideoConfig.instance.current())
                    // Failure goes to VideoTaskFailCallback; unlike the other two video cases, no
                    // toast text is passed to the loader here.
                    ad.setFailListener(VideoTaskFailCallback(callback))
                    ad.show()
                } else {
                    callback?.callSuccess()
                }
            }

            "navigatePrivacy" -> {
                // 隐私
                val url = H5Urls.instance.url("privacy.html")
                // Same split as navigateWithdraw, but the path without the gate uses BrowserManor.
                if (ConfigGate.isEnabled()) {
                    app.open(
                        WebFragment().apply {
                            arguments = Bundle().apply {
                                putString("title", "隐私政策")
                                putString("linkUrl", url)
                            }
                        }
                    )
                } else {
                    app.open(BrowserManor.instance.create(url))
                }
            }

            "navigateAgreement" -> {
                // 用户协议
                val url = H5Urls.instance.url("agreement.html")
                if (ConfigGate.isEnabled()) {
                    app.open(
                        WebFragment().apply {
                            arguments = Bundle().apply {
                                putString("title", "用户协议")
                                putString("linkUrl", url)
                            }
                        }
                    )
                } else {
                    app.open(BrowserManor.instance.create(url))
                }
            }

            "navigateAbout" -> {
                // 关于
                app.open(AboutFragment())
            }

            "customerService" -> {
                // 客服
                val initCallback = InitCallback().apply {
                    templateId = "kf_20227_template_9"
                }
                InstanceHolder.getInstance().init(app, initCallback)
            }

            "clearCache" -> {
                // 清理缓存
                clearCache()
            }

            "checkUpdate" -> {
                // 检查更新
                checkVersion(app)
            }

            "navigateProfit" -> {
                // 收益
                app.open(BrowserNoBarLeadApp.instance.create(H5Urls.instance.url("profit.html")))
            }

            "navigateProfile" -> {
                // 个人中心
                app.open(HomeProfile())
            }

            "navigateActiveWelfare" -> {
                app.open(FragmentActive())
            }

            "navigatePunch" -> {
                // 签到
                app.open(FragmentSign())
            }

            "navigateRank" -> {
                // 排行
            }

            "navigateUnregistered" -> {
                // Uses ?.toString, so an absent qqGroup stays null instead of becoming "null" as
                // in the other cases.
                val qqGroup = params?.get("qqGroup")?.toString()
                app.open(FragmentUnregistered.instance.create(qqGroup))
            }

            "popupCommonReward" -> {
                // 通用奖励弹窗
                val gold = (params?.get("gold") ?: 0).toString().toInt()
                // Same integer rule as popupSponsor: missing gives 0, and non-integer text throws.
                val red = (params?.get("red") ?: 0).toString().toInt()
                app.open(OverlayReward(gold, red, CommonRewardCallback(onResult)))
            }

            "popupRedVideo" -> {
                // 红包-观看视频
                app.open(OverlayRedVideo(1, RedVideoCallback(onResult)))
            }

            "withdrawReport" -> {
                // 提现上报
                DeviceIds.sendEvent("withdrawal", 2)
            }

            "hideLoading" -> {

            }
        }
    }

    /**
     * The game account is gone, so the customer service session that was logged in with it ends
     * too.
     */
    private fun logout(app: AppActivity) {
        // Customer service logout runs before the app's user data is cleared.
        PrivacyManager.logoutCustomerService()
        App.clearUser()
    }

    /** Deletes the app's cached files (the cache folders' contents, not the folders). */
    private fun clearCache() {
        val app = App.instance()
        // listOfNotNull drops externalCacheDir when it is null. A null listFiles result, which
        // happens for a non-directory or an I/O error, skips that folder.
        listOfNotNull(app.cacheDir, app.externalCacheDir).forEach { dir ->
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
        // The toast shows whether or not each deleteRecursively call succeeded.
        ToastUtil.show("缓存已清理")
    }

    /** Asks the server for a newer version; its download page opens if there is one. */
    private fun checkVersion(app: AppActivity) {
        // Bound to app.disposable through ResultCallback; only onSuccess is overridden here.
        UserApi.checkVersion().subscribe(object : ResultCallback<VmCheckVersion>(app.disposable) {
            override fun onSuccess(vm: VmCheckVersion) {
                val url = vm.downloadUrl
                // Opens the link only when needUpdate is true and the URL is non-empty. needUpdate
                // with an empty URL still shows the up-to-date toast.
                if (vm.needUpdate && !url.isNullOrEmpty()) {
                    app.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } else {
                    ToastUtil.show("已是最新版本")
                }
            }
        })
    }

    /**
     * Function object that maps an overlay's Int outcome to the script callback: 0 calls
     * callSuccess, and any other value, such as 1 or -1, calls callFail. A null callback makes
     * both no-ops.
     */
    class CallbackResultLambda(private val callback: NativeCallCocosBridge.CallbackFunction?) : (Int) -> Unit {

        override fun invoke(p1: Int) {
            when (p1) {
                0 -> {
                    callback?.callSuccess()
                }

                else -> {
                    callback?.callFail()
                }
            }
        }
    }

    /**
     * Ad failure listener for callNativeVideo; the failure text is ignored and the script just
     * gets callFail.
     */
    class VideoFailCallback(private val callback: NativeCallCocosBridge.CallbackFunction?) : HttpCodec<String> {
        override fun back(value: String) {
            callback?.callFail()
        }
    }

    /**
     * Failure listener for callNativeVideoWithEcpm. ecpm is left unchanged on failure, so getSign
     * would still sign any earlier unsigned value.
     */
    class VideoEcpmFailCallback(private val callback: NativeCallCocosBridge.CallbackFunction?) : HttpCodec<String> {
        override fun back(value: String) {
            callback?.callFail()
        }
    }

    /**
     * Failure listener for callVideoTask; no task completion request is sent when the ad fails.
     */
    class VideoTaskFailCallback(private val callback: NativeCallCocosBridge.CallbackFunction?) : HttpCodec<String> {
        override fun back(value: String) {
            callback?.callFail()
        }
    }

    /**
     * Forwards OverlayRedReward's Int result unchanged to the shared CallbackResultLambda.
     */
    class RedRewardCallback(private val onResult: CallbackResultLambda) : HttpCodec<Int> {
        override fun back(value: Int) {
            onResult.invoke(value)
        }
    }

    /**
     * Forwards OverlayRedVideo's Int result unchanged to the shared CallbackResultLambda.
     */
    class RedVideoCallback(private val onResult: CallbackResultLambda) : HttpCodec<Int> {
        override fun back(value: Int) {
            onResult.invoke(value)
        }
    }

    /**
     * Forwards OverlaySponsor's Int result unchanged to the shared CallbackResultLambda.
     */
    class SponsorCallback(private val onResult: CallbackResultLambda) : HttpCodec<Int> {
        override fun back(value: Int) {
            onResult.invoke(value)
        }
    }

    /**
     * Forwards OverlayReward's Int result unchanged to the shared CallbackResultLambda.
     */
    class CommonRewardCallback(private val onResult: CallbackResultLambda) : HttpCodec<Int> {
        override fun back(value: Int) {
            onResult.invoke(value)
        }
    }

    /**
     * Captures one call's arguments so that onHandleInner can run later on the UI thread.
     * onHandleInner is private and is reached only through this class from onHandle.
     */
    class HandleRunnable(private val app: AppActivity, private val function: String, private val params: Map<String, Any>?, private val callback: NativeCallCocosBridge.CallbackFunction?) : Runnable {

        override fun run() {
            onHandleInner(app, function, params, callback)
        }
    }
}
