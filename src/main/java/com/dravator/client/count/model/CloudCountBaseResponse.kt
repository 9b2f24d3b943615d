package com.dravator.client.count.model

/**
 * The cloud server's answer: code 200 is success.
 */
class CloudCountBaseResponse<T>(val code: Int, val msg: String?, val data: T?) {
    val isSuccess: Boolean
        get() = code == 200
}
