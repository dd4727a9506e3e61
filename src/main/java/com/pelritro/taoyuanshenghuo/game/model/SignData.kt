package com.pelritro.taoyuanshenghuo.game.model

/** Check-in state: days checked in in a row, whether today is done, and the cash-out prize. */
data class SignData(
    val signDays: Int = 0,
    val todaySigned: Boolean = false,
    val productId: Int? = null,
    val amount: Int? = null
)
