package com.galvovex

import android.content.Intent
import android.os.Looper
import com.galvovex.product.welcome.ui.SplashActivity
import com.google.gson.Gson
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The Dart side's part: one method call's answer, as the Flutter stand-in hands it back. */
class Answer : MethodChannel.Result {
    var answered = false
    var value: Any? = null
    var errorCode: String? = null
    private var text = "no answer"

    override fun success(result: Any?) {
        answered = true
        value = result
        text = Gson().toJson(result)
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        answered = true
        this.errorCode = errorCode
        text = "error $errorCode: $errorMessage"
    }

    override fun notImplemented() {
        answered = true
        text = "not implemented"
    }

    override fun toString() = text
}

/** Launches SplashActivity as Android's launcher does. */
fun launchSplash(): ActivityController<SplashActivity> = Robolectric.buildActivity(
    SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
).setup()

/** Sends a method call to a channel through the engine's messenger, then lets the main looper run. */
fun SplashActivity.call(channel: String, method: String, arguments: Any? = null): Answer {
    val answer = Answer()
    flutterEngine.dartExecutor.send(channel, MethodCall(method, arguments), answer)
    shadowOf(Looper.getMainLooper()).idle()
    return answer
}
