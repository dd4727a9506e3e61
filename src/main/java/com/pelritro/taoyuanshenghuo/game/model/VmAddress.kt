package com.pelritro.taoyuanshenghuo.game.model

/** A delivery address, as the server keeps it for the user. */
data class VmAddress(
    var name: String? = null,
    var phone: String? = null,
    var province: String? = null,
    var city: String? = null,
    var county: String? = null,
    var detail: String? = null
)
