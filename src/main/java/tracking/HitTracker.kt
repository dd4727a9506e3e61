package tracking

import api.StatApi
import com.google.gson.JsonObject

/** Page views and element clicks of the game, sent to the server's event log. */
class HitTracker {

    fun page(pageName: String) {
        val bean = JsonObject()
        bean.addProperty("page", pageName)
        StatApi.reportLog("hit", "page", bean)
    }

    fun click(page: String, name: String) {
        val bean = JsonObject()
        bean.addProperty("page", page)
        bean.addProperty("element", name)
        StatApi.reportLog("hit", "click", bean)
    }

    companion object {
        @JvmField
        val instance = HitTracker()
    }
}
