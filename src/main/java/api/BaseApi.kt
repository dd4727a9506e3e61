/*
 * Shared base for the API objects: getService creates Retrofit proxies via ApiServiceManager, and
 * the companion helpers put a ChannelChecker address in front of a path by plain concatenation.
 */
package api

import network.ApiServiceManager
import network.ChannelChecker

open class BaseApi {

    fun <T> getService(clazz: Class<T>): T {
        return ApiServiceManager.instance().create(clazz)
    }

    companion object {

        /**
         * No separator is added, so any slash between the base and the path must come from one of
         * them; callers here pass paths without a leading slash.
         */
        fun appendBaseUrl(path: String): String {
            return ChannelChecker.baseUrl() + path
        }

        fun appendApiUrl(path: String): String {
            return ChannelChecker.apiUrl() + path
        }

    }

}
