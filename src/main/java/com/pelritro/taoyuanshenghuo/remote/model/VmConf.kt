package com.pelritro.taoyuanshenghuo.remote.model

import com.android.base.helper.Pref
import com.google.gson.Gson

/**
 * The server's app settings: whether interstitials show, how many chances are skipped first, and
 * the review-mode switch (see helper.ConfigGate).
 */
data class VmConf(
    val showInsertAd: Boolean = false,
    val insertSkipTimes: Int = 0,
    val reviewMode: Boolean = false
) {
    companion object {
        private var remembered: VmConf? = null

        /** Keeps the settings, in memory and in Pref, for the next start too. */
        @JvmStatic
        fun remember(conf: VmConf) {
            remembered = conf
            Pref.edit().putString("vmConf", Gson().toJson(conf)).apply()
        }

        /** The last settings the server gave, or the defaults before any. */
        @JvmStatic
        fun rememberedNN(): VmConf {
            remembered?.let { return it }
            val json = Pref.getString("vmConf")
            val conf = if (json.isEmpty()) VmConf() else Gson().fromJson(json, VmConf::class.java)
            remembered = conf
            return conf
        }
    }
}
