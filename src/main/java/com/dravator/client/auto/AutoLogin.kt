package com.dravator.client.auto

import android.net.Uri
import com.google.gson.JsonObject

object AutoLogin {
    /**
     * The url with each non-null field of data added as a query parameter; its own query and
     * fragment stay.
     */
    @JvmStatic
    fun loginZG(data: JsonObject, url: String): String {
        val builder = Uri.parse(url).buildUpon()
        for ((key, value) in data.entrySet()) {
            if (!value.isJsonNull) builder.appendQueryParameter(key, value.asString)
        }
        return builder.build().toString()
    }
}
