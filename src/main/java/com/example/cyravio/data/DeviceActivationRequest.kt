/*
 * Serializable device activation payload; deviceKey and deviceId are written under the snake_case
 * keys device_key and device_id.
 */
package com.example.cyravio.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceActivationRequest(
    val mac: String,
    @SerialName("device_key") val deviceKey: String,
    @SerialName("device_id") val deviceId: String
)
