/*
 * Fetches the update server's version JSON on the IO dispatcher and compares its version code with
 * the caller's. A non-2xx status, blank body, unparseable JSON or a false success flag each become
 * an AppUpdateException. The base URL is reread from a system property on every call.
 */
package com.example.cyravio.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

class AppUpdateClient(
    private val httpClient: OkHttpClient = OkHttpClient()
) {
    /**
     * Network errors thrown by execute are not caught and propagate as they are.
     */
    suspend fun checkUpdate(currentVersionCode: Long): AppUpdateResult {
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(VERSION_URL)
                .get()
                .header("Accept", "application/json")
                .header("User-Agent", "OnlineTV-Android/1.0")
                .build()

            // use closes the response on every path, including each throw below.
            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string()?.trim().orEmpty()

                if (!response.isSuccessful) {
                    throw AppUpdateException("Update server HTTP ${response.code}")
                }

                if (body.isBlank()) {
                    throw AppUpdateException("Update server je vratio prazan odgovor.")
                }

                val versionResponse = try {
                    json.decodeFromString(AppVersionResponse.serializer(), body)
                } catch (e: Exception) {
                    throw AppUpdateException("Neispravan odgovor update servera.")
                }

                if (!versionResponse.success) {
                    throw AppUpdateException("Update provera nije uspela.")
                }

                // Only a strictly greater server code counts, e.g. 12 against current 11 gives
                // true and 12 against 12 gives false.
                AppUpdateResult(
                    updateAvailable = versionResponse.versionCode > currentVersionCode,
                    versionCode = versionResponse.versionCode,
                    versionName = versionResponse.versionName,
                    required = versionResponse.required,
                    downloadUrl = versionResponse.downloadUrl,
                    message = versionResponse.message
                )
            }
        }
    }

    /**
     * Unknown keys are skipped and absent keys take AppVersionResponse defaults.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
    }

    companion object {
        /**
         * A base ending in a slash yields a double slash before the path.
         */
        private val VERSION_URL get() = System.getProperty("cyravio.update.url", "https://api.updates.example") + "/api/app/version"
    }
}
