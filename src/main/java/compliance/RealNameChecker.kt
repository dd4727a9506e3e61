/*
 * Decides whether a player is an adult and enforces the minor play-time rule by opening overlays
 * on a BaseActivity. checkMinorTimeLimit cuts the birth date out of an ID number and passes it to
 * isAdultBirthday, then stores the result with App.setAdult. It blocks minors outside the allowed
 * hour or day with a tip that finishes the activity. queryRealNameStatus asks the server whether
 * verification is needed, and RealNameSubscriber then opens the verification overlay or a minor
 * tip. MinorTipCallback is handed to the verification overlay and shows a minor tip for any result
 * other than 0. Closing that tip reopens verification.
 */
package compliance

import callback.CloseCallback
import callback.HttpCodec
import com.dreamlin.base.ui.BaseActivity
import com.pelritro.taoyuanshenghuo.application.App
import com.pelritro.taoyuanshenghuo.game.model.ShowRealName
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayMinorTips
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayRealnameVerified
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayTips
import exception.ApiException
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import network.ResultCallback
import service.VerifiedRepository

/** 实名认证和成人校验检查器 */
object RealNameChecker {

    /**
     * 根据出生日期（yyyyMMdd）判断是否为成人
     *
     * @param birthday 出生日期
     * @return true=成人, false=未成年
     */
    fun isAdultBirthday(birthday: String): Boolean {
        // Input that is not 8 characters long or fails to parse yields false, so a player with no
        // usable birth date is treated as a minor.
        var isAdult = false
        if (birthday.length == 8) {
            try {
                val year = birthday.substring(0, 4).toInt()
                val month = birthday.substring(4, 6).toInt()
                val day = birthday.substring(6).toInt()

                val birthCal = Calendar.getInstance()
                // Calendar 的月份从 0 开始
                birthCal.set(year, month - 1, day)

                val adultCal = Calendar.getInstance()
                // Calendar is lenient by default, so an out-of-range month or day rolls over
                // instead of throwing. A birthday exactly 18 years before now counts as adult, and
                // one a day later does not.
                adultCal.add(Calendar.YEAR, -18)
                isAdult = !adultCal.before(birthCal)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return isAdult
    }

    /**
     * 打开实名认证弹窗
     */
    fun openRealNameVerification(activity: BaseActivity) {
        activity.open(OverlayRealnameVerified(MinorTipCallback<Any>(activity)))
    }

    /**
     * 检查未成年人游戏时间限制
     *
     * @param idNumber 身份证号
     * @param baseActivity 基础Activity
     * @return true=受限制, false=不受限制
     */
    fun checkMinorTimeLimit(idNumber: String, baseActivity: BaseActivity): Boolean {
        // 从身份证号中截取出生日期
        var birthday = ""
        // A 15-digit ID holds a yyMMdd date at offset 6, which gets the "19" prefix, and an
        // 18-digit ID holds yyyyMMdd at offset 6. Any other length gives no valid date, so the
        // player is a minor.
        when (idNumber.length) {
            15 -> birthday = "19" + idNumber.substring(6, 12)
            18 -> birthday = idNumber.substring(6, 14)
        }
        val isAdult = isAdultBirthday(birthday)
        // Adult status is stored globally before the time check, so later App.isAdult reads see
        // it.
        App.setAdult(isAdult)

        if (!App.isAdult()) {
            // A minor passes only during hour 20, that is 20:00 to 20:59, on a day
            // OverlayTips.isAllowedDay accepts. Otherwise a tip opens that finishes the activity
            // when closed, and true is returned.
            val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
            val timeLimitMsg =
                "亲爱的玩家：\n由于您是未成年，仅可在周五、周六、周日和法定节假日每日20时至21时进行游戏，敬请谅解！"

            if (hour != 20) {
                baseActivity.open(OverlayTips(timeLimitMsg, CloseCallback { baseActivity.finish() }))
                return true
            } else if (!OverlayTips.isAllowedDay()) {
                baseActivity.open(OverlayTips(timeLimitMsg, CloseCallback { baseActivity.finish() }))
                return true
            }
        }
        return false
    }

    /**
     * 从服务器查询实名认证状态
     *
     * @param activity 基础Activity
     */
    fun queryRealNameStatus(activity: BaseActivity) {
        // The subscriber is tied to the activity's CompositeDisposable through ResultCallback.
        VerifiedRepository.getRealName()
            .subscribe(RealNameSubscriber(activity, activity.disposable))
    }

    /**
     * 未成年人提示回调
     */
    class MinorTipCallback<D>(private val activity: BaseActivity) :
        HttpCodec<Int?> {
        override fun back(integer: Int?) {
            // A null or nonzero result shows the minor tip, and closing it reopens verification,
            // so the cycle repeats until a 0 result arrives.
            if (integer == null || integer != 0) {
                activity.open(OverlayMinorTips(object : CloseCallback {
                    override fun onClose() {
                        openRealNameVerification(activity)
                    }
                }))
            }
        }
    }

    /**
     * 实名认证状态查询订阅
     */
    class RealNameSubscriber(
        val activity: BaseActivity,
        disposable: CompositeDisposable
    ) : ResultCallback<ShowRealName>(disposable) {

        override fun onSuccess(showRealName: ShowRealName?) {
            // isShow takes precedence, and adultSymbol is checked only when isShow is false. A
            // null adultSymbol shows nothing.
            if (showRealName != null && showRealName.isShow) {
                openRealNameVerification(activity)
            } else if (showRealName != null) {
                val adultSymbol = showRealName.adultSymbol
                if (adultSymbol != null && !adultSymbol) {
                    // This tip gets no close callback, so unlike checkMinorTimeLimit it leaves the
                    // activity open.
                    activity.open(
                        OverlayTips(
                            tipText = "亲爱的玩家：\n由于您是未成年，仅可在周五、周六、周日和法定节假日每日20时至21时进行游戏，敬请谅解！"
                        )
                    )
                }
            }
        }

        /**
         * Failure handling is left entirely to ResultCallback.
         */
        override fun onFailure(error: ApiException) {
            super.onFailure(error)
        }
    }
}
