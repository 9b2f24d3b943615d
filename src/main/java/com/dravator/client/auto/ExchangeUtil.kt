/*
 * Redeems a scanned code at the exchange URL built for it and toasts the server's reply on the
 * activity. The three entry points only choose the JSON fields; post drops null ones, enqueues the
 * request on the shared OkHttp client, and both callbacks end in show.
 */
package com.dravator.client.auto

import android.app.Activity
import android.widget.Toast
import com.dravator.client.count.RetrofitFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Redeems a scanned lottery prize, integral-mall order or entry ticket at its exchange URL and
 * shows the server's answer.
 */
object ExchangeUtil {

    @JvmStatic
    fun exchangeLottery(context: Activity, url: String, result: String?) =
        post(context, url, mapOf("result" to result))

    @JvmStatic
    fun exchangeIntegralGoods(context: Activity, ident: String?, result: String?, url: String, whiteChannel: String?) =
        post(context, url, mapOf("ident" to ident, "result" to result, "whiteChannel" to whiteChannel))

    @JvmStatic
    fun exchangeEntry(context: Activity, ident: String?, result: String?, url: String, whiteChannel: String?) =
        post(context, url, mapOf("ident" to ident, "result" to result, "whiteChannel" to whiteChannel))

    private fun post(context: Activity, url: String, params: Map<String, String?>) {
        // Null values are dropped, so exchangeEntry with a null whiteChannel sends only ident and
        // result.
        val body = JSONObject(params.filterValues { it != null }).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(url).post(body).build()
        RetrofitFactory.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = show(context, "兑换失败，请检查网络")

            override fun onResponse(call: Call, response: Response) {
                // use closes the response; a missing body becomes empty text, which then fails to
                // parse.
                val text = response.use { it.body?.string().orEmpty() }
                // A reply that isn't a JSON object shows the fixed failure message; an object
                // without msg shows an empty toast.
                show(context, try {
                    JSONObject(text).optString("msg")
                } catch (e: Exception) {
                    "兑换失败"
                })
            }
        })
    }

    /**
     * OkHttp runs its callbacks off the main thread, so the toast is posted to the UI thread.
     */
    private fun show(context: Activity, message: String) {
        context.runOnUiThread { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }
}
