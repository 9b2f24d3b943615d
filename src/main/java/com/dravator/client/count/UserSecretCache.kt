package com.dravator.client.count

/**
 * The users' secrets; "" for a user with none.
 */
object UserSecretCache {
    private val secrets = HashMap<String, String>()

    operator fun get(userId: String): String = secrets[userId].orEmpty()

    operator fun set(userId: String, secret: String) {
        secrets[userId] = secret
    }
}
