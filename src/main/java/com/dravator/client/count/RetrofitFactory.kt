/*
 * Lazily builds one OkHttp client and caches it, along with two Retrofit instances, one per host,
 * that share it. Each getter builds its object on first access from the settings
 * XYCloudCountManager holds at that moment. After that it returns the same object, so host or
 * debug changes made after the first access are not picked up.
 */
package com.dravator.client.count

import android.util.Log

import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    private var ryRetrofitInstance: Retrofit? = null

    private var mkRetrofitInstance: Retrofit? = null

    private var okHttpClientInstance: OkHttpClient? = null

    val okHttpClient: OkHttpClient
        get() {
            if (okHttpClientInstance == null) {
                val builder = OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                // Body-level request and response logging goes through logMessage only if debug
                // was on when the client was first built.
                if (XYCloudCountManager.isDebug) {
                    val loggingInterceptor = HttpLoggingInterceptor(::logMessage).setLevel(HttpLoggingInterceptor.Level.BODY)
                    builder.addNetworkInterceptor(loggingInterceptor)
                }
                okHttpClientInstance = builder.build()
            }
            return okHttpClientInstance!!
        }


    fun logMessage(message: String) {
        Log.i("sdk-cloud", message)
    }

    val ryRetrofit: Retrofit
        get() {
            if (ryRetrofitInstance == null) {
                // Both instances parse responses with their own Gson converter and reuse the
                // shared client, so timeouts and logging are the same for both hosts.
                ryRetrofitInstance = Retrofit.Builder()
                        .baseUrl(XYCloudCountManager.ryHost)
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create(Gson()))
                        .build()
            }
            return ryRetrofitInstance!!
        }

    val mkRetrofit: Retrofit
        get() {
            if (mkRetrofitInstance == null) {
                mkRetrofitInstance = Retrofit.Builder()
                        .baseUrl(XYCloudCountManager.mkHost)
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create(Gson()))
                        .build()
            }
            return mkRetrofitInstance!!
        }
}
