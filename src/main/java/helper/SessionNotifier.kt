package helper

import com.pelritro.taoyuanshenghuo.application.App
import compliance.PrivacyManager
import logging.Logger

/** Told by the game's script that its login session has ended on the server. */
object SessionNotifier {

    /** The account's session is over: the stored user and the customer service login go with it. */
    @JvmStatic
    fun expire(reason: String) {
        Logger.log("session expired: $reason")
        PrivacyManager.logoutCustomerService()
        App.clearUser()
    }
}
