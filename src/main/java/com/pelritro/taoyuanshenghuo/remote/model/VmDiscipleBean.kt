package com.pelritro.taoyuanshenghuo.remote.model

/** A disciple: who, and what they brought in (1/10000 yuan). */
data class VmDiscipleBean(
    val userId: String? = null,
    val userName: String? = null,
    val contribution: Int = 0
)
