package com.pelritro.taoyuanshenghuo.game.model

/** The game account of this device. */
data class VmAccountInfo(
    val userId: String? = null,
    val userName: String? = null
)
