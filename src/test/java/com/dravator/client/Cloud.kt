package com.dravator.client

import android.os.Looper
import cloudserver.CloudServer
import com.dravator.client.count.XYCloudCountManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The cloud server stand-in for the whole run: Retrofit keeps the first host it is given. */
object Cloud {
    const val APP_KEY = "galvovex-sdk"
    const val TRANSFER_KEY = "k3Y9x2Lm7Qp4Rt8W"
    val secrets = mapOf("u1" to "secret-of-u1", "u2" to "secret-of-u2", "u3" to "secret-of-u3", "u4" to "secret-of-u4")
    val server: CloudServer by lazy {
        CloudServer(mapOf(APP_KEY to TRANSFER_KEY), secrets).also { XYCloudCountManager.initApiHost(it.url(), it.url()) }
    }
}

/** The text of the next Toast shown, waiting up to waitMillis for work done off the main thread. */
fun nextToast(shownBefore: Int, waitMillis: Long = 10_000): String? {
    val end = System.currentTimeMillis() + waitMillis
    shadowOf(Looper.getMainLooper()).idle()
    while (ShadowToast.shownToastCount() == shownBefore && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    return if (ShadowToast.shownToastCount() > shownBefore) ShadowToast.getTextOfLatestToast() else null
}
