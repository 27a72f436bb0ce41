/*
 * Request body for activation calls, serialized with the key device_token.
 */
package com.example.cyravio.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApkActivationRequest(
    @SerialName("device_token") val deviceToken: String
)
