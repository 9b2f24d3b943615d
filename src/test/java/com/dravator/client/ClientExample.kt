/*
 * Drives the SDK as a host app would under Robolectric: opens the page screen from a host
 * activity, turns a scanned code into a page URL and counts one event, printing each outcome.
 * System properties pick page, code, event and user, with defaults.
 */
package com.dravator.client

import android.app.Activity
import android.view.View
import cloudserver.CloudServer
import com.dravator.client.count.XYCloudCountManager
import net.dravator.xycloud.dravator_xycloud.XYCloudActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The SDK as a host app uses it, against the cloud server stand-in:
 * mvn -q test -Dtest=ClientExample -Durl=PAGE -Dscan=CODE -Devent=EVENT -Duser=USER
 */
@RunWith(RobolectricTestRunner::class)
class ClientExample {
    @Test
    fun run() {
        val user = System.getProperty("user", "u1")
        val secret = "secret-of-$user"
        // The server knows this app key with its transfer key and this user's secret; init below
        // passes the same pair.
        val server = CloudServer(mapOf("example-app" to "k3Z6o7Fr9Wi6Vo2G"), mapOf(user to secret))
        XYCloudCountManager.initApiHost(server.url(), server.url())

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        XYCloudActivity.start(host, System.getProperty("url", "https://activity.mainhost.example/page"))
        // nextStartedActivity is the intent XYCloudActivity.start fired, so the screen is built as
        // the system would launch it.
        val screen = Robolectric.buildActivity(XYCloudActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        println("page: ${screen.url}; title bar shown: ${screen.flTitleBar.visibility == View.VISIBLE}; loaded: ${screen.fragment.webView.url}")

        val scan = System.getProperty("scan", "020,shop,88,2,9")
        println("scanned $scan -> ${ClientUtils.handleO2OClientScanResult(scan)}")

        XYCloudCountManager.init(RuntimeEnvironment.getApplication(), "example-app", "k3Z6o7Fr9Wi6Vo2G")
        // Answers the secret request at once with the user's secret, valid for one hour.
        XYCloudCountManager.setUniqueIdRequest { it.onSuccess(secret, System.currentTimeMillis() + 3_600_000) }
        // Counting toasts first lets nextToast return only the reply to this event.
        val shown = ShadowToast.shownToastCount()
        XYCloudCountManager.onEvent(System.getProperty("event", "signIn"), hashMapOf("userId" to user))
        println("server: ${nextToast(shown) ?: "no message (event not counted)"}")
        server.stop()
    }
}
