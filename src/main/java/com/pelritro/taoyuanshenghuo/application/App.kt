package com.pelritro.taoyuanshenghuo.application

import app.device2.DeviceInfo
import com.android.base.application.BaseApp
import com.android.base.helper.Pref
import compliance.PrivacyManager

class App : BaseApp() {

    override fun onCreate() {
        super.onCreate()
        // Consent was stored on an earlier run, so what it covers starts with the process.
        if (PrivacyManager.isAgreed()) {
            onPrivacyAgreed()
        }
    }

    /**
     * Starts what the privacy agreement covers: reading the device data and the customer service
     * SDK. Called at start once consent is stored, or when the user agrees.
     */
    fun onPrivacyAgreed() {
        DeviceInfo.initAppChannel(this)
        DeviceInfo.initTelephony(this)
        DeviceInfo.initMacAddress(this)
        DeviceInfo.initNetworkInfo(this)
        PrivacyManager.initCustomerService(this)
        PrivacyManager.loginCustomerService()
    }

    /** The signed-in game account, as the customer service login needs it. */
    class User(private val userId: String, private val userName: String) {
        fun userId(): String = userId
        fun userName(): String = userName
    }

    companion object {

        @JvmStatic
        fun instance(): App = BaseApp.instance() as App

        /** The account's id, or "" before the account is known. */
        @JvmStatic
        fun userId(): String = Pref.getString("userId")

        /** The account, or null before it is known. */
        @JvmStatic
        fun user(): User? {
            val userId = userId()
            return if (userId.isEmpty()) null else User(userId, Pref.getString("userName"))
        }

        @JvmStatic
        fun setUser(userId: String, userName: String) {
            Pref.edit().putString("userId", userId).putString("userName", userName).apply()
        }

        @JvmStatic
        fun clearUser() {
            Pref.edit().remove("userId").remove("userName").apply()
        }

        @JvmStatic
        fun setAdult(adult: Boolean) {
            Pref.edit().putBoolean("isAdult", adult).apply()
        }

        /** Adult until a real-name check says otherwise. */
        @JvmStatic
        fun isAdult(): Boolean = Pref.getBoolean("isAdult", true)
    }
}
