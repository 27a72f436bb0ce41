/*
 * Wire model of the server's JSON with snake_case keys; defaults let missing fields decode, so an
 * absent success reads false.
 */
package com.example.cyravio.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppVersionResponse(
    val success: Boolean = false,
    @SerialName("version_code") val versionCode: Long = 0L,
    @SerialName("version_name") val versionName: String = "",
    val required: Boolean = false,
    @SerialName("download_url") val downloadUrl: String = "",
    val message: String? = null
)
