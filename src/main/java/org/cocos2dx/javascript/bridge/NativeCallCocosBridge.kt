package org.cocos2dx.javascript.bridge

import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The game's script reaches the app here, through
 * jsb.reflection.callStaticMethod("org/cocos2dx/javascript/bridge/NativeCallCocosBridge", "callNative",
 * "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", function, paramsJson),
 * and gets later answers through window.onNativeCallback(function, status, data).
 */
object NativeCallCocosBridge {

    private var activity: WeakReference<AppActivity>? = null

    @JvmStatic
    fun attach(app: AppActivity) {
        activity = WeakReference(app)
    }

    @JvmStatic
    fun detach(app: AppActivity) {
        if (activity?.get() === app) {
            activity = null
        }
    }

    /**
     * A function EventHandler answers at once returns its answer here. Any other is posted to the
     * UI thread and answers later through a CallbackFunction named after it; then "" is returned.
     */
    @JvmStatic
    fun callNative(function: String, params: String?): String {
        val app = activity?.get()
        val map = toMap(params)
        val answer = EventHandler.onHandleImmediately(app, function, map)
        if (answer.isNotEmpty()) {
            return answer
        }
        EventHandler.onHandle(app, function, map, CallbackFunction(function))
        return ""
    }

    /** The script's JSON object as a map; numbers stay Integer, Long or Double as written. */
    private fun toMap(params: String?): Map<String, Any>? {
        if (params.isNullOrEmpty()) {
            return null
        }
        val json = JSONObject(params)
        val map = LinkedHashMap<String, Any>()
        for (key in json.keys()) {
            val value = json.get(key)
            if (value != JSONObject.NULL) {
                map[key] = value
            }
        }
        return map
    }

    /**
     * An answer to the script for one function: evaluated as JS on the engine's GL thread. Dropped
     * when no game activity is running.
     */
    class CallbackFunction(private val name: String) {

        fun callSuccess() {
            send("success", "")
        }

        fun callFail() {
            send("fail", "")
        }

        fun callback(data: String) {
            send("callback", data)
        }

        private fun send(status: String, data: String) {
            val js = "window.onNativeCallback && window.onNativeCallback(" +
                JSONObject.quote(name) + "," + JSONObject.quote(status) + "," + JSONObject.quote(data) + ")"
            val app = activity?.get() ?: return
            app.runOnGLThread { Cocos2dxJavascriptJavaBridge.evalString(js) }
        }
    }
}
