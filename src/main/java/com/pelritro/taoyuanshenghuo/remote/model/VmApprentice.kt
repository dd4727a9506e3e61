package com.pelritro.taoyuanshenghuo.remote.model

/** One page of apprentices. */
data class VmApprentice(
    val total: Int = 0,
    val list: List<VmDiscipleBean>? = null
)
