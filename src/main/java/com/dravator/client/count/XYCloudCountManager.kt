/*
 * Takes app events, signs and encrypts them, and uploads them in the background. init stores the
 * context and keys and must run before onEvent, which does nothing while the app key is empty.
 * Each event needs a userId. Its cached secret is used, or a new one is requested through the
 * app's UniqueIdRequest when the secret is missing or past its stored expiry. The report then goes
 * to the shop or the general log endpoint.
 */
package com.dravator.client.count

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast

import com.dravator.client.count.model.CloudCountBaseResponse
import com.dravator.client.count.model.CloudCountInitResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

object XYCloudCountManager {
    private lateinit var context: Application

    var isDebug: Boolean = false

    private var appKey: String = ""

    private var appTransferKey: String = ""

    var ryHost: String = "https://ryapi.sdk.example/"

    var mkHost: String = "https://mkapi.sdk.example/"

    var coinInitPath: String = "coinApi/clapi/sdk/init"

    var coinLogPath: String = "coinLog/sdk/log/acceptLog"

    var coinLogShopPath: String = "coinLog/sdk/log/shop/acceptLog"

    private var uniqueIdRequest: UniqueIdRequest? = null

    private var userSecretValidity = 0L

    fun init(
        context: Application,
        appKey: String,
        transferKey: String,
    ) {
        this.context = context
        PreferenceHolder.init(context)
        this.appKey = appKey
        this.appTransferKey = transferKey
    }

    fun setUniqueIdRequest(callback: UniqueIdRequest?) {
        this.uniqueIdRequest = callback
    }

    /**
     * Call this before the first request, because RetrofitFactory builds its Retrofit instances
     * from these hosts once, on first access.
     */
    fun initApiHost(ryHost: String, mkHost: String) {
        this.ryHost = ryHost
        this.mkHost = mkHost
    }

    fun initApiPath(coinInitPath: String, coinLogPath: String, coinLogShopPath: String) {
        this.coinInitPath = coinInitPath
        this.coinLogPath = coinLogPath
        this.coinLogShopPath = coinLogShopPath
    }

    fun isInit(): Boolean {
        return appKey.isNotEmpty()
    }

    fun onEvent(eventCode: String, eventParams: HashMap<String, String>) {
        if (!isInit()) {
            return
        }

        if (checkUser(eventParams)) {
            return
        }

        // checkUser returned false, so userId is present and non-empty here and the !! cannot
        // fail.
        val userId = eventParams["userId"]!!
        val userSecret = UserSecretCache[userId]

        if (!isUserSecretValidity() || userSecret.isEmpty()) {
            // If no UniqueIdRequest has been set, refreshUserSecret does nothing and this event is
            // dropped. Otherwise the report runs in the callback with the new secret.
            refreshUserSecret(userId) { secret -> reportEvent(secret, eventCode, eventParams) }
            return
        }

        reportEvent(userSecret, eventCode, eventParams)
    }

    private fun onEvent(uniqueValue: String, eventCode: String, eventParams: HashMap<String, String>) {
        TextUtils.isEmpty(uniqueValue)
    }

    /**
     * Returns true when the event is unusable: the map is empty, or userId is missing or empty.
     */
    private fun checkUser(eventParams: HashMap<String, String>): Boolean {
        return !(eventParams.isNotEmpty() && !eventParams["userId"].isNullOrEmpty())
    }

    private fun refreshUserSecret(userId: String, callback: (secret: String) -> Unit) {
        this.uniqueIdRequest?.onRequest(RefreshUserSecretCallback(userId, callback))
    }

    private fun isUserSecretValidity(): Boolean {
        // Zero means the expiry has not been read from preferences yet. A cached value that has
        // passed is read again, so the expiry stored with a refreshed secret is picked up.
        if (System.currentTimeMillis() >= userSecretValidity) {
            // The stored time is moved one minute earlier, so a secret counts as expired just
            // before its real expiry. For example, a stored 1,000,000 gives 940,000. With nothing
            // stored, the -1 default gives a negative value, so the check below fails.
            userSecretValidity = PreferenceHolder.get().preferences.getLong("xy_cloud_count_sp_time", -1) - 60 * 1000
        }
        if (0L != userSecretValidity && System.currentTimeMillis() < userSecretValidity) {
            return true
        }

        return false
    }

    private fun reportEvent(userSecret: String, eventCode: String, eventParams: HashMap<String, String>) {
        // The upload is launched on an IO coroutine and not waited for, so the calling thread
        // goes on at once.
        with(CoroutineScope(Dispatchers.IO)) {
            launch(Dispatchers.IO) {
                try {
                    val result: CloudCountBaseResponse<*>
                    // 区分积分商城积分的日志接口
                    if (eventParams.containsKey("eventType") &&
                            TextUtils.equals(eventParams["eventType"], "shop")) {
                        result = CloudCountService2().uploadCoinShopLog(appKey, encryptLogData(userSecret, eventCode, eventParams))
                    } else {
                        result = CloudCountService2().uploadCoinLog(appKey, encryptLogData(userSecret, eventCode, eventParams))
                    }

                    // A successful reply that has a message shows it as a short toast, posted to
                    // the main looper because this code runs on an IO thread. Failures are only
                    // printed and never retried.
                    if (result.isSuccess && !result.msg.isNullOrEmpty()) {
                        Handler(Looper.getMainLooper()).post {
                            val toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
                            toast.setText(result.msg)
                            toast.show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private suspend fun keyResult(decryptToken: String, deviceId: String): CloudCountBaseResponse<CloudCountInitResponse> {
        return CloudCountService2().initCoin(decryptToken, deviceId)
    }

    private suspend fun tokenResult(timeStamp: String, params: String): CloudCountBaseResponse<String> {
        return CloudCountService2().uploadTimedParams(timeStamp, params)
    }

    /**
     * Writes eventCode, timeStamp, deviceId and then signature into the caller's map, so the map
     * that was passed in is changed.
     */
    private fun encryptLogData(userSecret: String, eventCode: String, params: HashMap<String, String>): String {
        params["eventCode"] = eventCode
        params["timeStamp"] = System.currentTimeMillis().toString()
        params["deviceId"] = AppIdProvider.getAppId()

        val parList: MutableList<String> = ArrayList()
        // Only values enter the signature, not keys. For example, values "b" and "a" with secret
        // "c" sort to the hashed string "abc".
        for ((_, value) in params) {
            parList.add(value ?: "")
        }
        parList.add(userSecret)
        parList.sort()
        val hashInput = parList.joinToString("")

        val sign = Md5Util.md5(hashInput)
        // The signature is added after hashing, so it is not part of its own input. The JSON of
        // all entries is encrypted with the transfer key, and a null result becomes an empty
        // string.
        params["signature"] = sign
        return AesCipher.encrypt(appTransferKey, JSONObject(params.toMap()).toString()) ?: ""
    }
}
