package com.dravator.client.auto

import com.dravator.client.count.XYCloudCountManager

object SignInAddIntegral {
    /**
     * Reports a sign-in or activity reward as a count event of the user ident.
     */
    @JvmStatic
    fun addIntegralCloud(type: String, ident: String?, result: String?, urlType: String?, actType: String?, whiteChannel: String?, isAlAbroad: Boolean) {
        val params = HashMap<String, String>()
        mapOf(
            "userId" to ident, "result" to result, "urlType" to urlType, "actType" to actType,
            "whiteChannel" to whiteChannel, "isAlAbroad" to isAlAbroad.toString()
        ).forEach { (key, value) -> if (value != null) params[key] = value }
        XYCloudCountManager.onEvent(type, params)
    }
}
