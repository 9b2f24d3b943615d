/*
 * Receives WeChat's launch intent, lets the SDK's handleIntent dispatch it to onReq or onResp, and
 * closes. A message request from WeChat leaves its ext in the static messageExt and opens
 * SplashActivity; responses are ignored.
 */
package com.galvovex.product.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.galvovex.product.welcome.ui.SplashActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat's callback screen: when WeChat opens the app with a message, keeps the message's ext for
 * "getWxOpenData" and opens the app.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    companion object {
        /**
         * Process-wide and kept after this screen finishes; null when the message carries no ext.
         */
        var messageExt: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, null, false).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {
        if (req is ShowMessageFromWX.Req) {
            messageExt = req.message?.messageExt
            startActivity(Intent(this, SplashActivity::class.java))
        }
    }

    override fun onResp(resp: BaseResp) {
    }
}
