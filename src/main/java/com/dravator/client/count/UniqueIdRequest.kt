package com.dravator.client.count

/**
 * Implemented by the SDK's caller: asked for a user's secret when none is valid.
 */
fun interface UniqueIdRequest {
    fun onRequest(callback: RefreshUserSecretCallback)
}
