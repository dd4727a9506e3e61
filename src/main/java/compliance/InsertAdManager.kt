/*
 * Keeps insert-ad pacing state in shared preferences and decides whether an insert ad may show.
 * shouldShowInsertAd reads the remote config switch and skip threshold and compares the threshold
 * with the per-user skip counter. It also clears the new-user flag once a new user reaches the
 * threshold. The counter goes up through incrementInsertSkip and back to zero through
 * resetInsertSkip. Ads queued with addPendingInsert are held in memory and shown in insertion
 * order by showPendingInserts.
 */
package compliance

import ad.ImClient
import com.android.base.helper.Pref
import com.pelritro.taoyuanshenghuo.application.App
import com.pelritro.taoyuanshenghuo.remote.model.VmConf
import network.ChannelChecker

object InsertAdManager {

    /**
     * Serializes writes of the per-user skip count in setInsertSkipCount.
     */
    private val lock = Any()
    private val pendingInserts = mutableListOf<ImClient>()

    /**
     * 展示待展示的插屏广告
     */
    fun showPendingInserts() {
        // Drains from the head, and each ad is removed before show is called, so a queued ad is
        // shown at most once.
        while (pendingInserts.isNotEmpty()) {
            val insert = pendingInserts.removeFirstOrNull()
            insert?.show(true, insert.isShowingVideoAd())
        }
    }

    @JvmStatic
    fun getInsertSkipCount(): Int {
        // The key includes the user id, so each account keeps its own count, and a missing entry
        // reads as 0.
        return Pref.getInt("INSERT_SKIP-${App.userId()}", 0)
    }

    @JvmStatic
    fun getVideoCount(): Int {
        return Pref.getInt("videoCount", 0)
    }

    @JvmStatic
    fun incrementInsertSkip() {
        setInsertSkipCount(getInsertSkipCount() + 1)
    }

    @JvmStatic
    fun isNewUser(): Boolean {
        return Pref.getBoolean("isNewUser", true)
    }

    /**
     * 添加待展示的插屏广告
     */
    fun addPendingInsert(insert: ImClient) {
        pendingInserts.add(insert)
    }

    @JvmStatic
    fun setVideoCount(count: Int) {
        Pref.edit().putInt("videoCount", count).apply()
    }

    @JvmStatic
    fun resetInsertSkip() {
        setInsertSkipCount(0)
    }

    @JvmStatic
    fun resetVideoCount() {
        setVideoCount(0)
    }

    @JvmStatic
    fun setInsertSkipCount(count: Int) {
        val key = "INSERT_SKIP-${App.userId()}"
        synchronized(lock) {
            // commit writes synchronously, unlike the apply calls for the other keys, so the new
            // count is stored when this returns.
            Pref.edit().putInt(key, count).commit()
        }
    }

    @JvmStatic
    fun setNewUser(isNew: Boolean) {
        Pref.edit().putBoolean("isNewUser", isNew).apply()
    }

    @JvmStatic
    fun shouldShowInsertAd(): Boolean {
        if (!VmConf.rememberedNN().showInsertAd) {
            return false
        }
        val currentCount = getInsertSkipCount()
        val isNew = isNewUser()
        // Example: with insertSkipTimes 2, a new user's threshold becomes 7, but a channel that
        // passes ChannelChecker.check fixes it at 3 either way.
        var threshold = VmConf.rememberedNN().insertSkipTimes

        if (isNew) {
            threshold += 5
        }
        // 特定渠道下阈值固定为 3
        if (ChannelChecker.check()) {
            threshold = 3
        }
        // 新用户达到阈值后不再视为新用户
        if (isNew && currentCount >= threshold) {
            setNewUser(false)
        }
        return currentCount >= threshold
    }

    @JvmStatic
    fun incrementVideoCount() {
        setVideoCount(getVideoCount() + 1)
    }
}
