/*
 * Decoded activation reply, with the token read from activation_token and an optional nested
 * account.
 */
package com.example.cyravio.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a body missing any key still decodes, reading false or null.
 */
@Serializable
data class DeviceActivationResponse(
    val success: Boolean = false,
    val activated: Boolean = false,
    val message: String? = null,
    @SerialName("activation_token") val activationToken: String? = null,
    val account: DeviceAccountResponse? = null
)
