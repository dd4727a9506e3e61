/*
 * Stores the privacy-policy consent flag and drives the customer-service chat SDK held by
 * InstanceHolder. initCustomerService turns debug off and initializes the SDK only when the
 * current process name equals the package name. loginCustomerService and logoutCustomerService
 * then attach or detach the current App user. Login results are only written to the log by
 * CustomerServiceCallback.
 */
package compliance

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.android.base.helper.Pref
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.application.App
import app.session2.InstanceHolder
import login.LoginListener
import logging.Logger

/** 隐私政策合规管理器 */
object PrivacyManager {

    /** 判断是否已同意隐私政策 */
    @JvmStatic
    fun isAgreed(): Boolean = Pref.getBoolean("isAgreed", false)

    /** 标记用户已同意隐私政策 */
    @JvmStatic
    fun markAgreed() {
        Pref.edit().putBoolean("isAgreed", true).apply()
    }

    /**
     * 获取当前进程名
     */
    fun getCurrentProcessName(context: Context): String? {
        val myPid = Process.myPid()
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches running processes against our pid and returns null when none matches, which
        // makes the main-process check below fail.
        for (processInfo in activityManager.runningAppProcesses) {
            if (processInfo.pid == myPid) {
                return processInfo.processName
            }
        }
        return null
    }

    /**
     * 初始化小能客服
     */
    fun initCustomerService(context: Context) {
        InstanceHolder.getInstance().setDebug(false)
        // The process name comes from App.instance(), while the package name it is compared with
        // comes from the passed context.
        val processName = getCurrentProcessName(App.instance())
        // 仅在主进程中初始化
        if (context.applicationInfo.packageName == processName) {
            InstanceHolder.getInstance().initSdk(App.instance(), App.instance().getString(R.string.chat_site_id))
        }
    }

    /**
     * 登录小能客服
     */
    fun loginCustomerService() {
        val user = App.user()
        // Without a current user, nothing is sent to the SDK.
        if (user != null) {
            InstanceHolder.getInstance()
                .login(user.userId(), user.userName(), CustomerServiceCallback())
        }
    }

    /**
     * 登出小能客服
     */
    fun logoutCustomerService() {
        InstanceHolder.getInstance().logout()
    }

    /**
     * 小能客服登录回调
     */
    class CustomerServiceCallback : LoginListener {
        override fun onError(errCode: Int) {
            Logger.log("小能客服登录失败:errcode=$errCode")
        }

        override fun onSuccess() {
            Logger.log("小能客服登录成功")
        }
    }
}
