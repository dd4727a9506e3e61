/*
 * Shows a reward overlay with up to two gains, red packets and cash red packets, and plays a sound
 * when it opens. Each gain gets an icon, a "+n" label and a blink animation. onInit builds an
 * insertion-ordered map from the two counts, then fills the left column from the first entry and
 * the right column from the second. The close and withdraw buttons end through closeWithResult,
 * which reports 0 to the callback before dismiss cancels the blinks, destroys the native ad and
 * releases the player. The withdraw button also asks the Cocos side to run navigateWithdraw.
 */
package com.pelritro.taoyuanshenghuo.game.overlay

import adconfig.AdSettings
import adview.NativeAdView
import android.animation.Animator
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import callback.HttpCodec
import com.coohua.adsdkgroup.model.CAdData
import com.dreamlin.adapt.AdaptBaseFragment
import com.dreamlin.extension.view.gone
import com.dreamlin.extension.view.visible
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.OverlayRewardBinding
import com.pelritro.taoyuanshenghuo.game.model.RewardEntity
import effect.ViewEffects
import helper.ConfigGate
import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.javascript.bridge.NativeCallCocosBridge

class OverlayReward @JvmOverloads constructor(
    private var redPacketCount: Int = 0,
    private var cashRedCount: Int = 0,
    private val callback: HttpCodec<Int>? = null
) :
    AdaptBaseFragment<OverlayRewardBinding>() {

    private val title: String = "通用奖励"

    /**
     * Keys are redCount and cashRedCount. mutableMapOf keeps insertion order, which decides which
     * reward lands in the left column.
     */
    private val rewards = mutableMapOf<String, RewardEntity>()
    /**
     * Each blink started in onInit is collected here so that dismiss can cancel it.
     */
    private val animators = mutableListOf<Animator>()
    private var player: MediaPlayer? = null

    private var adView: NativeAdView? = null

    /**
     * Bound to the Cocos function name navigateWithdraw, and invoked with an empty string when the
     * user taps withdraw.
     */
    private val cocosCallback =
        NativeCallCocosBridge.CallbackFunction("navigateWithdraw")

    override fun handleClick(view: View?) {
        when (view?.id) {
            R.id.iv_close -> closeWithResult()
            R.id.btn_close -> closeWithResult()

            R.id.btn_withdraw -> {
                // The overlay closes and reports 0 before the Cocos navigation is triggered.
                closeWithResult()
                cocosCallback.callback("")
            }
        }
    }

    override fun createBinding(
        layoutInflater: LayoutInflater,
        parent: ViewGroup?
    ): OverlayRewardBinding {
        return OverlayRewardBinding.inflate(layoutInflater, parent, false)
    }

    override fun onInit() {
        player = MediaPlayer.create(context, R.raw.sound_get)
        player?.start()
        getBinding()?.apply {
            this.btnClose.setOnClickListener(this@OverlayReward)
            this.btnWithdraw.setOnClickListener(this@OverlayReward)

            // Only positive counts produce an entry. For example, redPacketCount 3 and
            // cashRedCount 0 give one entry labelled "+3". If neither count is positive the map
            // stays empty and neither branch below runs.
            rewards.clear()
            if (redPacketCount > 0) {
                rewards["redCount"] = RewardEntity(2131558554, "+$redPacketCount")
            }
            if (cashRedCount > 0) {
                rewards["cashRedCount"] = RewardEntity(2131558562, "+$cashRedCount")
            }

            when (rewards.size) {
                // With one reward, the right column and its blink are hidden, and the single entry
                // goes on the left whichever count it came from.
                1 -> {
                    this.ivBlinkRight.gone()
                    this.ivRight.gone()
                    this.tvRight.gone()
                    rewards.values.first().apply {
                        this@apply.icon.let {
                            ivLeft.setImageResource(it)
                        }
                        this@apply.desc.let {
                            tvLeft.text = it
                        }
                        animators.add(ViewEffects.blink(ivBlinkLeft))
                    }
                }

                // With both rewards, first() is the redCount entry and last() is the cashRedCount
                // entry, because of insertion order.
                2 -> {
                    rewards.values.first().apply {
                        this@apply.icon.let {
                            ivLeft.setImageResource(it)
                        }
                        this@apply.desc.let {
                            tvLeft.text = it
                        }
                        animators.add(ViewEffects.blink(ivBlinkLeft))
                    }
                    rewards.values.last().apply {
                        this@apply.icon.let {
                            ivRight.setImageResource(it)
                        }
                        this@apply.desc.let {
                            tvRight.text = it
                        }
                        animators.add(ViewEffects.blink(ivBlinkRight))
                    }
                }
            }
            // The native ad is loaded only while the gate is off. It takes fixed width and height
            // arguments instead of NativeAdSize.
            if (!ConfigGate.isEnabled()) {
                val adView = NativeAdView.create(
                    activity,
                    title,
                    0,
                    this.adLayout.nativeContainer,
                    AdSettings.rewardNativeSetting(),
                    325,
                    225
                )
                // Here this is the binding. A failed load hides rlAd with gone, so its space
                // collapses.
                adView.setOnLoaded(RewardAdShowCallback(this))
                adView.setOnFailed(RewardAdHideCallback(this))
                adView.load()
                this@OverlayReward.adView = adView
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // restoreState runs from both this callback and onViewStateRestored. It only copies the
        // same two ints, so running it twice gives the same result.
        savedInstanceState?.let { restoreState(it) }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let { restoreState(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("redCount", redPacketCount)
        outState.putInt("cashRedCount", cashRedCount)
    }

    private fun closeWithResult() {
        // The callback gets 0 before teardown on both button paths.
        callback?.back(0)
        dismiss()
    }

    private fun restoreState(bundle: Bundle?) {
        // A missing key or a null bundle yields 0, and a 0 count leaves that reward out in onInit.
        redPacketCount = bundle?.getInt("redCount", 0) ?: 0
        cashRedCount = bundle?.getInt("cashRedCount", 0) ?: 0
    }

    /**
     * Within this class the player is released only here, so it is freed when the overlay closes
     * through this method.
     */
    private fun dismiss() {
        animators.forEach {
            ViewEffects.cancel(it)
        }
        adView?.destroy()
        adView = null

        player?.release()
        close()

        (activity as? AppActivity)?.showInsertAd(false)
    }

    class RewardAdShowCallback(
        private val binding: OverlayRewardBinding,
    ) : HttpCodec<CAdData<*>> {
        override fun back(data: CAdData<*>?) {
            binding.rlAd?.visible()
        }
    }

    class RewardAdHideCallback(
        private val binding: OverlayRewardBinding,
    ) : HttpCodec<String> {
        override fun back(data: String?) {
            binding.rlAd?.gone()
        }
    }
}
