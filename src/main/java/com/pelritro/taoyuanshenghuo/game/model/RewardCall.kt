package com.pelritro.taoyuanshenghuo.game.model

/** How a reward offer ended: "success" or "fail", null while open. */
data class RewardCall(
    var result: String? = null
)
