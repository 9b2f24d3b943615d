/*
 * Sends count-related data to remote endpoints: each suspend function packs its arguments into a
 * map and passes it to a Retrofit interface, with the paths taken from XYCloudCountManager. Two
 * instances of the same CloudCountService interface come from different Retrofit builders, and
 * only initCoin uses initApi.
 */
package com.dravator.client.count

import com.dravator.client.count.model.CloudCountBaseResponse
import com.dravator.client.count.model.CloudCountInitResponse

class CloudCountService2 {
    @JvmField
    val countApi = RetrofitFactory.ryRetrofit.create(CloudCountService::class.java)
    @JvmField
    val initApi = RetrofitFactory.mkRetrofit.create(CloudCountService::class.java)

    suspend fun uploadCoinLog(token: String?, data: String?): CloudCountBaseResponse<Any> {
        // Null data is sent as an empty string, while a null token stays null in the map.
        val option = mapOf(
            "appKey" to token,
            "data" to data.orEmpty()
        )
        return countApi.postShopLog(XYCloudCountManager.coinLogPath, option)
    }

    suspend fun uploadCoinShopLog(token: String?, data: String?): CloudCountBaseResponse<Any> {
        val option = mapOf(
            "appKey" to token,
            "data" to data.orEmpty()
        )
        return countApi.postLog(XYCloudCountManager.coinLogShopPath, option)
    }

    suspend fun initCoin(token: String?, did: String?): CloudCountBaseResponse<CloudCountInitResponse> {
        val option = mapOf(
            "token" to token,
            "deviceId" to did
        )
        // The separate token argument gets an empty string when token is null, while the map keeps
        // the null.
        return initApi.postWithToken(XYCloudCountManager.coinInitPath, option, token ?: "")
    }

    suspend fun uploadTimedParams(timeStamp: String?, params: String?): CloudCountBaseResponse<String> {
        val option = mapOf(
            "timeStamp" to timeStamp,
            "params" to params
        )
        return countApi.fetchTokenInfo(option)
    }

}
