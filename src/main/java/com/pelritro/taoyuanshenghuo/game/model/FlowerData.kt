package com.pelritro.taoyuanshenghuo.game.model

/** The stories of assets/story.json, in order. */
class FlowerData : ArrayList<FlowerDataItem>()
