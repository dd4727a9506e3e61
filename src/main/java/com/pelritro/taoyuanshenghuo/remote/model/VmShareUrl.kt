package com.pelritro.taoyuanshenghuo.remote.model

/** The user's invite link. */
data class VmShareUrl(
    val url: String? = null
)
