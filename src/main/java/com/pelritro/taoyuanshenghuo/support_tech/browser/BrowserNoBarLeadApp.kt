package com.pelritro.taoyuanshenghuo.support_tech.browser

/** The in-app browser without a title bar, whose links to other apps open those apps. */
class BrowserNoBarLeadApp : BrowserBase() {

    override val showBar: Boolean = false

    override val leadApp: Boolean = true

    companion object {
        val instance = Creator { BrowserNoBarLeadApp() }
    }
}
