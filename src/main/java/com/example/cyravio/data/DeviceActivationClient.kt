/*
 * Checks with a remote endpoint whether a device is activated and, if so, returns the account
 * credentials the server sends for it. On the IO dispatcher, checkActivation normalizes the
 * identifiers, posts them as JSON, reads and decodes the reply body, and turns it into a
 * DeviceActivationResult. A server that says "not activated" gives a result with activated false.
 * An empty or undecodable body, or an incomplete account, throws DeviceActivationException
 * instead.
 */
package com.example.cyravio.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class DeviceActivationClient(
    private val httpClient: OkHttpClient = OkHttpClient()
) {
    /**
     * Lenient decoding lets the response carry extra or loosely formatted fields without failing
     * to parse.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
    }

    suspend fun checkActivation(
        macAddress: String,
        deviceKey: String,
        deviceId: String
    ): DeviceActivationResult = withContext(Dispatchers.IO) {
        // The MAC is trimmed and upper-cased, so "aa:bb " is sent as "AA:BB"; the other two values
        // are only trimmed.
        val requestWrapper = DeviceActivationRequest(
            macAddress.trim().uppercase(),
            deviceKey.trim(),
            deviceId.trim()
        )

        val requestJson = json.encodeToString(
            DeviceActivationRequest.serializer(),
            requestWrapper
        )

        val request = Request.Builder()
            .url(API_URL)
            .post(
                requestJson.toRequestBody(
                    "application/json; charset=utf-8".toMediaType()
                )
            )
            .header("Accept", "application/json")
            .header("User-Agent", "MediaClient-Android/1.0")
            .build()

        // use closes the response on every path, including the early returns and the throws below.
        httpClient.newCall(request).execute().use { response ->
            val bodyText = response.body?.string()?.trim().orEmpty()

            if (bodyText.isBlank()) {
                throw DeviceActivationException("Server je vratio prazan odgovor.")
            }

            // The body is parsed before the status is checked, so an error status with a non-JSON
            // body throws rather than returning a not-activated result.
            val parsed = try {
                json.decodeFromString(DeviceActivationResponse.serializer(), bodyText)
            } catch (_: Exception) {
                throw DeviceActivationException("Server je vratio neispravan odgovor.")
            }

            if (!response.isSuccessful) {
                return@withContext DeviceActivationResult(
                    activated = false,
                    message = parsed.message ?: "Uređaj nije aktiviran."
                )
            }

            // A 2xx reply still needs both success and activated to be true before credentials are
            // read.
            if (!parsed.success || !parsed.activated) {
                return@withContext DeviceActivationResult(
                    activated = false,
                    message = parsed.message ?: "Uređaj nije aktiviran."
                )
            }

            val account = parsed.account
                ?: throw DeviceActivationException(
                    "IPTV nalog nije pronađen u odgovoru servera."
                )

            // All three credentials must be non-blank; a partial account is an error, not a failed
            // activation.
            if (
                account.url.isBlank() ||
                account.username.isBlank() ||
                account.password.isBlank()
            ) {
                throw DeviceActivationException(
                    "IPTV podaci sa servera nisu kompletni."
                )
            }

            DeviceActivationResult(
                activated = true,
                message = "Uređaj je aktiviran.",
                activationToken = parsed.activationToken?.trim(),
                url = account.url.trim(),
                username = account.username.trim(),
                password = account.password.trim()
            )
        }
    }

    companion object {
        /**
         * The getter reads the system property on each access, so a changed property takes effect
         * on the next call.
         */
        private val API_URL
            get() = System.getProperty("cyravio.portal.url", "https://api.device-portal.example") + "/api/device/account"
    }
}
