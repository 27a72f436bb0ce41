/*
 * Sends one device event as a JSON POST. sendEvent packs mac, device_key and event into
 * DeviceLogRequest and runs the call blocking on Dispatchers.IO. It throws when the response is
 * not 2xx.
 */
package com.example.cyravio.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.encodeToString
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class DeviceLogClient(
    private val httpClient: OkHttpClient = OkHttpClient()
) {
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    suspend fun sendEvent(
        macAddress: String,
        deviceKey: String,
        event: String
    ) = withContext(Dispatchers.IO) {
        val body = json.encodeToString(
            DeviceLogRequest(
                mac = macAddress,
                deviceKey = deviceKey,
                event = event
            )
        ).toRequestBody("application/json; charset=utf-8".toMediaType())

        // The base URL comes from a system property with a fallback, and the path is appended to
        // it, so a trailing slash in the property would give a double slash.
        val request = Request.Builder()
            .url(System.getProperty("cyravio.devicelog.url", "https://api.license-host.example") + "/api/device/log")
            .post(body)
            .header("Accept", "application/json")
            .build()

        // use closes the response without reading its body. Network failures from execute and the
        // exception below both reach the caller.
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IllegalStateException("Device log HTTP ${response.code}")
            }
        }
    }

    @Serializable
    private data class DeviceLogRequest(
        val mac: String,
        @SerialName("device_key") val deviceKey: String,
        val event: String
    )
}
