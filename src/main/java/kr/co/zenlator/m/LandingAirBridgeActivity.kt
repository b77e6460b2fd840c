/*
 * Passes the launching intent to Airbridge to resolve a deep link, and a LandingAirBridgeCallback
 * bound to this activity receives the result. deeplinkUrl stays empty until it is set directly or
 * through link.
 */
package kr.co.zenlator.m

import android.os.Bundle
import app.listeners.BaseActivity
import app.listeners.LandingAirBridgeCallback
import co.ab180.airbridge.Airbridge

class LandingAirBridgeActivity : BaseActivity() {

    var deeplinkUrl: String = ""

    /** LandingAirBridgeCallback's name for [deeplinkUrl]. */
    var link: String
        get() = deeplinkUrl
        set(value) { deeplinkUrl = value }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val deepLinkUri = intent

        Airbridge.getDeeplink(deepLinkUri, LandingAirBridgeCallback(this))
    }
}
