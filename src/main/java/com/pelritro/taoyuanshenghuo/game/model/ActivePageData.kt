package com.pelritro.taoyuanshenghuo.game.model

/** The welfare page: minutes active today, minutes needed, and the cash-out prize. */
data class ActivePageData(
    val activeTime: Int = 0,
    val needTime: Int = 0,
    val productId: Int? = null,
    val amount: Int? = null
)
