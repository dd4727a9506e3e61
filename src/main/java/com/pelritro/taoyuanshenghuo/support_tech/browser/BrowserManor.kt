package com.pelritro.taoyuanshenghuo.support_tech.browser

/** The in-app browser with a title bar. */
class BrowserManor : BrowserBase() {

    override val showBar: Boolean = true

    companion object {
        val instance = Creator { BrowserManor() }

        fun newInstance(url: String): BrowserBase = instance.create(url)
    }
}
