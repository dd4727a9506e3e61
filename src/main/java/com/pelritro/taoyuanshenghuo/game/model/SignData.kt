package com.pelritro.taoyuanshenghuo.game.model

/**
 * Check-in state: days checked in in a row, whether today is done, the cash-out prize, and the
 * boosts a day's check-in asks for (the rules' count).
 */
data class SignData(
    val signDays: Int = 0,
    val todaySigned: Boolean = false,
    val productId: Int? = null,
    val amount: Int? = null,
    val redCount: Int = 0
)
