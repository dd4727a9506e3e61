package com.dreamlin.extension.view

import android.content.res.Resources
import android.view.View

/** This many dp in pixels on the current screen. */
val Int.dp: Float
    get() = this * Resources.getSystem().displayMetrics.density

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}
