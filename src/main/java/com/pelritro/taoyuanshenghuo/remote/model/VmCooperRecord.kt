package com.pelritro.taoyuanshenghuo.remote.model

/** One cooperation income record. */
data class VmCooperRecord(
    val time: String? = null,
    val amount: Int = 0,
    val desc: String? = null
)
