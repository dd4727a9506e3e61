/*
 * Shows an overlay in one of three randomly chosen styles that asks the user to watch a rewarded
 * video, and reports the outcome through the optional HttpCodec<Int> callback. The callback gets 0
 * after a completed video, and 1 when the user gives up or closes, or when the video fails. onInit
 * sets the style and wires the buttons. Only when ConfigGate.isEnabled() is false does it arm the
 * open button and load a native ad, whose load and failure show or hide rlAd through the two
 * nested callbacks. Every exit path in this class goes through dismiss, which releases the pulse
 * animator and the native ad before closing.
 */
package com.pelritro.taoyuanshenghuo.game.overlay

import adconfig.AdSettings
import adlistener.VideoAdListener
import adsize.NativeAdSize
import adview.NativeAdView
import adview.RewardVideoAd
import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import animator.AnimatorReleaser
import callback.HttpCodec
import com.coohua.adsdkgroup.model.CAdData
import com.dreamlin.adapt.AdaptBaseFragment
import com.dreamlin.common.ClickUtils
import com.dreamlin.extension.view.invisible
import com.dreamlin.extension.view.visible
import com.pelritro.taoyuanshenghuo.databinding.OverlayRedVideoBinding
import com.pelritro.taoyuanshenghuo.game.model.RewardCall
import ecpm.EcpmRecorder
import effect.ViewEffects
import helper.ConfigGate
import kotlin.random.Random
import kotlin.random.nextInt
import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.javascript.bridge.EventHandler

/**
 * type holds the chosen style and is saved to the instance state. callback may be null, and then
 * the outcome is only written to rewardCall.result.
 */
class OverlayRedVideo @JvmOverloads constructor(
    private var type: Int = 1,
    private val callback: HttpCodec<Int>? = null
) :
    AdaptBaseFragment<OverlayRedVideoBinding>() {

    private val title: String = "惊喜红包"

    private var animator: Animator? = null
    private var adView: NativeAdView? = null
    private var rewardCall = RewardCall()

    override fun createBinding(
        layoutInflater: LayoutInflater,
        parent: ViewGroup?
    ): OverlayRedVideoBinding {
        return OverlayRedVideoBinding.inflate(layoutInflater, parent, false)
    }

    override fun onInit() {
        getBinding()?.apply {
            // Random.nextInt with an IntRange includes both ends, so rndType is 1, 2 or 3 and
            // replaces the type field. Only style 2 shows ivLogo.
            val rndType = Random.nextInt(1..3)
            this@OverlayRedVideo.type = rndType
            when (rndType) {
                1 -> {
                    this.ivCover.setImageResource(2131558602)
                    this.ivLogo.invisible()
                }

                2 -> {
                    this.ivCover.setImageResource(2131558603)
                    this.ivLogo.visible()
                }

                3 -> {
                    this.ivCover.setImageResource(2131558604)
                    this.ivLogo.invisible()
                }

                else -> {}
            }
            animator = ViewEffects.pulse(this.ivOpen)

            // Give up and close share this listener, so either one ends the overlay as a failure
            // and passes 1 to the callback.
            val onClickAction = View.OnClickListener {
                finishWithFail()
            }
            this.tvGiveUp.setOnClickListener(onClickAction)
            this.ivClose.setOnClickListener(onClickAction)

            // With the gate enabled, ivOpen gets no listener here and no native ad is created, so
            // adView stays null and dismiss skips its destroy.
            if (!ConfigGate.isEnabled()) {
                this.ivOpen.setOnClickListener {
                    // Taps that ClickUtils.isFastClick reports are ignored, so they start no extra
                    // video.
                    if (ClickUtils.isFastClick()) {
                        return@setOnClickListener
                    }
                    loadVideoAd()
                }
                val adContainer = getBinding()?.adLayout?.nativeContainer
                val ad = NativeAdView.create(
                    activity,
                    title,
                    0,
                    adContainer,
                    AdSettings.redVideoNativeSetting(),
                    NativeAdSize.width(),
                    NativeAdSize.height()
                )
                // Inside apply, this is the binding, so the callbacks toggle rlAd on this
                // overlay's layout: visible on load, invisible on failure, which keeps its space
                // reserved.
                ad.setOnLoaded(RedVideoAdShowCallback(this))
                ad.setOnFailed(RedVideoAdHideCallback(this))
                ad.load()
                // Kept so that dismiss can destroy the ad.
                adView = ad
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        savedInstanceState?.apply {
            // Restores the saved style and falls back to 1 when the key is absent.
            type = getInt("type", 1)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("type", type)
    }

    override fun handleClick(view: View?) {}

    /**
     * Closes first, then records the result and reports 1. finishWithSuccess follows the same
     * order but reports 0.
     */
    private fun finishWithFail() {
        dismiss()
        rewardCall.result = "fail"
        callback?.back(1)
    }

    private fun finishWithSuccess() {
        dismiss()
        rewardCall.result = "success"
        callback?.back(0)
    }

    private fun loadVideoAd() {
        RewardVideoAd.create(
            activity,
            title,
            0,
            object : VideoAdListener {
                // The ecpm value is stored in both EcpmRecorder and EventHandler before the
                // overlay closes as a success.
                override fun videoComplete(ecpm: Int) {
                    EcpmRecorder.record(ecpm)
                    EventHandler.ecpm = ecpm
                    finishWithSuccess()
                }
            },
            AdSettings.videoSetting(),
            "观看完整视频，可获得惊喜红包哦～"
        ).apply {
            // A failed video ends the overlay the same way as giving up, reporting 1.
            setOnFailed(object : HttpCodec<String> {
                override fun back(data: String?) {
                    finishWithFail()
                }
            })
            // The failure handler is attached before start is called.
            start()
        }
    }

    /**
     * Nulling adView after destroy means a second dismiss does not destroy the same ad again.
     * showInsertAd runs only when the host activity is an AppActivity.
     */
    private fun dismiss() {
        AnimatorReleaser.release(animator)
        adView?.destroy()
        adView = null
        close()

        (activity as? AppActivity)?.showInsertAd(false)
    }

    class RedVideoAdShowCallback(
        private val binding: OverlayRedVideoBinding,
    ) : HttpCodec<CAdData<*>> {
        override fun back(data: CAdData<*>?) {
            binding.rlAd?.visible()
        }
    }

    class RedVideoAdHideCallback(
        private val binding: OverlayRedVideoBinding,
    ) : HttpCodec<String> {
        override fun back(data: String?) {
            binding.rlAd?.invisible()
        }
    }
}
