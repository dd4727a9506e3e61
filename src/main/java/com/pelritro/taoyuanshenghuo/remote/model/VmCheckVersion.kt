package com.pelritro.taoyuanshenghuo.remote.model

/** The version check: whether a newer version exists, and where to get it. */
data class VmCheckVersion(
    val needUpdate: Boolean = false,
    val version: String? = null,
    val downloadUrl: String? = null,
    val desc: String? = null
)
