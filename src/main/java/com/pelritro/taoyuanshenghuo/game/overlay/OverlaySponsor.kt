/*
 * Shows the sponsor overlay and turns the player's choice into a result code for callback. onInit
 * fills the gold and remaining-count texts and routes both buttons to onViewClick. The sponsor
 * button must pass a fast-click guard and the daily count check before sponsor() starts a rewarded
 * video. Closing, completion, failure and the gate each end in dismiss(), which closes the
 * overlay, reports the code and asks the activity for an interstitial.
 */
package com.pelritro.taoyuanshenghuo.game.overlay

import adconfig.AdSettings
import adlistener.VideoAdListener
import adview.RewardVideoAd
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import callback.HttpCodec
import com.dreamlin.base.ui.BaseFragment
import com.dreamlin.common.ClickUtils
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.OverlaySponsorBinding
import ecpm.EcpmRecorder
import helper.ConfigGate
import org.cocos2dx.javascript.AppActivity
import util.ToastUtil

/**
 * 赞助: watching a rewarded video sponsors the farm for gold coins; lave is how many sponsorships
 * are left today. A watched video reports 0; closing, or a failed video, reports 1.
 */
class OverlaySponsor @JvmOverloads constructor(
    private val gold: Int = 0,
    private val lave: Int = 0,
    private val callback: HttpCodec<Int>? = null
) : BaseFragment<OverlaySponsorBinding>() {

    private val title: String = "赞助"

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): OverlaySponsorBinding =
        OverlaySponsorBinding.inflate(inflater, container, false)

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.ivClose -> dismiss(1)
            R.id.btnSponsor -> {
                // A second tap within the guard's window is dropped, so a double tap does not
                // start two videos.
                if (ClickUtils.isFastClick()) {
                    return
                }
                // With zero or fewer sponsorships left, only a toast shows; the overlay stays open
                // and nothing is reported.
                if (lave <= 0) {
                    ToastUtil.show("今日赞助次数已用完")
                    return
                }
                sponsor()
            }
        }
    }

    override fun onInit() {
        getBinding()?.run {
            tvGold.text = "赞助可得${gold}金币"
            tvLave.text = "今日剩余${lave}次"
            ivClose.setOnClickListener(this@OverlaySponsor)
            btnSponsor.setOnClickListener(this@OverlaySponsor)
        }
    }

    private fun sponsor() {
        // With ads blocked no video is shown, and the sponsorship counts at once.
        if (ConfigGate.isEnabled()) {
            dismiss(0)
            return
        }
        RewardVideoAd.create(
            activity,
            title,
            0,
            object : VideoAdListener {
                // The ecpm is recorded before dismiss(), so the callback runs after the count is
                // stored.
                override fun videoComplete(ecpm: Int) {
                    EcpmRecorder.record(ecpm)
                    dismiss(0)
                }
            },
            AdSettings.videoSetting(),
            "观看完整视频即可完成赞助"
        ).apply {
            // A failed video is treated like closing and reports 1.
            setOnFailed(object : HttpCodec<String> {
                override fun back(data: String?) {
                    dismiss(1)
                }
            })
            start()
        }
    }

    private fun dismiss(result: Int) {
        // Read before close(), so the interstitial request below still reaches the activity this
        // overlay was shown in; a host that is not AppActivity gets none.
        val activity = activity
        close()
        callback?.back(result)
        (activity as? AppActivity)?.showInsertAd(false)
    }
}
