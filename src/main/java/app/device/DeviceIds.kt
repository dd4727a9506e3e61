package app.device

import api.StatApi
import app.device2.DeviceInfo
import com.google.gson.JsonObject

/** Events tied to this device (such as a withdrawal), sent to the server's event log. */
object DeviceIds {

    @JvmStatic
    fun sendEvent(event: String, type: Int) {
        val bean = JsonObject()
        bean.addProperty("deviceId", DeviceInfo.deviceId)
        bean.addProperty("type", type)
        StatApi.reportLog("device", event, bean)
    }
}
