package com.pelritro.taoyuanshenghuo.remote.model

/** A server answer whose result is a string. */
data class VmResultString(
    val code: Int = 0,
    val message: String? = null,
    val result: String? = null
)
