package com.dravator.client.count

/**
 * Handed to UniqueIdRequest: the caller answers with userId's secret and the time, in
 * milliseconds, until which it is valid. Both are kept, then the waiting event is reported.
 */
class RefreshUserSecretCallback(val userId: String, private val callback: (secret: String) -> Unit) {

    fun onSuccess(userSecret: String, expireTime: Long) {
        UserSecretCache[userId] = userSecret
        PreferenceHolder.get().preferences.edit().putLong("xy_cloud_count_sp_time", expireTime).apply()
        callback(userSecret)
    }
}
