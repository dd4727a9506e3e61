package com.pelritro.taoyuanshenghuo.game.model

import java.io.Serializable

/** One story: its title and text. */
data class FlowerDataItem(
    val name: String? = null,
    val description: String? = null
) : Serializable
