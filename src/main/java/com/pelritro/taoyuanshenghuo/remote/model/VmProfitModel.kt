package com.pelritro.taoyuanshenghuo.remote.model

/** Cooperation income totals (1/10000 yuan). */
data class VmProfitModel(
    val todayProfit: Int = 0,
    val totalProfit: Int = 0
)
