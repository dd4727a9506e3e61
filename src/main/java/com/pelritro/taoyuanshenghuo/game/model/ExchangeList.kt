package com.pelritro.taoyuanshenghuo.game.model

/** The prizes that can be exchanged, and the user's red packet balance (1/10000 yuan). */
data class ExchangeList(
    val gold: Int? = null,
    val productList: List<ExchangeProduct>? = null
)
