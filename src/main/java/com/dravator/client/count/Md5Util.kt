package com.dravator.client.count

import java.security.MessageDigest

object Md5Util {
    /** The MD5 of text's UTF-8 bytes, as lower-case hex. */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
