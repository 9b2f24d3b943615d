/*
 * Answers Flutter requests on the "AppPlugin" channel: the Android ID, a pending WeChat payload,
 * notification settings, checks for installed clients and a jump to the home screen.
 * onAttachedToEngine stores the application context and registers this object as the handler, so
 * every request goes through onMethodCall, which picks a branch by method name and replies on the
 * given Result. The stored context is cleared on detach.
 */
package com.galvovex.mediacloud

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import androidx.annotation.NonNull

import com.galvovex.product.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class AppPlugin : MethodCallHandler, FlutterPlugin {
    lateinit var channel: MethodChannel
    /**
     * Null before attach and after detach; most uses go through a safe call, so those calls skip
     * their system work instead of throwing.
     */
    private var applicationContext: Context? = null
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        onAttachedToEngine(flutterPluginBinding.applicationContext, flutterPluginBinding.binaryMessenger)
    }

    private fun onAttachedToEngine(applicationContext: Context, messenger: BinaryMessenger) {
        this.applicationContext = applicationContext
        channel = MethodChannel(messenger, "AppPlugin")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        if (call.method == "getUDID") {
            // An empty string counts as missing, so the caller gets an "UNAVAILABLE" error rather
            // than "".
            val UDID = udid
            if (UDID != null && UDID != "") {
                result.success(UDID)
            } else {
                result.error("UNAVAILABLE", "UDID not available.", null)
            }
        } else if (call.method == "getWxOpenData") {
            // The stored value is sent and then cleared, so each payload is delivered once; a
            // repeat call gets null until something sets it again.
            result.success(WXEntryActivity.messageExt)
            WXEntryActivity.messageExt = null
        } else if (call.method == "openNotificationSetting") {
            Log.d("openNotificationSetting", "openNotificationSetting")
            openNotificationSetting()
            result.success("")
        } else if (call.method == "isClientValid") {
            // A missing "platName" becomes the string "null" through toString, which isClientValid
            // maps to false.
            result.success(isClientValid(call.argument<Any>("platName").toString()))
        } else if (call.method == "isWXAppInstalled") {
            Log.d("isWXAppInstalled", "isWXAppInstalled")
            val wxAppId = call.argument<Any>("WX_APP_ID").toString()
            val iwxapi: IWXAPI = WXAPIFactory.createWXAPI(
                    applicationContext, wxAppId,
                    true)
            result.success(iwxapi.isWXAppInstalled)
        } else if (call.method == "goHome") {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from an application
            // context; without it startActivity throws.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext?.startActivity(intent)
            result.success("")
        } else {
            result.notImplemented()
        }
    }

    private fun openNotificationSetting() {
        val intent = Intent()
        try {
            // Tries the per-app notification screen first, sending package and uid under both the
            // Settings extras and the "app_package"/"app_uid" keys.
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, applicationContext?.packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, applicationContext?.applicationInfo?.uid)
            intent.putExtra("app_package", applicationContext?.packageName)
            intent.putExtra("app_uid", applicationContext?.applicationInfo?.uid)
            applicationContext?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // 出现异常则跳转到应用设置界面
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.putExtra("package", applicationContext?.packageName)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext?.startActivity(intent)
        }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        applicationContext = null
        channel.setMethodCallHandler(null)
    }

    /**
     * The Settings.Secure.ANDROID_ID value read through the stored context, or null when detached.
     */
    private val udid: String?
        private get() = applicationContext?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }

    fun isClientValid(platName: String): Boolean {
        // Maps a share platform to the package to look up, e.g. "QZone" gives
        // "com.tencent.mobileqq"; any other name returns false with no lookup.
        val packageName = when (platName) {
            "Wechat", "WechatMoments" -> "com.tencent.mm"
            "QQ", "QZone" -> "com.tencent.mobileqq"
            "SinaWeibo" -> "com.sina.weibo"
            else -> return false
        }
        return try {
            // getPackageInfo throws NameNotFoundException for an uninstalled package, which
            // becomes false; a null context also gives false.
            applicationContext?.packageManager?.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
