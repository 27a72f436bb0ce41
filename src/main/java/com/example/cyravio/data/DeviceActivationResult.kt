/*
 * Activation outcome without serialization annotations; the token, url, username and password
 * default to null when omitted.
 */
package com.example.cyravio.data

data class DeviceActivationResult(
    val activated: Boolean,
    val message: String?,
    val activationToken: String? = null,
    val url: String? = null,
    val username: String? = null,
    val password: String? = null
)
