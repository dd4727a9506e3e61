package com.pelritro.taoyuanshenghuo.game.model

/** One prize: its picture, description, price (1/10000 yuan) and whether it is in stock. */
data class ExchangeProduct(
    val picUrl: String? = null,
    val desc: String? = null,
    val price: Int? = null,
    var showTaa: Boolean = false
)
