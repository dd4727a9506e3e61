package com.pelritro.taoyuanshenghuo.game.model

/** Yesterday's cash: the amount (1/10000 yuan) and where it came from. */
data class YesterdayData(
    val cash: Int = 0,
    val desc: String? = null
)
