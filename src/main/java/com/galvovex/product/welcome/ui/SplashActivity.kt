/*
 * Hosts the Flutter UI, registers AppPlugin and TtsPlugin with its engine, keeps the AppPlugin in
 * a static field, and passes wake-up intents to MobLink.
 */
package com.galvovex.product.welcome.ui

import android.content.Intent
import androidx.annotation.NonNull

import com.galvovex.mediacloud.AppPlugin
import com.galvovex.ttsplugin.TtsPlugin
import com.mob.moblink.MobLink
import com.ryanheise.audioservice.AudioServiceFragmentActivity

import io.flutter.embedding.engine.FlutterEngine

class SplashActivity : AudioServiceFragmentActivity() {
    companion object {
        var appPlugin: AppPlugin? = null
    }

    override fun configureFlutterEngine(@NonNull flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val plugin = AppPlugin()
        appPlugin = plugin
        flutterEngine.plugins?.add(plugin)
        flutterEngine.plugins?.add(TtsPlugin())

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent would still return the launch intent and MobLink would miss
        // the new parameters.
        setIntent(intent)
        //唤醒APP时，intent里会带有MobLink给的唤醒参数
        MobLink.updateNewIntent(getIntent(), this)
    }

}
