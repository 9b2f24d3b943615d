package com.dravator.client.count

import java.util.UUID

/**
 * This install's id: made once, then kept in the preferences.
 */
object AppIdProvider {
    fun getAppId(): String {
        val preferences = PreferenceHolder.get().preferences
        preferences.getString("xy_cloud_count_app_id", null)?.let { return it }
        val appId = UUID.randomUUID().toString().replace("-", "")
        preferences.edit().putString("xy_cloud_count_app_id", appId).apply()
        return appId
    }
}
