package ads

import adconfig.AdSettings
import adview.RewardVideoAd
import android.app.Activity
import callback.HttpCodec
import listener.VideoCompleteListener

/**
 * Stand-in for the ad SDK wrapper's rewarded video loader: a rewarded video (adview.RewardVideoAd,
 * itself a stand-in) for one origin, shown by show().
 */
class AdLoader private constructor(private val video: RewardVideoAd) {

    fun setFailListener(listener: HttpCodec<String>) {
        video.setOnFailed(listener)
    }

    fun show() {
        video.start()
    }

    companion object {
        fun load(
            act: Activity?,
            origin: String,
            loaderType: Int,
            listenerComplete: VideoCompleteListener,
            config: AdSettings?,
            toast: String = "观看完整视频可获得奖励"
        ): AdLoader {
            return AdLoader(RewardVideoAd.create(act, origin, loaderType, listenerComplete, config, toast))
        }
    }
}
