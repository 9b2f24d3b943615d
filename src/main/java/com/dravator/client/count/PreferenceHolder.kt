package com.dravator.client.count

import android.content.Context
import android.content.SharedPreferences

/**
 * The count SDK's preferences; XYCloudCountManager.init hands it the context.
 */
object PreferenceHolder {
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }

    fun get() = this

    val preferences: SharedPreferences
        get() = context.getSharedPreferences("xy_cloud_count_sp", Context.MODE_PRIVATE)
}
