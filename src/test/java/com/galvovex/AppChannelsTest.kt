package com.galvovex

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppChannelsTest {

    @Test
    fun launchAttachesBothPlugins() {
        val activity = launchSplash().get()
        assertEquals("false", activity.call("AppPlugin", "isClientValid", mapOf("platName" to "QQ")).toString())
        assertEquals("Android 15", activity.call("ttsplugin", "getPlatformVersion").toString())
    }
}
