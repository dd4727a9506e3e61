package helper

import com.pelritro.taoyuanshenghuo.remote.model.VmConf

/**
 * The server's review-mode switch (VmConf.reviewMode, from the last config the server gave). While
 * it is on, rewarded videos and ads are left out, and H5 pages open in the titled WebFragment.
 */
object ConfigGate {

    @JvmStatic
    fun isEnabled(): Boolean = VmConf.rememberedNN().reviewMode
}
