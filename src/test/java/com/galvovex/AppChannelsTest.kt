/*
 * Robolectric tests of the two Flutter method channels that SplashActivity registers, AppPlugin
 * and ttsplugin. Each test launches a fresh SplashActivity and sends calls through its engine the
 * way Dart would, using the call helper. It then reads the Answer, which records a success value,
 * an error code or not-implemented. Other tests check what those calls do outside the channel:
 * intents for WeChat entry, MobLink, settings and the home screen, installed-package checks, and
 * the iflytek synthesizer and recognizer, which SpeechRecognizer.hear feeds with words.
 */
package com.galvovex

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import com.galvovex.product.welcome.ui.SplashActivity
import com.galvovex.product.wxapi.WXEntryActivity
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SpeechUtility
import com.mob.moblink.MobLink
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppChannelsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launchAttachesBothPlugins() {
        val activity = launchSplash().get()
        // No QQ package is installed here, so QQ is not a valid client. The installedShareApps
        // test installs one.
        assertEquals(false, activity.call("AppPlugin", "isClientValid", mapOf("platName" to "QQ")).value)
        assertEquals("Android 15", activity.call("ttsplugin", "getPlatformVersion").value)
        // An unknown method on either channel answers notImplemented, which the Answer prints as
        // "not implemented".
        assertEquals("not implemented", activity.call("AppPlugin", "nothing").toString())
        assertEquals("not implemented", activity.call("ttsplugin", "nothing").toString())
    }

    @Test
    fun wakeUpIntentReachesMobLink() {
        val controller = launchSplash()
        val wakeUp = Intent(Intent.ACTION_VIEW, Uri.parse("galvovex://open?scene=42"))
        controller.newIntent(wakeUp)
        // assertSame checks that the very object passed to newIntent becomes the activity's intent
        // and reaches MobLink.
        assertSame(wakeUp, controller.get().intent)
        assertSame(wakeUp, MobLink.lastIntent)
    }

    @Test
    fun udidIsAndroidIdOrUnavailable() {
        val activity = launchSplash().get()
        // The ANDROID_ID value comes back unchanged. A null ID answers with error code
        // UNAVAILABLE.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        assertEquals("9774d56d682e549c", activity.call("AppPlugin", "getUDID").value)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, null)
        assertEquals("UNAVAILABLE", activity.call("AppPlugin", "getUDID").errorCode)
    }

    @Test
    fun weChatLaunchDataIsHandedOutOnce() {
        val activity = launchSplash().get()
        // WeChat's side: the SDK's channel builds the request intent for WXEntryActivity, WeChat
        // adds its token.
        val request = ShowMessageFromWX.Req().apply { message = WXMediaMessage().apply { messageExt = "room=7" } }
        // The SDK's send starts an activity in this app's package. The test takes that intent from
        // the application's shadow and adds the token WeChat would add.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            token = "com.tencent.mm.openapi.token"
            bundle = Bundle().also { request.toBundle(it) }
        })
        val fromWeChat = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat).create().get()
        // The entry activity finishes at once and starts SplashActivity.
        assertTrue(entry.isFinishing)
        assertEquals(SplashActivity::class.java.name, shadowOf(entry).nextStartedActivity.component?.className)
        // The message's messageExt is handed out once: the first read gives "room=7" and the
        // second gives null.
        assertEquals("room=7", activity.call("AppPlugin", "getWxOpenData").value)
        assertNull(activity.call("AppPlugin", "getWxOpenData").value)
    }

    @Test
    fun notificationSettingsAndHome() {
        val activity = launchSplash().get()
        // Both calls answer "" after starting their intent. The settings intent names this package
        // in EXTRA_APP_PACKAGE.
        assertEquals("", activity.call("AppPlugin", "openNotificationSetting").value)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
        assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertEquals("", activity.call("AppPlugin", "goHome").value)
        assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun notificationSettingsFallBackToAppDetails() {
        val activity = launchSplash().get()
        // With checkActivities(true), Robolectric throws for an intent that no activity resolves.
        // Only APPLICATION_DETAILS_SETTINGS is registered, so the notification-settings call must
        // fall back to it.
        shadowOf(app).checkActivities(true)
        val details = ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "android"; name = "Details" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent("android.settings.APPLICATION_DETAILS_SETTINGS"), details)
        assertEquals("", activity.call("AppPlugin", "openNotificationSetting").value)
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun installedShareApps() {
        val activity = launchSplash().get()
        assertEquals(false, activity.call("AppPlugin", "isWXAppInstalled", mapOf("WX_APP_ID" to "wx5f8a1c2b3d")).value)
        // Installing com.tencent.mobileqq makes QZone valid, while SinaWeibo and Facebook stay
        // false.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        assertEquals(true, activity.call("AppPlugin", "isClientValid", mapOf("platName" to "QZone")).value)
        assertEquals(false, activity.call("AppPlugin", "isClientValid", mapOf("platName" to "SinaWeibo")).value)
        assertEquals(false, activity.call("AppPlugin", "isClientValid", mapOf("platName" to "Facebook")).value)
    }

    @Test
    fun speechUsesVoiceAndValuesThenAnswersWhenDone() {
        val activity = launchSplash().get()
        // initAppId passes "appid=" followed by the id to SpeechUtility and answers true.
        assertEquals(true, activity.call("ttsplugin", "initAppId", "5f8a1c").value)
        assertEquals("appid=5f8a1c", SpeechUtility.getUtility().params)
        // isBoy false picks the voice aisxping. Speed and volume strings are used as given, and
        // pitch is missing, so it is set to "50".
        val play = activity.call("ttsplugin", "ttsPlay", mapOf("text" to "你好", "isBoy" to false, "speed" to "60", "volume" to "80"))
        val tts = SpeechSynthesizer.getSynthesizer()
        assertEquals("你好", tts.text)
        assertEquals(listOf("aisxping", "60", "50", "80"), listOf(SpeechConstant.VOICE_NAME, SpeechConstant.SPEED, SpeechConstant.PITCH, SpeechConstant.VOLUME).map(tts::getParameter))
        assertEquals(true, play.value)
        for (method in listOf("ttsPause", "ttsResume", "ttsStop")) assertEquals(true, activity.call("ttsplugin", method).value)
        // ttsPlay with no text answers false.
        assertEquals(false, activity.call("ttsplugin", "ttsPlay", mapOf("isBoy" to false)).value)
    }

    @Test
    fun maleVoiceAndDefaultsReplaceEarlierValues() {
        val activity = launchSplash().get()
        activity.call("ttsplugin", "initAppId", "5f8a1c")
        // The second play sets isBoy true and gives no values. The result is voice vixf with
        // speed, pitch and volume all reset to "50", not the 90 and 70 from the first play.
        activity.call("ttsplugin", "ttsPlay", mapOf("text" to "一", "isBoy" to false, "speed" to "90", "pitch" to "70"))
        activity.call("ttsplugin", "ttsPlay", mapOf("text" to "二", "isBoy" to true))
        val tts = SpeechSynthesizer.getSynthesizer()
        assertEquals(listOf("vixf", "50", "50", "50"), listOf(SpeechConstant.VOICE_NAME, SpeechConstant.SPEED, SpeechConstant.PITCH, SpeechConstant.VOLUME).map(tts::getParameter))
    }

    @Test
    fun dictationAnswersTheWordsHeardOnStop() {
        val activity = launchSplash().get()
        activity.call("ttsplugin", "initAppId", "5f8a1c")
        // The start call's answer stays pending while words arrive. Stop answers true and then
        // completes start with the joined text, for example "今天" + "天气" = "今天天气".
        val start = activity.call("ttsplugin", "ttsSpeechRecognizerStart")
        SpeechRecognizer.hear("今天")
        SpeechRecognizer.hear("天气")
        assertFalse(start.answered)
        assertEquals(true, activity.call("ttsplugin", "ttsSpeechRecognizerStop").value)
        assertEquals("今天天气", start.value)

        val silent = activity.call("ttsplugin", "ttsSpeechRecognizerStart")
        activity.call("ttsplugin", "ttsSpeechRecognizerStop")
        // A start with nothing heard before stop gets error code 10118, ERROR_NO_SPEECH.
        assertEquals("10118", silent.errorCode)
    }
}
