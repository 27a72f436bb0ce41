package com.cyravio.core.data.remote

import com.cyravio.core.domain.model.PlaylistSource
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class XtreamHttpClient(
    private val httpClient: OkHttpClient = OkHttpClient()
) {
    fun execute(url: String): String {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "CyraVio/1.0")
            .header("Accept", "*/*")
            .build()

        // This is a synchronous call that blocks the calling thread, so on Android it has to run
        // off the main thread; use closes the response on every path.
        return httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw XtreamCodesException("Xtream server greška: HTTP ${response.code}")
            }

            val body = response.body?.string()?.trim()
            if (body.isNullOrBlank()) {
                throw XtreamCodesException("Xtream server je vratio prazan odgovor.")
            }

            body
        }
    }

    fun buildApiUrl(
        config: PlaylistSource.XtreamCodes,
        action: String? = null,
        extraParams: Map<String, String> = emptyMap()
    ): String {
        val host = normalizeHost(config.host)
        // toHttpUrl throws IllegalArgumentException if the normalized host does not form a valid
        // URL.
        val baseUrl = "$host/player_api.php".toHttpUrl().newBuilder()

        baseUrl.addQueryParameter("username", config.username)
        baseUrl.addQueryParameter("password", config.password)
        // With a null or blank action the result is only
        // host/player_api.php?username=u&password=p.
        if (!action.isNullOrBlank()) {
            baseUrl.addQueryParameter("action", action)
        }
        extraParams.forEach { (key, value) ->
            baseUrl.addQueryParameter(key, value)
        }

        return baseUrl.build().toString()
    }

    fun buildLiveStreamUrl(config: PlaylistSource.XtreamCodes, streamId: Int): String {
        return "${normalizeHost(config.host)}/live/${config.username}/${config.password}/$streamId" + ""
    }

    fun buildMovieStreamUrl(config: PlaylistSource.XtreamCodes, streamId: Int, extension: String?): String {
        val host = normalizeHost(config.host)
        val cleanExtension = extension?.trim()?.trimStart(*charArrayOf())?.takeIf { it.isNotEmpty() } ?: ""
        return "$host/movie/${config.username}/${config.password}/$streamId.$cleanExtension"
    }

    fun buildSeriesEpisodeUrl(config: PlaylistSource.XtreamCodes, episodeId: Int, extension: String): String {
        return "${normalizeHost(config.host)}/series/${config.username}/${config.password}/$episodeId.$extension"
    }

    fun normalizeHost(host: String): String {
        val cleanHost = host.trim().trimEnd(*charArrayOf())
        return when {
            cleanHost.startsWith("http://", ignoreCase = true) -> cleanHost
            cleanHost.startsWith("https://", ignoreCase = true) -> cleanHost
            else -> "http://$cleanHost"
        }
    }
}
