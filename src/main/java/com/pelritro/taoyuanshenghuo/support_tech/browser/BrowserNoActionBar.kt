package com.pelritro.taoyuanshenghuo.support_tech.browser

/** The in-app browser without a title bar. */
class BrowserNoActionBar : BrowserBase() {

    override val showBar: Boolean = false

    companion object {
        val instance = Creator { BrowserNoActionBar() }
    }
}
