package com.pelritro.taoyuanshenghuo.model

/** The video ad config the server gives: which ad platform and slot to load. */
data class AdResult(
    val sdkType: Int = 0,
    val posId: String? = null
)
