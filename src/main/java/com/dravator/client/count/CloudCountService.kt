/*
 * Declares the Retrofit calls the count client makes: a form-encoded token lookup on a fixed
 * relative path, and three JSON posts whose address is given on each call.
 */
package com.dravator.client.count

import com.dravator.client.count.model.CloudCountBaseResponse
import com.dravator.client.count.model.CloudCountInitResponse

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface CloudCountService {

    @FormUrlEncoded
    @POST("token/api/token/getTokenInfo")
    suspend fun fetchTokenInfo(@FieldMap params: Map<String, String?>): CloudCountBaseResponse<String>

    @POST()
    suspend fun postWithToken(@Url url: String, @Body params: Map<String, String?>, @Header("token") token: String): CloudCountBaseResponse<CloudCountInitResponse>

    @POST()
    suspend fun postLog(@Url url: String, @Body params: Map<String, String?>): CloudCountBaseResponse<Any>

    @POST()
    suspend fun postShopLog(@Url url: String, @Body params: Map<String, String?>): CloudCountBaseResponse<Any>
}
