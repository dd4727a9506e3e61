package com.pelritro.taoyuanshenghuo.game.model

/** A bare server answer: code 0 is success, else message says why not. */
data class Resp(
    val code: Int = 0,
    val message: String? = null
)
