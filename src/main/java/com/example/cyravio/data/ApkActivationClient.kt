/*
 * Posts a trimmed device token as JSON to a register or status endpoint and maps the reply to an
 * ApkActivationResult. Both public calls run on Dispatchers.IO, build their URL from a system
 * property with a fallback base, and share sendRequest. sendRequest throws ApkActivationException
 * for a blank token, an empty or unparseable body, a non-2xx status, or a false success flag.
 */
package com.example.cyravio.data

import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ApkActivationClient(
    private val httpClient: OkHttpClient = OkHttpClient()
) {
    /**
     * Unknown response fields are ignored and loose JSON syntax is accepted, so extra server keys
     * don't break decoding.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
    }

    suspend fun register(deviceToken: String): ApkActivationResult = withContext(Dispatchers.IO) {
        sendRequest(
            url = System.getProperty("cyravio.activation.url", "https://api.activation.example") + "/api/apk/register",
            deviceToken = deviceToken
        )
    }

    suspend fun checkStatus(deviceToken: String): ApkActivationResult = withContext(Dispatchers.IO) {
        sendRequest(
            url = System.getProperty("cyravio.activation.url", "https://api.activation.example") + "/api/apk/status",
            deviceToken = deviceToken
        )
    }

    private fun sendRequest(
        url: String,
        deviceToken: String
    ): ApkActivationResult {
        // Trimming first makes a whitespace-only token fail the blank check, and the trimmed value
        // is what gets sent.
        val cleanToken = deviceToken.trim()
        if (cleanToken.isBlank()) {
            throw ApkActivationException("Device token nije pronađen.")
        }

        val bodyJson = json.encodeToString(ApkActivationRequest(deviceToken = cleanToken))
        val body = bodyJson.toRequestBody("application/json; charset=utf-8".toMediaType())

        val request = Request.Builder()
            .url(url)
            .post(body)
            .header("Accept", "application/json")
            .header("User-Agent", "OnlineTV-Android/1.0")
            .build()

        // execute blocks, which is why both callers move to IO; use closes the response even when
        // an exception is thrown.
        httpClient.newCall(request).execute().use { response ->
            val responseText = response.body?.string()?.trim().orEmpty()

            if (responseText.isBlank()) {
                throw ApkActivationException("Server je vratio prazan odgovor.")
            }

            // Parsing comes before the status check, so a non-2xx reply with unparseable text
            // reports an invalid response rather than the status code.
            val parsed = try {
                json.decodeFromString<ApkActivationResponse>(responseText)
            } catch (e: Exception) {
                throw ApkActivationException("Server je vratio neispravan odgovor.")
            }

            // For example, a 500 reply with a valid JSON body yields a message ending in (500).
            if (!response.isSuccessful) {
                throw ApkActivationException("Greška servera (${response.code}).")
            }

            if (!parsed.success) {
                throw ApkActivationException("Aktivacija nije dostupna.")
            }

            return ApkActivationResult(
                success = true,
                code = parsed.code?.trim(),
                activated = parsed.activated
            )
        }
    }
}
