package com.dravator.client.count.model

/**
 * The data of a coin init answer; nothing of it is read.
 */
class CloudCountInitResponse
