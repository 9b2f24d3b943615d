package com.dravator.client.count

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AesCipher {
    /**
     * AES (ECB, PKCS5 padding) with key's UTF-8 bytes, which must be 16, 24 or 32 long; Base64 of
     * the result, or null on failure.
     */
    fun encrypt(key: String, text: String): String? = try {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    } catch (e: Exception) {
        null
    }
}
