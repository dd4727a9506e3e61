/*
 * Shows the check-in rules dialog: it plays a sound on open, writes four numbered rules into
 * tvDesc, and closes when iv_close is tapped. The first rule names how many whole-group speed-ups
 * are needed each day, taken from count. count is saved under the key redCount and read back from
 * both onActivityCreated and onViewStateRestored.
 */
package com.pelritro.taoyuanshenghuo.game.overlay

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dreamlin.adapt.AdaptBaseFragment
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.OverlaySignRulerBinding

/**
 * 打卡签到规则界面
 */
class OverlaySignRuler @JvmOverloads constructor(
    private var count: Int = 0
) : AdaptBaseFragment<OverlaySignRulerBinding>() {

    private var player: MediaPlayer? = null

    /**
     * ivClose is routed here by the listener set in onInit.
     */
    override fun handleClick(view: View?) {
        when (view?.id) {
            R.id.iv_close -> close()
        }
    }

    override fun createBinding(
        layoutInflater: LayoutInflater,
        parent: ViewGroup?
    ): OverlaySignRulerBinding {
        return OverlaySignRulerBinding.inflate(layoutInflater, parent, false)
    }

    override fun onInit() {
        player = MediaPlayer.create(context, R.raw.sound_get)
        player?.start()
        getBinding()?.apply {
            this.ivClose.setOnClickListener(this@OverlaySignRuler)
            // count is interpolated into rule 1. With count 3 it reads 每天使用3次全体加速, and the default
            // 0 gives 0次.
            this.tvDesc.text =
                "1、每天使用${count}次全体加速即可完成打卡\n" +
                        "2、打卡中断后，打卡天数归零\n" +
                        "3、打卡完成，直接奖励现金红包，直接存入钱包\n" +
                        "4、打卡天数累计，例如完成了5天打卡并获得红包后，再打卡五天，即可完成十日打卡，获取更多奖励。"
        }

    }

    /**
     * The player is released and nulled before super, so a later call finds null and does not
     * release it again.
     */
    override fun onDestroyView() {
        player?.release()
        player = null
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        savedInstanceState?.let { restoreState(it) }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let { restoreState(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under redCount, the same key name OverlayReward uses. restoreState reads it back
        // with 0 as the default.
        outState.putInt("redCount", count)
    }

    private fun restoreState(bundle: Bundle?) {
        count = bundle?.getInt("redCount", 0) ?: 0
    }
}
