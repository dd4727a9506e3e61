package com.pelritro.taoyuanshenghuo.game.model

/**
 * The server's real-name status: isShow asks for the real-name form; adultSymbol is false for a
 * verified minor, null when unknown.
 */
data class ShowRealName(
    val isShow: Boolean = false,
    val adultSymbol: Boolean? = null
)
