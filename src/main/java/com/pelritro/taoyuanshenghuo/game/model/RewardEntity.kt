package com.pelritro.taoyuanshenghuo.game.model

/** One reward shown in the reward overlay: its image resource and label. */
data class RewardEntity(
    val icon: Int,
    val desc: String
)
