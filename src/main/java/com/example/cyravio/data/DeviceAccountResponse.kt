/*
 * Holds the account fields returned by the server; any missing key decodes as an empty string.
 */
package com.example.cyravio.data

import kotlinx.serialization.Serializable

@Serializable
data class DeviceAccountResponse(
    val url: String = "",
    val username: String = "",
    val password: String = ""
)
